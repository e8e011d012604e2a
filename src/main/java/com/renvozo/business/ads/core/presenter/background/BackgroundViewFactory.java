/*
 * Control strategy for background views that takes all its behaviour from the default control
 * strategy.
 */
package com.renvozo.business.ads.core.presenter.background;

import com.renvozo.business.ads.core.defaults.DefaultControlStrategy;

public class BackgroundViewFactory extends DefaultControlStrategy<BackgroundDisplayView> {
}
