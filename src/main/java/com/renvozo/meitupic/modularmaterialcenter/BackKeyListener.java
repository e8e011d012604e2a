/*
 * Forwards each key event of a dialog to the fragment's back-key handler.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	private final MaterialCenterFragment owner;

	private BackKeyListener(MaterialCenterFragment owner) {
		this.owner = owner;
	}

	public static DialogInterface.OnKeyListener create(MaterialCenterFragment owner) {
		return new BackKeyListener(owner);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The handler's boolean tells the dialog whether the key was consumed.
		return owner.handleBackKey(dialog, keyCode, event);
	}
}
