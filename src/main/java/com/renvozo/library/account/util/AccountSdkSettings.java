package com.renvozo.library.account.util;

/**
 * Reads settings from the SDK callback. When no callback is registered, C, H and Y default to
 * true, the other booleans to false, and the ints to 0.
 */
public class AccountSdkSettings {

    public static boolean isSettingA() {
        // The callback is fetched twice, so clearing it between the check and the call would throw
        // a NullPointerException; the same holds for every getter below.
        return AccountSdk.getSdkCallback() == null ? false : AccountSdk.getSdkCallback().isSettingA();
    }

    public static boolean isSettingB() {
        return AccountSdk.getSdkCallback() == null ? false : AccountSdk.getSdkCallback().isSettingB();
    }

    public static boolean isSettingC() {
        // One of the three settings that defaults to true when no callback is set.
        return AccountSdk.getSdkCallback() == null ? true : AccountSdk.getSdkCallback().isSettingC();
    }

    public static int getSettingD() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingD();
    }

    public static int getSettingE() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingE();
    }

    public static int getSettingF() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingF();
    }

    public static int getSettingG() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingG();
    }

    public static boolean isSettingH() {
        return AccountSdk.getSdkCallback() == null ? true : AccountSdk.getSdkCallback().isSettingH();
    }

    public static boolean isSettingI() {
        return AccountSdk.getSdkCallback() == null ? false : AccountSdk.getSdkCallback().isSettingI();
    }

    public static int getSettingJ() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingJ();
    }

    public static int getSettingK() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingK();
    }

    public static int getSettingL() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingL();
    }

    public static int getSettingM() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingM();
    }

    public static int getSettingN() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingN();
    }

    public static int getSettingO() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingO();
    }

    public static int getSettingP() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingP();
    }

    public static int getSettingQ() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingQ();
    }

    public static int getSettingR() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingR();
    }

    public static int getSettingS() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingS();
    }

    public static int getSettingT() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingT();
    }

    public static int getSettingU() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingU();
    }

    public static int getSettingV() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingV();
    }

    public static int getSettingW() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingW();
    }

    public static int getSettingX() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingX();
    }

    public static boolean isSettingY() {
        return AccountSdk.getSdkCallback() == null ? true : AccountSdk.getSdkCallback().isSettingY();
    }

    public static int getSettingZ() {
        return AccountSdk.getSdkCallback() == null ? 0 : AccountSdk.getSdkCallback().getSettingZ();
    }
}
