/*
 * Stand-in for the GL style (dark corner) renderer of the real-time effect engine (not in the
 * first commit, served by no registry). It keeps no style and draws nothing.
 */
package com.renvozo.render;

public class StyleRender {

    public void init() {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setStyle(String style) {
    }
}
