/*
 * A new wrapper starts with an empty, mutable list, not null.
 */
package com.renvozo.meitupic.framework.dialog.listener;

import com.renvozo.pushagent.bean.OperateAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON form of one module's cached operation ads.
 */
public class OperateAdWrapper {
    public List<OperateAd> ads = new ArrayList<>();
}
