/*
 * The callbacks through which a lookup reports the device position and then its single outcome.
 */
package com.renvozo.countrylocation;

/**
 * Told what a {@link Localizer} found. Exactly one of onResult, onFailure or onTimeout ends a
 * lookup; onLocation may come before it with the device position.
 */
public interface MemberCallback {

    void onLocation(double longitude, double latitude);

    void onResult(Localizer.Type type, String result, LocationBean bean);

    void onFailure();

    void onTimeout();
}
