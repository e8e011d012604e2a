/*
 * Connects DebugPanelTrigger to the panel: each trigger calls show, which shows the panel only
 * when the debug panel setting is enabled.
 */
package com.renvozo.debugpanel;

import com.renvozo.util.DebugPanelTrigger;

final class ReloadListener implements DebugPanelTrigger.Callback {

    private final DebugPanel panel;

    private ReloadListener(DebugPanel target) {
        this.panel = target;
    }

    public static DebugPanelTrigger.Callback create(DebugPanel asset) {
        return new ReloadListener(asset);
    }

    @Override
    public void onTrigger() {
        panel.show();
    }
}
