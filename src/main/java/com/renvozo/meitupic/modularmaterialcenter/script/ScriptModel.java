/*
 * Public, unvalidated fields that a script's parameters are deserialized into before
 * ModelRequestScript hands them to its callback.
 */
package com.renvozo.meitupic.modularmaterialcenter.script;

import com.renvozo.webview.utils.UnProguard;

import java.util.List;

public class ScriptModel implements UnProguard {
    public long categoryId;

    public List<Long> materialIds;
    public List<Long> categoryIds;

    public String updated_at;
}
