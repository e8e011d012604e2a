package com.coloros.mcssdk.d;

import com.coloros.mcssdk.e.e;

import java.util.List;

/**
 * Stands in for the OPPO push SDK's callback (PushCallback), under the obfuscated name the app
 * uses.
 */
public interface b {
    void onRegister(int code, String id);

    void onUnRegister(int code);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onSetPushTime(int code, String pushTime);

    void onSetUserAccounts(int code, List<e> list);

    void onGetUserAccounts(int code, List<e> list);

    void onUnsetUserAccounts(int code, List<e> list);

    void onSetTags(int code, List<e> list);

    void onGetTags(int code, List<e> list);

    void onUnsetTags(int code, List<e> list);

    void onSetAliases(int code, List<e> list);

    void onUnsetAliases(int code, List<e> list);

    void onGetAliases(int code, List<e> list);
}
