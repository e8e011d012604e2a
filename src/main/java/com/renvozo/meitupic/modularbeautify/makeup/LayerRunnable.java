/*
 * Captures the activity when created, so that its refreshView can be posted later as a plain
 * Runnable.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

final class LayerRunnable implements Runnable {
	private final MakeUpActivity owner;

	public static Runnable create(MakeUpActivity owner) {
		return new LayerRunnable(owner);
	}

	private LayerRunnable(
			MakeUpActivity owner) {

		this.owner = owner;
	}


	@Override
	public void run() {
		owner.refreshView();
	}
}
