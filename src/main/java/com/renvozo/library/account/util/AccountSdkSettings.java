/*
 * Gives the account screens one place to read their look and behaviour options. Every static
 * method asks AccountSdk.getSdkCallback() for the registered callback at call time and forwards to
 * the method of the same name on it. It falls back to a fixed default only when that lookup
 * returns null. Nothing is cached, so registering or replacing the callback takes effect on the
 * next call. The getters are independent of one another and can be called in any order.
 */
package com.renvozo.library.account.util;

/**
 * Reads settings from the SDK callback. When no callback is registered, the close button, hardware
 * acceleration and region drill-down default to true, the other booleans to false, and the ints to 0.
 */
public class AccountSdkSettings {

    /**
     * The callback is looked up twice per call, once for the null test and once to forward, and is
     * not kept in a local.
     */
    public static boolean isMDTopBarEnabled() {
        return AccountSdk.getSdkCallback() == null ? false : AccountSdk.getSdkCallback().isMDTopBarEnabled();
    }

    public static boolean isDividerShown() {
        return AccountSdk.getSdkCallback() == null ? false : AccountSdk.getSdkCallback().isDividerShown();
    }

    /**
     * This is one of only three getters whose fallback is true, so with no callback this option is
     * on rather than off.
     */
    public static boolean isCloseButtonEnabled() {
        return AccountSdk.getSdkCallback() == null ? true : AccountSdk.getSdkCallback().isCloseButtonEnabled();
    }

    /**
     * The ResId getters return 0 without a callback. Android never assigns 0 as a resource id, so
     * a caller can tell from 0 that nothing was supplied.
     */
    public static int getBackgroundColorResId() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getBackgroundColorResId();
    }

    public static int getTitleColorResId() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getTitleColorResId();
    }

    public static int getLeftIconResId() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getLeftIconResId();
    }

    public static int getLeftSubIconResId() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getLeftSubIconResId();
    }

    public static boolean isHardwareAccelerationEnabled() {
        return AccountSdk.getSdkCallback() == null ? true : AccountSdk.getSdkCallback().isHardwareAccelerationEnabled();
    }

    public static boolean isLeftMenuHidden() {
        return AccountSdk.getSdkCallback() == null ? false : AccountSdk.getSdkCallback().isLeftMenuHidden();
    }

    public static int getLeftTextColorResId() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getLeftTextColorResId();
    }

    public static int getLeftLayoutMargin() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getLeftLayoutMargin();
    }

    public static int getLeftMenuMargin() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getLeftMenuMargin();
    }

    public static int getDividerColorResId() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getDividerColorResId();
    }

    /**
     * These getters have no ResId suffix, and the code here does not show whether their int is a
     * resource id or a color value. Either way the fallback is 0.
     */
    public static int getWebBackgroundColor() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getWebBackgroundColor();
    }

    public static int getRootBackgroundColor() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getRootBackgroundColor();
    }

    public static int getSearchBarBackground() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSearchBarBackground();
    }

    public static int getSearchHintTextColor() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSearchHintTextColor();
    }

    public static int getMobileCodeTextColor() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getMobileCodeTextColor();
    }

    public static int getMobileNameTextColor() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getMobileNameTextColor();
    }

    public static int getDividerColor() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getDividerColor();
    }

    public static int getChildItemBackground() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getChildItemBackground();
    }

    public static int getGroupBackgroundColor() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getGroupBackgroundColor();
    }

    public static int getGroupNameTextColor() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getGroupNameTextColor();
    }

    public static int getCityIndexColorId() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getCityIndexColorId();
    }

    /**
     * Region drill-down and hardware acceleration are the other two true fallbacks, so with no
     * callback both stay on.
     */
    public static boolean isRegionDrillDownEnabled() {
        return AccountSdk.getSdkCallback() == null ? true : AccountSdk.getSdkCallback().isRegionDrillDownEnabled();
    }

    public static int getCityIndexPreviewColorId() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getCityIndexPreviewColorId();
    }
}
