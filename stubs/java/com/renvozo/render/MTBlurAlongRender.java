/*
 * Stand-in for the GL background blur renderer of the real-time effect engine (not in the first
 * commit, served by no registry). It blurs nothing.
 */
package com.renvozo.render;

public class MTBlurAlongRender {

    public void init() {
    }

    public void setEnabled(boolean enabled) {
    }
}
