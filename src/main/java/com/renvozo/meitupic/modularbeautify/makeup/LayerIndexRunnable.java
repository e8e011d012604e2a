package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the owner and the index at creation, so the later call uses the index from posting
 * time.
 */
final class LayerIndexRunnable implements Runnable {
	private final MakeUpActivity$1 owner;
	private final int index;

	public static Runnable create(MakeUpActivity$1 owner, int index) {
		return new LayerIndexRunnable(owner, index);
	}

	private LayerIndexRunnable(
			MakeUpActivity$1 owner, int index) {

		this.owner = owner;
		this.index = index;
	}


	@Override
	public void run() {
		MakeUpActivity$1.access$2800(owner, index);
	}
}
