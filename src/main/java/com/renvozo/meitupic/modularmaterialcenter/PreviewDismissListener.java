/*
 * Dismiss listener built only through create, which returns it as the platform interface; on
 * dismiss it refreshes the UI of the fragment that the action listener's owner field points to.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.DialogInterface;

/**
 * When the preview closes, the list shows again the download states that changed in it.
 */
final class PreviewDismissListener implements DialogInterface.OnDismissListener {
    private final MaterialItemActionListener actionListener;

    private PreviewDismissListener(MaterialItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public static DialogInterface.OnDismissListener create(MaterialItemActionListener actionListener) {
        return new PreviewDismissListener(actionListener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        actionListener.owner.refreshUi();
    }
}
