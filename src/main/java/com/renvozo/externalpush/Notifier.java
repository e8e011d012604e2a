/*
 * Turns incoming pushes into notifications or in-app events. dispatchPush shows a notification
 * when the push arrives outside the main process or while the app is not active; otherwise it only
 * posts Counter events on EventBus for feedback and some community pushes. For a notification,
 * setupNotification rewrites the uri with the push parameters and picks title, text and click
 * target by PushProtocol. addToGroup then derives the notification id from the protocol id and the
 * per-protocol text list in pendingGroups, which lives for the process and is emptied only by
 * cancelAll.
 */
package com.renvozo.externalpush;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.common.Counter;
import com.renvozo.feedback.feedback.util.FeedbackSettings;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.app.AppUtils;
import com.renvozo.meitupic.bridge.NotificationBridge;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.scheme.SchemeUtils;
import com.renvozo.pushagent.getui.mtxx.ExternalPushCache;
import com.renvozo.pushagent.getui.mtxx.ExternalPushNotifier;
import com.renvozo.pushagent.getui.mtxx.UserManager;
import com.renvozo.pushagent.getui.mtxx.bean.ExternalPushBean;
import com.renvozo.pushagent.util.PushUtils;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.res.R;
import com.renvozo.scheme.SchemeHandler;
import com.mt.util.app.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 通知栏
 */
public class Notifier {
    private static final String TAG = "Notifier";

    /**
     * Texts shown so far per protocol id, oldest first; the list size feeds the notification id,
     * so repeated pushes of one cumulative protocol get distinct ids until the list is cleared.
     */
    private static Map<Integer, List<String>> pendingGroups = new HashMap<>();

    private static void showNotification(Context context, PushInfo pushInfo, PushChannel channel) {
        NotificationCompat.Builder builder = createBaseBuilder(context);
        int id = setupNotification(context, builder, pushInfo, channel);
        Notification notification = builder.build();

        NotificationManagerCompat notificatioManager = NotificationManagerCompat.from(context);
        // The id comes from setupNotification; posting again with an id already in use replaces
        // that earlier notification.
        NotificationBridge.notifyAndShowBadge(context, notificatioManager, notification, id);
    }

