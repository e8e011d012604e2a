/*
 * Captures an activity and a face index when created, so a later run calls applyToPreview with
 * that index through a plain Runnable.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

final class LayerIndexRunnable implements Runnable {
	private final MakeUpActivity owner;
	private final int index;

	public static Runnable create(MakeUpActivity owner, int index) {
		return new LayerIndexRunnable(owner, index);
	}

	private LayerIndexRunnable(
			MakeUpActivity owner, int index) {

		this.owner = owner;
		this.index = index;
	}


	@Override
	public void run() {
		owner.applyToPreview(index);
	}
}
