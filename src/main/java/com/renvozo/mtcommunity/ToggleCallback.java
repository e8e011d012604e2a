/*
 * Single-method listener; enabled carries the switch's new state.
 */
package com.renvozo.mtcommunity;

/**
 * A switch in the community screens changed.
 */
public interface ToggleCallback {
    void onToggle(boolean enabled);
}
