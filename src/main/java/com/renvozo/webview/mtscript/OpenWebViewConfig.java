/*
 * Two flags filled from JSON; each stays false when the page's JSON leaves it out.
 */
package com.renvozo.webview.mtscript;

import com.renvozo.webview.utils.UnProguard;

/**
 * How a page asks a new web screen to be shown.
 */
public class OpenWebViewConfig implements UnProguard {
    public boolean isHideActionBar;
    public boolean isNeedShareButton;
}
