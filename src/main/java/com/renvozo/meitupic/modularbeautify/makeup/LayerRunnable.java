package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the owner so the call can be posted later as a plain Runnable.
 */
final class LayerRunnable implements Runnable {
	private final MakeUpActivity$1 owner;

	public static Runnable create(MakeUpActivity$1 owner) {
		return new LayerRunnable(owner);
	}

	private LayerRunnable(
			MakeUpActivity$1 owner) {

		this.owner = owner;
	}


	@Override
	public void run() {
		MakeUpActivity$1.access$2700(owner);
	}
}