    private static int setupNotification(Context context, NotificationCompat.Builder builder, PushInfo pushInfo, PushChannel channel) {
        // pushInfo.uri is overwritten before the switch, so the PushInfo put into the click intent
        // already carries the appended parameters.
        String uriStr = appendPushParams(pushInfo.uri, pushInfo.extra, pushInfo.url);
        pushInfo.uri = uriStr;
        Uri uri_temp = Uri.parse(uriStr);
        int id;
        PushProtocol pushProtocol = PushProtocol.setHost(uri_temp.getHost());

        switch (pushProtocol) {
            case COMMUNITY_PROTOCOL:
                // Every community sub-type shares the one list under protocol id 200, so a like
                // after three follows counts as the fourth entry; only the first path segment
                // selects the group text.
                switch (uri_temp.getPathSegments().get(0)) {
                    case "follower":
                        id = addToGroup(builder, context.getString(R.string.app_name), pushInfo.desc, context.getString(R.string.external_push_community_follower_group), pushProtocol, true);
                        break;
                    case "like":
                        id = addToGroup(builder, context.getString(R.string.app_name), pushInfo.desc, context.getString(R.string.external_push_community_like_group), pushProtocol, true);
                        break;
                    case "comment":
                        id = addToGroup(builder, context.getString(R.string.app_name), pushInfo.desc, context.getString(R.string.external_push_community_comment_group), pushProtocol, true);
                        break;
                    case "letter":
                        id = addToGroup(builder, context.getString(R.string.app_name), pushInfo.desc, context.getString(R.string.external_push_community_letter_group), pushProtocol, true);
                        // id equals the bare protocol id only when addToGroup built a summary,
                        // that is from the fifth pending community text on; the summary then opens
                        // the letter list instead of one letter.
                        if (id == pushProtocol.getId()) {
                            uriStr = "meituxiuxiu://community_letter";
                        }
                        break;
                    case "feed":
                        // The feed uri is rewritten by SchemeUtils.appendFrom with 6 and stored
                        // back on pushInfo, so the click target and the intent extra both use it.
                        uriStr = SchemeUtils.appendFrom(uri_temp, 6).toString();
                        pushInfo.uri = uriStr;
                        id = addToGroup(builder, context.getString(R.string.app_name), pushInfo.desc, null, pushProtocol, true);
                        break;
                    case "chat":
                        id = addToGroup(builder, context.getString(R.string.app_name), pushInfo.desc, null, pushProtocol, true);
                        break;
                    default:
                        id = addToGroup(builder, context.getString(R.string.app_name), pushInfo.desc, null, pushProtocol, true);
                        break;
                }
                break;

            case OPEN_FEEDBACK:
                String feedBackStr = context.getString(R.string.app_name);
                String feedBackContent = context.getString(R.string.feedback_push_feedback_content);
                String feedBackType = uri_temp.getQueryParameter("feedBackType");
                // An empty feedBackType sets the general feedback flag and type 1 sets the Meiyin
                // flag; any other type sets neither but is still shown.
                if (TextUtils.isEmpty(feedBackType)) {
                    FeedbackSettings.setNewFeedbackUpdate(true);
                } else if (feedBackType.equals("1")) {
                    FeedbackSettings.setNewMeiyinFeedbackUpdate(true);
                }
                // cumulate is false, so the list is cleared first and the id is always 100 + 1 =
                // 101; a new feedback push replaces the previous one.
                id = addToGroup(builder, feedBackStr, feedBackContent, null, pushProtocol, false);
                break;

            case OPENAPP:
                SchemeHandler schemeParser = new SchemeHandler.Builder(context, uriStr).build();
                SchemeHandler.SchemeInfo scheme = schemeParser.parse();
                String title = scheme.getTitle();
                String desc = scheme.getContent();

                String targetAppPackage = uri_temp.getQueryParameter("package");
                // Stays 0 when the version parameter is missing or not a number.
                int targetAppVersion = 0;
                try {
                    targetAppVersion = Integer.valueOf(uri_temp.getQueryParameter("version"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String targetScheme = uri_temp.getQueryParameter("scheme");
                Debug.d(TAG, "targetScheme: " + targetScheme);

                // 目标应用未安装或版本过低时，经由 openapp 页面跳转
                String targetUri = targetScheme;
                // With a package given, the push goes through the openapp page when that package
                // is not installed or its version code is below the required one, carrying the
                // whole push uri as the scheme parameter; otherwise the click opens the scheme
                // parameter itself.
                if (!TextUtils.isEmpty(targetAppPackage) && (!AppUtils.isAppInstalled(targetAppPackage) || PackageUtils.getPackageVersionCode(BaseApplication.getApplication(), targetAppPackage) < targetAppVersion)) {
                    targetUri = Uri.parse("meituxiuxiu://openapp").buildUpon().appendQueryParameter("scheme", uriStr).build().toString();
                    Debug.d(TAG, "targetUri: " + targetUri);
                }
                // Not cumulative, so every openapp push gets id 7001 and replaces the last one.
                id = addToGroup(builder, title, desc, null, pushProtocol, false);
                uriStr = targetUri;
                break;

            default:
                // Unmatched hosts keep the SDK title and text; UNKNOWN's id -1 plus the list size
                // gives ids 0, 1, 2 and so on.
                id = addToGroup(builder, pushInfo.title, pushInfo.desc, null, pushProtocol, true);
                break;
        }

        builder.setContentIntent(createContentIntent(context, uriStr, pushInfo, channel));
        return id;
    }

    /**
     * Returns the protocol id plus the list size after adding desc, or the bare protocol id for a
     * summary. A summary needs a format, LOLLIPOP or later and more than four texts: with five
     * pending community texts the id is 200, the text and big title come from format with 5, and
     * the inbox lists texts newest first. With a null format the fourth community text gets id
     * 204.
     */
    private static int addToGroup(NotificationCompat.Builder builder, String title, String desc, String format, PushProtocol pushProtocol, boolean cumulate) {
        int id = pushProtocol.getId();
        builder.setContentTitle(title);
        List<String> contents = pendingGroups.get(id);
        if (contents == null) {
            contents = new ArrayList<>();
            pendingGroups.put(id, contents);
        }
        // Non-cumulative protocols keep only the newest text, so startup is always 1 for them.
        if (!cumulate) {
            contents.clear();
        }
        contents.add(desc);
        int startup = contents.size();

        if (format != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The group key is the protocol host, so all grouped community notifications share the
            // group "community".
            builder.setGroup(pushProtocol.getHost());
            if (contents.size() > 4) {
                builder.setGroupSummary(true);
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                desc = String.format(format, contents.size());
                style.setBigContentTitle(String.format(format, contents.size()));
                for (int i = contents.size() - 1; i >= 0; i--) {
                    style.addLine(contents.get(i));
                }
                builder.setStyle(style);
            } else {
                id += startup;
            }
        } else {
            id += startup;
        }
        // For a summary, desc was replaced above with the formatted count.
        builder.setContentText(desc);
        builder.setTicker(desc);
        return id;
    }

    private static PendingIntent createContentIntent(Context context, String uriStr, PushInfo pushInfo, PushChannel channel) {
        Intent target = createPushIntent(uriStr, pushInfo, channel);
        // The request code is the same for every push, so intents Android treats as equal (same
        // action, data and component, extras ignored) share one PendingIntent, and
        // FLAG_UPDATE_CURRENT gives it the latest extras.
        PendingIntent pendingResult = PendingIntent.getActivity(context, R.string.app_name, target, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingResult;
    }

    /**
     * Used both for notification clicks and for direct clicks in ExternalPushReceiver; PushInfo
     * and PushChannel travel as extras, so the opened screen can read the push back.
     */
    public static Intent createPushIntent(String uriStr, PushInfo pushInfo, PushChannel channel) {
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
        target.putExtra("IS_NOTIFIER", true);
        target.putExtra("TASK_PUSH_INFO", pushInfo);
        target.putExtra("TASK_CHANNEL_INFO", channel);

        target.putExtra("TASK_PUSH_ID", pushInfo.id);
        target.putExtra("TASK_PUSH_TASK_TYPE", pushInfo.taskType);
        // Only a materialcenter host is sent to an explicit activity; other hosts are resolved
        // from the uri through ACTION_VIEW.
        if ("materialcenter".equals(target.getData().getHost())) {
            showOnMaterialCenter(target, pushInfo);
        }

        return target;
    }

    /**
     * A push to the material center opens it and shows its message there as the external push
     * dialog, which reads it from ExternalPushCache.
     */
    private static void showOnMaterialCenter(Intent target, PushInfo pushInfo) {
        ExternalPushBean bean = new ExternalPushBean();
        try {
            bean.id = Integer.parseInt(pushInfo.id);
        } catch (NumberFormatException e) {
            // a push without a numeric id keeps 0
        }
        bean.title = pushInfo.title;
        bean.content = pushInfo.desc;
        bean.url = pushInfo.url;
        // The bean is cached under the OPEN_MATERIAL type value, replacing any earlier bean stored
        // there.
        ExternalPushCache.putPushBean(ExternalPushNotifier.PushType.OPEN_MATERIAL.getValue(), bean);
        target.setClassName(BaseApplication.getApplication().getPackageName(),
                "com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategory");
        target.putExtra("extra_external_push_dialog", true);
    }

    private static NotificationCompat.Builder createBaseBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        //推送提示音开关
        if (UserManager.isSoundEnabled(BaseApplication.getApplication())) {
            // Sound and vibration defaults are added only when the user setting allows them.
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }

        // Releases before LOLLIPOP get a separate small icon; LOLLIPOP and later use the
        // transparent logo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.icon_notification_notice);
        } else {
            builder.setSmallIcon(R.drawable.xiuxiu_logo_transparent);
        }
        // The notification removes itself when tapped.
        builder.setAutoCancel(true);
        return builder;
    }

    /**
     * Each extra value is URL encoded when appended; keys are appended as they are. An extra that is not a JSON
     * object of strings makes Gson throw.
     */
    public static String appendPushParams(String plainUri, String extra, String url) {
        String uriStr = plainUri == null ? "" : plainUri;
        if (!TextUtils.isEmpty(extra)) {
            Gson gson = new Gson();
            // HashMap has no fixed order, so the order of the extra parameters in the result can
            // vary between pushes.
            HashMap<String, String> result = gson.fromJson(extra, new TypeToken<HashMap<String, String>>() {
            }.getType());
            if (result != null && !result.isEmpty()) {
                Set<Entry<String, String>> sets = result.entrySet();
                for (Entry<String, String> entry : sets) {
                    uriStr = appendQuery(uriStr, entry.getKey(), entry.getValue());
                }
            }
        }
        // url is appended after the extras, so an extra named url would appear twice.
        if (!TextUtils.isEmpty(url)) {
            uriStr = appendQuery(uriStr, "url", url);
        }
        return uriStr;
    }

    // 处理推送
    public static void dispatchPush(Context context, PushInfo info, PushChannel channel) {
        if (info == null) {
            return;
        }
        Uri uri_temp = Uri.parse(info.uri == null ? "" : info.uri);
        PushProtocol pushProtocol = PushProtocol.setHost(uri_temp.getHost());
        String feedBackType = uri_temp.getQueryParameter("feedBackType");
        // Outside the main process or while the app is inactive, every protocol becomes a
        // notification; in the foreground, only events are posted and nothing is shown.
        if (!AppUtils.isMainProcess(context) || !PushUtils.isAppActive()) {
            showNotification(context, info, channel);
            return;
        }
        Debug.d(TAG, "pushProtocol=" + pushProtocol);

        switch (pushProtocol) {
            case OPEN_FEEDBACK:
                // Count 0 marks general feedback and 1 marks type-1 feedback; any other non-empty
                // type keeps the initial 1 without setting a flag.
                Counter counter = new Counter(1);
                if (TextUtils.isEmpty(feedBackType)) {
                    counter.setCount(0);
                    FeedbackSettings.setNewFeedbackUpdate(true);
                } else {
                    if (feedBackType.equals("1")) {
                        counter.setCount(1);
                        FeedbackSettings.setNewMeiyinFeedbackUpdate(true);
                    }
                }
                EventBus.getDefault().post(counter);
                break;
            case COMMUNITY_PROTOCOL:
                String type = uri_temp.getPathSegments().get(0);
                // Only these four community types post Counter(2); feed, chat and any other path
                // post nothing in the foreground.
                if (type.equals("comment") || type.equals("follower") || type.equals("letter") || type.equals("like")) {
                    EventBus.getDefault().post(new Counter(2));
                } else {
                    break;
                }
                break;
        }
    }

    private static String appendQuery(String uri, String key, String value) {
        // Picks "?" or "&" by whether the string already contains a "?" anywhere.
        if (uri.contains("?")) {
            uri += "&" + key + "=" + Uri.encode(value);
        } else {
            uri += "?" + key + "=" + Uri.encode(value);
        }
        return uri;
    }

    @ExportedMethod
    public static void cancelAll(Context context) {
        // Does nothing when no notification was built in this process, since pendingGroups is then
        // empty; otherwise the lists are cleared, so ids restart at the protocol id plus 1.
        if (pendingGroups.size() > 0) {
            NotificationManagerCompat.from(context).cancelAll();
            pendingGroups.clear();
        }
    }
}
