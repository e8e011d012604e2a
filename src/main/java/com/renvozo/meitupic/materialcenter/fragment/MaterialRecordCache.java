/*
 * Keeps material ids in one static list shared by every caller; nothing here bounds or clears it,
 * so callers own both.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The material ids used in the editors since the material center was last opened from one; an
 * editor clears it when it opens the material center.
 */
public class MaterialRecordCache {
    public static final List<Long> records = new ArrayList<>();
}
