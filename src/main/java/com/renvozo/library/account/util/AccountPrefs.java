/*
 * Persists account flags and a short login-history list in one private SharedPreferences file. The
 * two booleans, idc and abroad, are stored directly and read as false when unset. The history is a
 * JSON array of AccountSdkUserHistoryBean kept under a single key. Each method that changes it
 * reads the string, parses it with JsonUtil.fromJsonList, edits the list and writes the whole
 * array back with apply(). Add and update ignore beans with an empty uid, and remove also needs a
 * non-empty platform.
 */
package com.renvozo.library.account.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.application.BaseApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountPrefs {
    /**
     * Name of the preferences file that every method here uses; ModuleVersionChecker keeps its
     * data version in a different file.
     */
    private static final String PREFERENCES_ACCOUNT_PERSISTENT_DATA = "ACCOUNT_PERSISTENT_TABLE";
    private static final String PREFERENCES_ABROAD = "PREFERENCES_ABROAD";

    /**
     * Key for the history JSON. Several methods use the same text as a string literal instead, so
     * both forms address the one stored entry.
     */
    private static final String PREFERENCES_HISTORY_USER_IFNO = "PREFERENCES_HISTORY_USER_IFNO";
    private static final String PREFERENCES_IDC = "PREFERENCES_IDC";

    /**
     * apply() queues the disk write, and an isIdc() call right afterwards already sees the new
     * value through the in-memory preferences.
     */
    public static void setIdc(boolean isIdc) {
        SharedPreferences.Editor editor = BaseApplication.getApplication()
                .getSharedPreferences(PREFERENCES_ACCOUNT_PERSISTENT_DATA, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFERENCES_IDC, isIdc);
        editor.apply();
    }

    public static boolean isIdc() {
        return BaseApplication.getApplication()
                .getSharedPreferences(PREFERENCES_ACCOUNT_PERSISTENT_DATA, Context.MODE_PRIVATE)
                .getBoolean(PREFERENCES_IDC, false);
    }

    /**
     * Merges profile fields from bean into the stored entry with the same uid. Nothing happens
     * when no history is stored, and the parsed list is written back even when no uid matched.
     */
    public static void updateUserHistory(AccountSdkUserHistoryBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.getUid())) {
            SharedPreferences sharedPreferences =
                    BaseApplication.getApplication().getSharedPreferences(PREFERENCES_ACCOUNT_PERSISTENT_DATA,
                    Context.MODE_PRIVATE);
            String userJson = sharedPreferences.getString("PREFERENCES_HISTORY_USER_IFNO", "");
            if (!TextUtils.isEmpty(userJson)) {
                List<AccountSdkUserHistoryBean> historyBeans =
                        JsonUtil.fromJsonList(userJson, AccountSdkUserHistoryBean.class);
                if (historyBeans != null && !historyBeans.isEmpty()) {
                    // only the first entry with the same uid is updated
                    for (AccountSdkUserHistoryBean userHistory : historyBeans) {
                        if (!bean.getUid().equals(userHistory.getUid())) {
                            continue;
                        }

                        // Only non-empty incoming values overwrite, so a bean carrying just a new
                        // avatar leaves email, screen name and phone as they were.
                        if (!TextUtils.isEmpty(bean.getAvatar())) {
                            userHistory.setAvatar(bean.getAvatar());
                        }

                        if (!TextUtils.isEmpty(bean.getEmail())) {
                            userHistory.setEmail(bean.getEmail());
                        }

                        if (!TextUtils.isEmpty(bean.getScreen_name())) {
                            userHistory.setScreen_name(bean.getScreen_name());
                        }

                        if (!TextUtils.isEmpty(bean.getPhone())) {
                            userHistory.setPhone(bean.getPhone());
                        }

                        if (!TextUtils.isEmpty(bean.getPhone_cc())) {
                            userHistory.setPhone_cc(bean.getPhone_cc());
                        }
                        break;
                    }

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PREFERENCES_HISTORY_USER_IFNO", JsonUtil.toJson(historyBeans));
                    editor.apply();
                }
            }
        }
    }

    public static void setAbroad(boolean isAbroad) {
        SharedPreferences.Editor editor = BaseApplication.getApplication()
                .getSharedPreferences(PREFERENCES_ACCOUNT_PERSISTENT_DATA, Context.MODE_PRIVATE).edit();
        editor.putBoolean("PREFERENCES_ABROAD", isAbroad);
        editor.apply();
    }

    public static boolean isAbroad() {
        return BaseApplication.getApplication().getSharedPreferences(PREFERENCES_ACCOUNT_PERSISTENT_DATA,
                Context.MODE_PRIVATE).getBoolean(PREFERENCES_ABROAD, false);
    }

    /**
     * Records bean as the newest history entry and keeps at most two entries, with index 0 the
     * most recent. With [A, B] stored: adding C drops B and gives [C, A]; adding A replaces index
     * 0 and gives [A, B]; adding B drops index 1 and puts B in front, giving [B, A].
     */
    public static void addUserHistory(AccountSdkUserHistoryBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.getUid())) {
            SharedPreferences sharedPreferences = BaseApplication.getApplication()
                    .getSharedPreferences(PREFERENCES_ACCOUNT_PERSISTENT_DATA, Context.MODE_PRIVATE);
            String userJson = sharedPreferences.getString(PREFERENCES_HISTORY_USER_IFNO, "");
            // Nothing stored yet, so the history starts as a one-element list.
            if (TextUtils.isEmpty(userJson)) {
                List<AccountSdkUserHistoryBean> historyBeanList = new ArrayList<>();
                historyBeanList.add(bean);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(PREFERENCES_HISTORY_USER_IFNO, JsonUtil.toJson(historyBeanList));
                editor.apply();
            } else {
                List<AccountSdkUserHistoryBean> userHistoryList =
                        JsonUtil.fromJsonList(userJson, AccountSdkUserHistoryBean.class);
                if (userHistoryList != null) {
                    AccountSdkUserHistoryBean historyBean;
                    // Only lists of size 1 or 2 are reshaped; a parsed list of any other size is
                    // written back as it was.
                    if (userHistoryList.size() == 2) {
                        historyBean = userHistoryList.get(0);
                        if (bean.getUid().equals(historyBean.getUid())) {
                            userHistoryList.remove(0);
                            userHistoryList.add(0, bean);
                        } else {
                            userHistoryList.remove(1);
                            userHistoryList.add(0, bean);
                        }
                    } else if (userHistoryList.size() == 1) {
                        historyBean = userHistoryList.get(0);
                        // Same uid as the single stored entry: clearing first makes the newer bean
                        // replace it. [A] plus A gives [A], while [A] plus B gives [B, A].
                        if (bean.getUid().equals(historyBean.getUid())) {
                            userHistoryList.clear();
                        }

                        userHistoryList.add(0, bean);
                    }

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("PREFERENCES_HISTORY_USER_IFNO", JsonUtil.toJson(userHistoryList));
                    editor.apply();
                }
            }
        }
    }


    /**
     * Raw stored JSON, or an empty string when no history is saved.
     */
    public static String getUserHistoryJson() {
        return BaseApplication.getApplication().getSharedPreferences(PREFERENCES_ACCOUNT_PERSISTENT_DATA,
                Context.MODE_PRIVATE).getString("PREFERENCES_HISTORY_USER_IFNO", "");
    }

    /**
     * Deletes every entry whose uid and platform both equal the bean's. If either value is empty,
     * the call does nothing.
     */
    public static void removeUserHistory(AccountSdkUserHistoryBean bean) {
        if (bean == null) {
            return;
        }
        String uid = bean.getUid();
        String platform = bean.getPlatform();
        if(bean != null && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(platform)) {
            SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences(PREFERENCES_ACCOUNT_PERSISTENT_DATA, Context.MODE_PRIVATE);
            String userJson = sharedPreferences.getString(PREFERENCES_HISTORY_USER_IFNO, "");
            if (!TextUtils.isEmpty(userJson)) {
                List<AccountSdkUserHistoryBean> historyBeans = JsonUtil.fromJsonList(userJson, AccountSdkUserHistoryBean.class);
                if (historyBeans != null && !historyBeans.isEmpty()) {
                    Iterator<AccountSdkUserHistoryBean> iterator = historyBeans.iterator();
                    while (iterator.hasNext()){
                        AccountSdkUserHistoryBean next = iterator.next();
                        if(uid.equals(next.getUid()) && platform.equals(next.getPlatform())){
                            iterator.remove();
                        }
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // When nothing is left, the key is removed rather than stored as an empty
                    // array, so getUserHistoryJson then returns its empty default.
                    if(!historyBeans.isEmpty()) {
                        editor.putString(PREFERENCES_HISTORY_USER_IFNO, JsonUtil.toJson(historyBeans));
                        editor.apply();
                    }else {
                        editor.remove(PREFERENCES_HISTORY_USER_IFNO);
                        editor.apply();
                    }
                }
            }
        }
    }

    /**
     * Drops the whole history; the idc and abroad flags in the same file are kept.
     */
    public static void clearUserHistory() {
        SharedPreferences.Editor editor = BaseApplication.getApplication().getSharedPreferences(PREFERENCES_ACCOUNT_PERSISTENT_DATA, Context.MODE_PRIVATE).edit();
        editor.remove(PREFERENCES_HISTORY_USER_IFNO);
        editor.apply();
    }
}
