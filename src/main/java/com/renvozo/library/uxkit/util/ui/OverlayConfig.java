/*
 * Registry contract: controllers are registered, then looked up by tag, returning null when
 * absent.
 */
package com.renvozo.library.uxkit.util.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface OverlayConfig {

	@Nullable
	public BaseActivityView getController(@NonNull final String tag);

	public void register(@NonNull BaseActivityView ui2ActivityRelation);
}
