/*
 * Click handler for the log row that passes the click to the panel's upload, which checks the
 * network, pushes logs and hides the panel.
 */
package com.renvozo.debugpanel;

import android.view.View;

final class UploadLogClickListener implements View.OnClickListener {

    private final DebugPanel panel;

    private UploadLogClickListener(DebugPanel panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(DebugPanel panel) {
        return new UploadLogClickListener(panel);
    }


    @Override
    public void onClick(View v) {
        panel.upload();
    }
}
