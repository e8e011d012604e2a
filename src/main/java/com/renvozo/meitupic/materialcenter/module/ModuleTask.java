/*
 * Holds one listener's request for a set of ModuleEnum values, plus two flags that ModuleManager
 * reads and writes. finished is set once the listener has been told the outcome, so later scans
 * skip the task. needRedownload is set by cancelTask and consumed by downloadModule.
 * allModulesUsable decides success, and containsModule decides which tasks a failed module
 * affects.
 */
package com.renvozo.meitupic.materialcenter.module;

import com.renvozo.meitupic.materialcenter.module.callback.ModuleListener;

public class ModuleTask {
    private ModuleListener listener;
    private ModuleEnum[] modules;
    private boolean finished = false;
    private boolean needRedownload = false;

    public ModuleTask(ModuleListener listener, ModuleEnum[] modules) {
        this.listener = listener;
        this.modules = modules;
    }

    public void setNeedRedownload(boolean needRedownload) {
        this.needRedownload = needRedownload;
    }

    public boolean isNeedRedownload() {
        return this.needRedownload;
    }

    /**
     * Compares by identity, which suffices for enum constants; a null array contains nothing.
     */
    public boolean containsModule(ModuleEnum module) {
        if (modules != null) {
            for (int i = 0; i < modules.length; ++i) {
                if (module == modules[i]) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public ModuleListener getListener() {
        return listener;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public ModuleEnum[] getModules() {
        return modules;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * A null array reports false, so such a task is never completed as usable.
     */
    public boolean allModulesUsable() {
        if (modules != null) {
            for (int i = 0; i < modules.length; ++i) {
                if (!modules[i].isUsable()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
