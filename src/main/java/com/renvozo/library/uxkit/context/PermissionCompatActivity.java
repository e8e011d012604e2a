package com.renvozo.library.uxkit.context;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources.NotFoundException;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.renvozo.debugpanel.DebugPanel;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.storage.SharedPreferencesUtils;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.mtxx.debug.config.ConfigManager;
import com.renvozo.resources.AppResources;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 处理运行时权限申请的基类Activity：显示权限使用说明、拒绝提示以及跳转到系统设置。
 */
public abstract class PermissionCompatActivity extends GlideMemoryOptimizeActivity {

    /**
     * Log tag used when a deny-alert string resource cannot be loaded.
     */
    private static final String TAG = "PermissionCompatActivity";

    /**
     * Preferences table name under which each requested permission string is stored as true; read
     * by isPermissionRequestedEver.
     */
    public static final String PERMISSION_TABLE = "PERMISSION_TABLE";

    /**
     * Request codes are single-bit flags so getRequestCode can OR several groups into one code.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 0x0000;

    public static final int CAMERA_PERMISSION_REQUEST_CODE = 0x0002;

    public static final int LOCATION_PERMISSION_REQUEST_CODE = 0x0004;

    public static final int CONTACTS_PERMISSION_REQUEST_CODE = 0x0008;

    public static final int CALENDAR_PERMISSION_REQUEST_CODE = 0x0100;

    /**
     * Body Sensor Permission
     * {@link Manifest.permission#BODY_SENSORS}
     * {@link Build.VERSION_CODES#KITKAT_WATCH}
     */
    public static final int SENSORS_PERMISSION_REQUEST_CODE = 0x0010;

    /**
     * Phone Permissions{@link Manifest.permission#READ_PHONE_STATE}, {@link Manifest.permission#CALL_PHONE},
     */
    public static final int PHONE_PERMISSION_REQUEST_CODE = 0x0020;

    /**
     * Microphone Permissions include {@link Manifest.permission#RECORD_AUDIO}
     */
    public static final int MICROPHONE_PERMISSION_REQUEST_CODE = 0x0040;

    /**
     * SMS Permissions include {@link Manifest.permission#SEND_SMS}
     */
    public static final int SMS_PERMISSION_REQUEST_CODE = 0x0080;

    /**
     * Group name string id to the message shown in the go-to-settings alert; storage and phone
     * have their own texts, camera, microphone and location reuse their explanation texts.
     */
    private static SparseIntArray sPermissionDenyAlert;

    /**
     * Group name string id to explanation text; in this class only whether a group has an entry
     * matters, via hasPermissionsUsagesExplanations.
     */
    private static SparseIntArray sPermissionExplanationsMap;

    /**
     * Group name string id to the icon, title and content resources shown for that group in the
     * usage dialog.
     */
    private static SparseArray<PermissionUsageDialog.PermissionUsage> sPermissionsUsagesMap;

    /**
     * Holds group name string ids, not permission strings, so marking one permission required
     * affects its whole group; static and mutable, so it is shared by every activity in the
     * process.
     */
    private static Set<Integer> sRequiredPermissionsSet;

    /**
     * Permission string to group name string id; this id is the key into the three tables above
     * and the required set.
     */
    private static Map<String, Integer> sPermissionNameMap;
    /**
     * Permission string to the group request bit, used only by getRequestCode.
     */
    private static Map<String, Integer> sPermissionMap = new HashMap<>();

    static {
        sPermissionMap.put(Manifest.permission.READ_CALENDAR, CALENDAR_PERMISSION_REQUEST_CODE);
        sPermissionMap.put(Manifest.permission.WRITE_CALENDAR, CALENDAR_PERMISSION_REQUEST_CODE);

        sPermissionMap.put(Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST_CODE);

        sPermissionMap.put(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_PERMISSION_REQUEST_CODE);
        sPermissionMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, LOCATION_PERMISSION_REQUEST_CODE);

        sPermissionMap.put(Manifest.permission.RECORD_AUDIO, MICROPHONE_PERMISSION_REQUEST_CODE);

        sPermissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_REQUEST_CODE);

        sPermissionMap.put(Manifest.permission.READ_CONTACTS, CONTACTS_PERMISSION_REQUEST_CODE);
        sPermissionMap.put(Manifest.permission.WRITE_CONTACTS, CONTACTS_PERMISSION_REQUEST_CODE);
        sPermissionMap.put(Manifest.permission.GET_ACCOUNTS, CONTACTS_PERMISSION_REQUEST_CODE);

        sPermissionMap.put(Manifest.permission.READ_PHONE_STATE, PHONE_PERMISSION_REQUEST_CODE);
        sPermissionMap.put(Manifest.permission.CALL_PHONE, PHONE_PERMISSION_REQUEST_CODE);
        sPermissionMap.put(Manifest.permission.ADD_VOICEMAIL, PHONE_PERMISSION_REQUEST_CODE);
        sPermissionMap.put(Manifest.permission.USE_SIP, PHONE_PERMISSION_REQUEST_CODE);
        sPermissionMap.put(Manifest.permission.PROCESS_OUTGOING_CALLS, PHONE_PERMISSION_REQUEST_CODE);

        sPermissionMap.put(Manifest.permission.SEND_SMS, SMS_PERMISSION_REQUEST_CODE);
        sPermissionMap.put(Manifest.permission.RECEIVE_SMS, SMS_PERMISSION_REQUEST_CODE);
        sPermissionMap.put(Manifest.permission.READ_SMS, SMS_PERMISSION_REQUEST_CODE);
        sPermissionMap.put(Manifest.permission.RECEIVE_WAP_PUSH, SMS_PERMISSION_REQUEST_CODE);
        sPermissionMap.put(Manifest.permission.RECEIVE_MMS, SMS_PERMISSION_REQUEST_CODE);
        sPermissionMap.put(Manifest.permission.BROADCAST_SMS, SMS_PERMISSION_REQUEST_CODE);
        // These permission constants exist only from API 16, so they are added only on such
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sPermissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE_PERMISSION_REQUEST_CODE);
            sPermissionMap.put(Manifest.permission.READ_CALL_LOG, PHONE_PERMISSION_REQUEST_CODE);
            sPermissionMap.put(Manifest.permission.WRITE_CALL_LOG, PHONE_PERMISSION_REQUEST_CODE);
        }
        // BODY_SENSORS exists only from API 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            sPermissionMap.put(Manifest.permission.BODY_SENSORS, SENSORS_PERMISSION_REQUEST_CODE);
        }
        sPermissionNameMap = new HashMap<>();
        sPermissionNameMap.put(Manifest.permission.READ_CALENDAR, AppResources.MaterialCenterStrings.calendar_permission);
        sPermissionNameMap.put(Manifest.permission.WRITE_CALENDAR, AppResources.MaterialCenterStrings.calendar_permission);

        sPermissionNameMap.put(Manifest.permission.CAMERA, AppResources.MaterialCenterStrings.camera_permission);

        sPermissionNameMap.put(Manifest.permission.ACCESS_FINE_LOCATION, AppResources.MaterialCenterStrings.location_permission);
        sPermissionNameMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, AppResources.MaterialCenterStrings.location_permission);

        sPermissionNameMap.put(Manifest.permission.RECORD_AUDIO, AppResources.MaterialCenterStrings.microphone_permission);

        sPermissionNameMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, AppResources.MaterialCenterStrings.storage_permission);

        sPermissionNameMap.put(Manifest.permission.READ_CONTACTS, AppResources.MaterialCenterStrings.contacts_permission);
        sPermissionNameMap.put(Manifest.permission.WRITE_CONTACTS, AppResources.MaterialCenterStrings.contacts_permission);

        // GET_ACCOUNTS carries the phone group name here while its request bit is the contacts
        // bit, so deny text, usage entry and required checks treat it as phone.
        sPermissionNameMap.put(Manifest.permission.GET_ACCOUNTS, AppResources.MaterialCenterStrings.phone_permission);
        sPermissionNameMap.put(Manifest.permission.READ_PHONE_STATE, AppResources.MaterialCenterStrings.phone_permission);
        sPermissionNameMap.put(Manifest.permission.CALL_PHONE, AppResources.MaterialCenterStrings.phone_permission);
        sPermissionNameMap.put(Manifest.permission.ADD_VOICEMAIL, AppResources.MaterialCenterStrings.phone_permission);
        sPermissionNameMap.put(Manifest.permission.USE_SIP, AppResources.MaterialCenterStrings.phone_permission);
        sPermissionNameMap.put(Manifest.permission.PROCESS_OUTGOING_CALLS, AppResources.MaterialCenterStrings.phone_permission);

        sPermissionNameMap.put(Manifest.permission.SEND_SMS, AppResources.MaterialCenterStrings.sms_permission);
        sPermissionNameMap.put(Manifest.permission.RECEIVE_SMS, AppResources.MaterialCenterStrings.sms_permission);
        sPermissionNameMap.put(Manifest.permission.READ_SMS, AppResources.MaterialCenterStrings.sms_permission);
        sPermissionNameMap.put(Manifest.permission.RECEIVE_WAP_PUSH, AppResources.MaterialCenterStrings.sms_permission);
        sPermissionNameMap.put(Manifest.permission.RECEIVE_MMS, AppResources.MaterialCenterStrings.sms_permission);
        sPermissionNameMap.put(Manifest.permission.BROADCAST_SMS, AppResources.MaterialCenterStrings.sms_permission);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sPermissionNameMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, AppResources.MaterialCenterStrings.storage_permission);
            sPermissionNameMap.put(Manifest.permission.READ_CALL_LOG, AppResources.MaterialCenterStrings.phone_permission);
            sPermissionNameMap.put(Manifest.permission.WRITE_CALL_LOG, AppResources.MaterialCenterStrings.phone_permission);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            sPermissionNameMap.put(Manifest.permission.BODY_SENSORS, AppResources.MaterialCenterStrings.sensors_permission);
        }

        // Only storage, camera, microphone, location and phone have explanations; a request made
        // up only of contacts, SMS, calendar or sensor permissions skips the usage dialog.
        sPermissionExplanationsMap = new SparseIntArray();
        sPermissionExplanationsMap.put(AppResources.MaterialCenterStrings.storage_permission, AppResources.MaterialCenterStrings.request_permission_content_alert_storage);
        sPermissionExplanationsMap.put(AppResources.MaterialCenterStrings.camera_permission, AppResources.MaterialCenterStrings.request_permission_content_alert_camera);
        sPermissionExplanationsMap.put(AppResources.MaterialCenterStrings.microphone_permission, AppResources.MaterialCenterStrings.request_permission_content_alert_microphone);
        sPermissionExplanationsMap.put(AppResources.MaterialCenterStrings.location_permission, AppResources.MaterialCenterStrings.request_permission_content_alert_location);
        sPermissionExplanationsMap.put(AppResources.MaterialCenterStrings.phone_permission, AppResources.MaterialCenterStrings.request_permission_content_alert_phone);
        // The same five groups get a deny-alert text; other groups have no entry and fall into the
        // NotFoundException branch when the alert is built.
        sPermissionDenyAlert = new SparseIntArray();
        sPermissionDenyAlert.put(AppResources.MaterialCenterStrings.storage_permission, AppResources.MaterialCenterStrings.request_permission_content_go_to_setting_storage);
        sPermissionDenyAlert.put(AppResources.MaterialCenterStrings.camera_permission, AppResources.MaterialCenterStrings.request_permission_content_alert_camera);
        sPermissionDenyAlert.put(AppResources.MaterialCenterStrings.microphone_permission, AppResources.MaterialCenterStrings.request_permission_content_alert_microphone);
        sPermissionDenyAlert.put(AppResources.MaterialCenterStrings.location_permission, AppResources.MaterialCenterStrings.request_permission_content_alert_location);
        sPermissionDenyAlert.put(AppResources.MaterialCenterStrings.phone_permission, AppResources.MaterialCenterStrings.request_permission_content_go_to_setting_phone);

        // One usage entry per explained group, each with its own icon, title and content
        // resources; the variable is reassigned so each group gets a separate object.
        sPermissionsUsagesMap = new SparseArray<PermissionUsageDialog.PermissionUsage>();
        PermissionUsageDialog.PermissionUsage usage = new PermissionUsageDialog.PermissionUsage();
        usage.iconRes = AppResources.Drawables.uxkit_widget__ic_permission_storage;
        usage.titleRes = AppResources.MaterialCenterStrings.uxkit_widget__allow_storage_permission;
        usage.contentRes = AppResources.MaterialCenterStrings.uxkit_widget__save_processed_pictures;
        sPermissionsUsagesMap.put(AppResources.MaterialCenterStrings.storage_permission, usage);
        usage = new PermissionUsageDialog.PermissionUsage();
        usage.iconRes = AppResources.Drawables.uxkit_widget__ic_permission_location;
        usage.titleRes = AppResources.MaterialCenterStrings.uxkit_widget__allow_access_location;
        usage.contentRes = AppResources.MaterialCenterStrings.uxkit_widget__add_locations_information_to_pictures;
        sPermissionsUsagesMap.put(AppResources.MaterialCenterStrings.location_permission, usage);
        usage = new PermissionUsageDialog.PermissionUsage();
        usage.iconRes = AppResources.Drawables.uxkit_widget__ic_permission_telephony;
        usage.titleRes = AppResources.MaterialCenterStrings.uxkit_widget__allow_access_telephone;
        usage.contentRes = AppResources.MaterialCenterStrings.uxkit_widget__help_improve_user_experience;
        sPermissionsUsagesMap.put(AppResources.MaterialCenterStrings.phone_permission, usage);
        usage = new PermissionUsageDialog.PermissionUsage();
        usage.iconRes = AppResources.Drawables.uxkit_widget__ic_permission_camera;
        usage.titleRes = AppResources.MaterialCenterStrings.uxkit_widget__allow_access_camera;
        usage.contentRes = AppResources.MaterialCenterStrings.uxkit_widget__open_to_capture_photos;
        sPermissionsUsagesMap.put(AppResources.MaterialCenterStrings.camera_permission, usage);
        usage = new PermissionUsageDialog.PermissionUsage();
        usage.iconRes = AppResources.Drawables.uxkit_widget__ic_permission_microphone;
        usage.titleRes = AppResources.MaterialCenterStrings.uxkit_widget__allow_access_microphone;
        usage.contentRes = AppResources.MaterialCenterStrings.uxkit_widget__open_to_record_audio;
        sPermissionsUsagesMap.put(AppResources.MaterialCenterStrings.microphone_permission, usage);
        // By default only the storage and camera groups are required; setIsRequiredPermission
        // changes this at run time.
        sRequiredPermissionsSet = new HashSet<>();
        sRequiredPermissionsSet.add(AppResources.MaterialCenterStrings.storage_permission);
        sRequiredPermissionsSet.add(AppResources.MaterialCenterStrings.camera_permission);
    }

    /**
     * Listener of the request in progress; set by checkPermission and read by
     * onRequestPermissionsResult, so a second checkPermission call before the result arrives
     * replaces it. It is cleared on the granted path and on some denied paths.
     */
    private PermissionCallback mResultListener;

    /**
     * Debug panel built in onResume and discarded in onStop while the debug setting is on.
     */
    protected DebugPanel floatWindowDialog = null;

    /**
     * Returns true as soon as one permission belongs to a required group; an empty array gives
     * false.
     */
    public static boolean hasRequiredPermissions(String[] permission) {
        boolean has = false;
        for (String aPermission : permission) {
            if (isRequiredPermission(aPermission)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * A permission absent from sPermissionNameMap yields a null id, which the set never contains,
     * so it counts as optional.
     */
    public static boolean isRequiredPermission(String permission) {
        return sRequiredPermissionsSet.contains(sPermissionNameMap.get(permission));
    }

    /**
     * Adds or removes the permission's whole group in the required set; add and remove are skipped
     * when the set already has the wanted state.
     */
    public static void setIsRequiredPermission(String permission, boolean isRequired) {
        int permissionCode = sPermissionNameMap.get(permission);
        // Resource id 0 is never valid, so it is treated as "no group".
        if (permissionCode != 0) {
            if (isRequired) {
                if (!sRequiredPermissionsSet.contains(permissionCode)) {
                    sRequiredPermissionsSet.add(permissionCode);
                }
            } else {
                if (sRequiredPermissionsSet.contains(permissionCode)) {
                    sRequiredPermissionsSet.remove(permissionCode);
                }
            }
        }
    }

    /**
     * Shows the settings alert only if at least one permission is required, but the alert's
     * message then covers every passed permission with a deny text, optional ones included.
     */
    private void showRedirectToSettingDialogIfNeed(@NonNull String[] permissions) {
        boolean requireShow = false;
        for (String permission : permissions) {
            if (isRequiredPermission(permission)) {
                requireShow = true;
                break;
            }
        }
        // A deny alert is built only when it will be shown.
        if (requireShow) {
            Dialog dialog = getDefaultPermissionDenyAlertDialog(permissions);
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * Subclass hook for a custom usage dialog; returning null makes callers fall back to
     * getDefaultPermissionUsageExplanationsDialog. r is built from PermissionCheckRunnable or
     * PermissionResultRunnable with the same permissions.
     */
    protected Dialog specifyCustomPermissionUsageExplanationsDialog(@Nullable Runnable r, String... permissions) {
        return null;
    }

    private Dialog getDefaultPermissionDenyAlertDialog(final String... permissions) {
        // The finish flag is true when no listener is set or the listener's canContinue returns
        // true; it is passed to both button listeners.
        final boolean isFinishAfterDialogConfirmed = mResultListener == null || mResultListener.canContinue();
        return getDefaultPermissionDenyAlertDialog(isFinishAfterDialogConfirmed, permissions);
    }

    /**
     * Builds a non-cancelable alert whose message is the deny texts of the distinct groups, in the
     * order their first permission appears. For example, READ_EXTERNAL_STORAGE plus
     * WRITE_EXTERNAL_STORAGE share storage_permission, so the storage text appears once.
     */
    public Dialog getDefaultPermissionDenyAlertDialog(final boolean isFinishAfterDialogConfirmed, final String... permissions) {
        StringBuilder permission = new StringBuilder();
        List<Integer> permissionTitle = new ArrayList<Integer>();
        for (String perm : permissions) {
            Integer title = sPermissionNameMap.get(perm);
            // Permissions without a group name id add nothing to the message.
            if (title != null && title != 0) {
                // permissionTitle records groups already appended so a shared group is not
                // repeated.
                if (!permissionTitle.contains(title)) {
                    try {
                        // A group with no deny-alert entry reads 0 from the SparseIntArray,
                        // getString(0) throws NotFoundException, and the group is logged and
                        // skipped without being recorded.
                        String explanation = getResources().getString(sPermissionDenyAlert.get(title));
                        if (!TextUtils.isEmpty(perm)) {
                            permission.append(explanation);
                            permissionTitle.add(title);
                        }
                    } catch (NotFoundException e) {
                        Debug.log(TAG, "字符串资源未找到");
                        e.printStackTrace();
                    }
                }
            }
        }
        // The positive and negative button listeners are built from this activity and the finish
        // flag.
        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionCompatActivity.this)
                .setTitle(AppResources.MaterialCenterStrings.request_permission_title)
                .setPositiveButton(AppResources.MaterialCenterStrings.request_permission_go_to_setting,
                        PermissionDenyListener.create(this, isFinishAfterDialogConfirmed))
                .setNegativeButton(AppResources.MaterialCenterStrings.request_permission_deny,
                        PermissionCancelListener.create(this, isFinishAfterDialogConfirmed));
        // The message can be empty when no passed permission has a deny text; the dialog is still
        // returned.
        builder.setMessage(permission.toString());
        // Not cancelable, so back or an outside tap cannot dismiss it; only the two buttons close
        // it.
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Each permission adds its group's usage entry; groups without one add nothing, and two
     * permissions of one group add the same entry twice.
     */
    public Dialog getDefaultPermissionUsageExplanationsDialog(String... permissions) {
        PermissionUsageDialog dialog = new PermissionUsageDialog(PermissionCompatActivity.this);
        for (String permission : permissions) {
            Integer requestCode = sPermissionNameMap.get(permission);
            if (requestCode != null && requestCode != 0) {
                PermissionUsageDialog.PermissionUsage usage = sPermissionsUsagesMap.get(requestCode);
                if (usage != null) {
                    dialog.addUsage(usage);
                }
            }
        }
        // The confirm listener gets the full permissions array, including permissions that
        // contributed no usage entry.
        dialog.setConfirmListener(PermissionExplanationListener.create(this, permissions));
        return dialog;
    }

    /**
     * Builds the request code by OR-ing the bit of every permission's group. For example, CAMERA
     * (0x0002) with ACCESS_FINE_LOCATION (0x0004) gives 0x0006, and CAMERA twice still gives
     * 0x0002. Storage maps to 0x0000, so a storage-only request yields code 0 and adds no bit to a
     * combined one. A permission missing from sPermissionMap adds no bit.
     */
    private static int getRequestCode(String[] permissions) {
        int requestCode = 0;
        for (String permission : permissions) {
            Integer code = sPermissionMap.get(permission);
            if (code != null) {
                requestCode |= code;
            }
        }
        return requestCode;
    }

    /**
     * Returns true on the first permission whose group has an explanation; SparseIntArray.get
     * returns 0 for a missing key and resource ids are positive, so "> 0" means "has an entry".
     */
    private static boolean hasPermissionsUsagesExplanations(String... permissions) {
        for (String permission : permissions) {
            Integer permissionCode = sPermissionNameMap.get(permission);
            // For example, CAMERA maps to camera_permission, which has an explanation, so the
            // result is true; READ_CONTACTS alone gives false.
            if (permissionCode != null && sPermissionExplanationsMap.get(permissionCode) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entry point: records the listener, then reports granted at once, shows a usage dialog, shows
     * the settings alert, reports denied, or sends the system request, depending on the checks
     * below.
     */
    public void checkPermission(@NonNull String[] permissions, @NonNull PermissionCallback listener) {
        mResultListener = listener;
        // Below API 23 permissions are granted at install time, so the else branch reports all of
        // them granted at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String[] neededPermissions = getNeededPermissions(permissions);
            // When everything is already granted the listener gets the original array and is
            // cleared.
            if (neededPermissions.length == 0) {
                mResultListener.onPermissionsGranted(permissions);
                mResultListener = null;
            } else {
                //检查是否有权限的必须使用说明
                boolean has = hasPermissionsUsagesExplanations(neededPermissions);
                if (has) {
                    // The filtered array is used only for its length: whether any permission can
                    // still be asked for through the system dialog.
                    String[] realRequiredPermissions = filterPermanentlyRejectedOptionalPermissions(neededPermissions);
                    if (realRequiredPermissions.length > 0) {
                        // The usage dialog, custom or default, gets the full needed list, not the
                        // filtered one.
                        Runnable r = PermissionCheckRunnable.create(this, neededPermissions);
                        Dialog dialog = specifyCustomPermissionUsageExplanationsDialog(r, neededPermissions);
                        if (dialog == null) {
                            dialog = getDefaultPermissionUsageExplanationsDialog(neededPermissions);
                        }
                        if (dialog != null) {
                            dialog.show();
                        }
                    } else {
                        // Here every needed permission was denied without rationale after an
                        // earlier request, so the system dialog would not show.
                        if (mResultListener != null) {
                            // With no required permission the listener gets the denied callback
                            // and stays set; otherwise the settings alert is shown only if the
                            // listener's shouldShowRationale agrees, and then the listener is
                            // cleared.
                            if (!hasRequiredPermissions(neededPermissions)) {
                                mResultListener.onPermissionsDenied(neededPermissions);
                            } else if (mResultListener.shouldShowRationale(neededPermissions)) {
                                showRedirectToSettingDialogIfNeed(neededPermissions);
                                mResultListener = null;
                            }
                        }
                    }
                } else {
                    // No explained group, so the system request is sent directly with the OR-ed
                    // group bits as request code.
                    ActivityCompat.requestPermissions(this, neededPermissions, getRequestCode(neededPermissions));
                    // Marked right after the request is sent, before the user answers, so a later
                    // check sees them as asked before.
                    markPermissionRequested(neededPermissions);
                }
            }
        } else {
            // Below API 23 the listener gets the original array and is cleared.
            mResultListener.onPermissionsGranted(permissions);
            mResultListener = null;
        }
    }

    /**
     * Keeps, in input order, the permissions not yet granted to this context.
     */
    @NonNull
    private String[] getNeededPermissions(@NonNull String[] permissions) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        return needed.toArray(new String[needed.size()]);
    }

    /**
     * Returns the permissions the system dialog can still show: a permission counts as permanently
     * rejected when the system offers no rationale and it was requested before.
     */
    @NonNull
    private String[] filterPermanentlyRejectedOptionalPermissions(@NonNull String... permissions) {
        List<String> lret = new ArrayList<>();
        for (String p : permissions) {
            // A permission never requested has no rationale either, so the requested-before flag
            // is what separates "never asked" from "denied for good".
            boolean permanentlyRejected = !ActivityCompat.shouldShowRequestPermissionRationale(this, p) && isPermissionRequestedEver(p);
            boolean isRequiredPermission = isRequiredPermission(p) && !permanentlyRejected;
            if (isRequiredPermission) {
                lret.add(p);
            }
        }

        // Adds every permission, required or optional, that has a rationale or was never
        // requested; required ones accepted by the first loop meet this test too and appear twice.
        for (String permission : permissions) {
            // For example, an optional ACCESS_FINE_LOCATION denied earlier with no rationale shown
            // fails both tests and is dropped; if all needed permissions are like that, the result
            // is empty.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission) || !isPermissionRequestedEver(permission)) {
                lret.add(permission);
            }
        }

        return lret.toArray(new String[lret.size()]);
    }

    /**
     * Handles the system result: forwards the raw arrays, then splits into the all-granted path
     * and three denied paths.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // The superclass handling runs first.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //空权限数组不处理
        if (permissions.length == 0) {
            // The system delivers empty arrays when the request is interrupted, so nothing is
            // reported then.
            return;
        }

        // The raw results reach the listener before any dialog or granted/denied callback.
        if (mResultListener != null) {
            mResultListener.onPermissionsResult(permissions, grantResults);
        }

        //检查是否全部授予
        boolean granted = true;
        // Created only once a denial is seen, so it is non-null whenever granted is false.
        List<String> rejected = null;
        for (int i = 0; i < permissions.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted &= false;
                if (rejected == null) {
                    rejected = new ArrayList<>();
                }
                rejected.add(permissions[i]);
            }
        }

        // Example: CAMERA and ACCESS_FINE_LOCATION both denied for the first time both have a
        // rationale; only CAMERA is in a required group, so the usage dialog is shown for CAMERA
        // alone and location is not reported as denied.
        if (!granted) {
            String[] rejectedArray = new String[rejected.size()];
            rejected.toArray(rejectedArray);
            //如果需要提示，代表必须提示直到同意
            boolean hasCheckRequired = false;
            // One rejected permission with a rationale is enough to choose the re-explain path.
            for (String permission : rejectedArray) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    hasCheckRequired |= true;
                    break;
                }
            }
            // The user refused but can still be asked, so required permissions are explained again
            // and re-requested.
            if (hasCheckRequired) {
                List<String> needGotoSetting = new ArrayList<>();
                for (String permission : rejectedArray) {
                    //筛选被拒绝的必要权限
                    if (sRequiredPermissionsSet.contains(sPermissionNameMap.get(permission))) {
                        needGotoSetting.add(permission);
                    }
                }
                // The listener stays set while the usage dialog is up so the next result reaches
                // the same callback.
                if (needGotoSetting.size() > 0) {
                    String[] needGotoSettingArray = new String[needGotoSetting.size()];
                    needGotoSetting.toArray(needGotoSettingArray);
                    // The runnable and default dialog carry only the required rejected
                    // permissions.
                    Runnable r = PermissionResultRunnable.create(this, needGotoSettingArray);
                    Dialog dialog = specifyCustomPermissionUsageExplanationsDialog(r, needGotoSettingArray);
                    if (dialog == null) {
                        dialog = getDefaultPermissionUsageExplanationsDialog(needGotoSettingArray);
                    }
                    if (dialog != null) {
                        dialog.show();
                    }
                } else {
                    // No required permission was rejected, so the caller gets the denied callback
                    // and the request ends.
                    if (mResultListener != null) {
                        mResultListener.onPermissionsDenied(rejectedArray);
                        mResultListener = null;
                    }
                }
            } else {
                //弹框提示用户在必要的("选择权限")时候没开启权限，必须要去开启
                if (mResultListener != null) {
                    // All rejected permissions have no rationale here; optional ones are reported
                    // denied with the listener kept, required ones lead to the settings alert if
                    // shouldShowRationale allows it.
                    if (!hasRequiredPermissions(rejectedArray)) {
                        mResultListener.onPermissionsDenied(rejectedArray);
                    } else if (mResultListener.shouldShowRationale(rejectedArray)) {
                        showRedirectToSettingDialogIfNeed(rejectedArray);
                        mResultListener = null;
                    }
                }
            }
        } else if (mResultListener != null) {
            mResultListener.onPermissionsGranted(permissions);
            mResultListener = null;
        }
    }

    /**
     * Issues the system request for the permissions and records them as asked.
     */
    static void runCheckPermission(PermissionCompatActivity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, getRequestCode(permissions));
        activity.markPermissionRequested(permissions);
    }

    /**
     * Re-request after a denied result; same action as the initial check.
     */
    static void runPermissionResult(PermissionCompatActivity activity, String[] permissions) {
        runCheckPermission(activity, permissions);
    }

    /**
     * Confirm in the default usage dialog sends the system request for the permissions the dialog
     * was built with; the clicked view is not used.
     */
    static void handleExplanationClick(PermissionCompatActivity activity, String[] permissions, View v) {
        runCheckPermission(activity, permissions);
    }

    /**
     * "Go to settings" on the deny alert.
     */
    static void handleDenyClick(PermissionCompatActivity activity, boolean finish, DialogInterface dialog, int which) {
        // Settings are opened before the activity finishes, so the settings screen starts from a
        // live activity.
        openAppSetting(activity);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * "Deny" on the deny alert.
     */
    static void handleCancelClick(PermissionCompatActivity activity, boolean finish, DialogInterface dialog, int which) {
        // Closing the alert with deny only finishes the activity when the flag is set; otherwise
        // the alert just closes.
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Stored per permission string, so permissions of the same group are tracked separately;
     * nothing in this class clears the flag.
     */
    private void markPermissionRequested(@NonNull String... permissions) {
        for (String permission : permissions) {
            SharedPreferencesUtils.putBoolean(PERMISSION_TABLE, permission, true);
        }
    }

    private boolean isPermissionRequestedEver(@NonNull String permission) {
        // Defaults to false for a permission never written to the table.
        return SharedPreferencesUtils.getBoolean(PERMISSION_TABLE, permission, false);
    }

    /**
     * Opens this app's details page in system settings, where the user can grant permissions
     * denied for good.
     */
    public static void openAppSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this package name selects this app's details page.
        final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // The settings screen is launched in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Only calls the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * While the debug setting is on, builds the debug panel once per visible period from
     * ConfigSubTest.xml and attaches it over the content view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //弹出调试面板
        if (AppSettings.isDebugPanelEnabled()) {
            // The null check keeps repeated onResume calls from stacking panels; onStop resets the
            // field.
            if (floatWindowDialog == null) {
                // android.R.id.content is the container holding the activity's own layout, so the
                // panel overlays it.
                final ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                // The same reader opens the asset stream and then parses it into the section list
                // given to the panel.
                final InputStream is = ConfigManager.getInstance().getReader(getApplicationContext()).open("ConfigSubTest.xml");
                List sections = ConfigManager.getInstance().getReader(getApplicationContext()).parse(is);
                floatWindowDialog = new DebugPanel(getApplicationContext());
                floatWindowDialog.setSections(sections);
                floatWindowDialog.attachTo(root);
            }
        }
    }

    /**
     * Detaching and nulling here means the next onResume builds a fresh panel.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (AppSettings.isDebugPanelEnabled()) {
            if (floatWindowDialog != null) {
                floatWindowDialog.detach();
                floatWindowDialog = null;
            }
        }
    }

    /**
     * After the superclass teardown, clears references to this activity held by system singletons
     * so it can be collected.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        fixHuaWeiMemoryLeak();
        fixInputMethodManagerLeak(PermissionCompatActivity.this);
    }

    /**
     * 检测软键盘的防内存修复
     *
     * @param destContext
     */
    private static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        // Without an input method service there is nothing to clear.
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // Private InputMethodManager fields that can hold a View of the last focused window.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                // Each field is handled in its own try, so a field that does not exist on this
                // platform version does not stop the others.
                f = imm.getClass().getDeclaredField(param);
                if (f.isAccessible() == false) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                // instanceof already excludes null; only View values can point back to an
                // activity.
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    // The content view's context identifies which activity the held view belongs
                    // to; a non-activity context makes the cast throw, which the catch swallows.
                    Activity representActivity = (Activity) v_get.findViewById(android.R.id.content).getContext();
                    // 被InputMethodManager持有引用的context是想要目标销毁的
                    if (representActivity == destContext) { // 置空，破坏掉path to gc节点
                        // Only references into the activity being destroyed are cleared; views of
                        // other live activities stay.
                        f.set(imm, null);
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * 解除GestureBoostManager对当前Activity的引用，使其能够被回收
     */
    private void fixHuaWeiMemoryLeak() {
        // Every failure, including the class not existing on this device, is swallowed, so this is
        // a no-op where the class is absent.
        try {
            Class<?> gestureBoostManager = Class.forName("android.gestureboost.GestureBoostManager");
            Field gestureBoostManagerField = gestureBoostManager.getDeclaredField("sGestureBoostManager");
            gestureBoostManagerField.setAccessible(true);
            // For a static field the argument to get is ignored, so this reads the singleton
            // instance.
            Object gestureBoostManagerObj = gestureBoostManagerField.get(gestureBoostManager);
            Field mContextField = gestureBoostManager.getDeclaredField("mContext");
            mContextField.setAccessible(true);
            // Cleared only when the singleton holds this very activity, so a reference to another
            // activity is left alone.
            if (mContextField.get(gestureBoostManagerObj) == this) {
                mContextField.set(gestureBoostManagerObj, null);
            }
        } catch (Throwable ignored) {
        }
    }
}
