/*
 * Receives the ScriptModel that ModelRequestScript parsed from a script's parameters.
 */
package com.renvozo.meitupic.modularmaterialcenter.script;

public interface ScriptModelCallback {
    void onModelLoaded(ScriptModel model);
}
