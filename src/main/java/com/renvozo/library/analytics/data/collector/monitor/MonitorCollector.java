/*
 * Records monitoring data of two kinds: HTTP request outcomes and named events with string
 * parameters. Each call posts a task to ThreadManager that builds an UploadData with device and
 * app fields, inserts it through AnalyticsDatabaseHelper and then notifies listeners through
 * MonitorSubject, passing whether the row was stored. The monitor-enabled flag in SdkConfig is
 * checked when the task runs, not when it is posted, and a disabled flag drops the record.
 */
package com.renvozo.library.analytics.data.collector.monitor;

import android.os.Build;
import android.text.TextUtils;

import com.renvozo.library.analytics.entity.UploadData;
import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.database.AnalyticsDatabaseHelper;
import com.renvozo.library.analytics.device.DeviceIdUtils;
import com.renvozo.library.analytics.device.LogUtils;
import com.renvozo.library.analytics.device.NetworkUtils;
import com.renvozo.library.analytics.device.PermissionUtils;
import com.renvozo.library.analytics.device.TelephonyUtils;
import com.renvozo.library.analytics.thread.ThreadManager;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorCollector extends MonitorSubject {

    /**
     * Source of the Android Context, app key, channel and monitor-enabled flag.
     */
    private SdkConfig context;

    public MonitorCollector(SdkConfig context) {
        this.context = context;
    }


    /**
     * Fills the device and app fields shared by both kinds of record. logHttpEvent passes type 1
     * and logEvent passes type 2.
     */
    private UploadData buildEvent(int type) {
        UploadData data = new UploadData();
        data.androidId = DeviceIdUtils.getAndroidId(context.getContext(), "");
        data.appKey = context.getAppKey();
        data.appVersion = PermissionUtils.getAppVersion(context.getContext());
        data.carrier = TelephonyUtils.getOperatorName(context.getContext(), "");
        data.channel = context.getChannel();
        data.deviceModel = Build.MODEL;
        data.iccid = TelephonyUtils.getSimSerialNumber(context.getContext(), "");
        data.imei = DeviceIdUtils.getImei(context.getContext(), "");
        data.macAddr = NetworkUtils.getMacAddress(context.getContext(), "");
        data.language = PermissionUtils.getLanguage();
        data.network = NetworkUtils.getNetworkType(context.getContext(), "");
        data.sdkVersion = "1.9.1";
        data.type = type;
        return data;
    }

    /**
     * 记录一个监控事件。
     *
     * @param httpCode    当前数据的 HTTP 的状态码
     * @param respCode    服务器返回的内容的 code
     * @param elapseTime 当前请求的耗时
     * @param connect 当前请求是否连接成功
     * @param errorCode   连接失败时的错误代码。 成功时为 0
     */
    public void logHttpEvent(final int httpCode, final String respCode, final double elapseTime, final int connect, final int errorCode) {
        // The lock covers only posting the task; run executes later on the worker thread without
        // it.
        synchronized (this) {
            ThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the task, so a flag change between the call and execution
                    // takes effect.
                    if (!context.isMonitorEnabled()) {
                        return;
                    }

                    UploadData data = buildEvent(1);
                    data.connect = connect;
                    data.elapseTime = elapseTime;
                    data.httpCode = httpCode;
                    data.respCode = respCode;
                    data.errorCode = errorCode;

                    // 保存入数据库进行接下来的上传保存操作
                    long rowId = AnalyticsDatabaseHelper.getInstance().insertMonitorEvent(data);
                    // insertMonitorEvent signals failure with -1; success only controls the
                    // logging.
                    boolean isSuccess = (rowId != -1);
                    if (isSuccess) {
                        LogUtils.debugLogger.debug(context,"MonitorEventCollector", "Log a new monitor event: httpCode=" + httpCode + ", respCode=" + respCode + ", elapseTime=" + (elapseTime) +
                                ", isConnect=" + connect + ", error_code=" + errorCode);
                        LogUtils.debugLogger.writeLogToFile(context,"Log a new monitor event: httpCode=" + httpCode + ", respCode=" + respCode + ", elapseTime=" + (elapseTime) +
                                ", isConnect=" + connect + ", error_code=" + errorCode);
                        LogUtils.debugLogger.showToast(context,"Log a new monitor event: httpCode=" + httpCode + ", respCode=" + respCode + ", elapseTime=" + (elapseTime) +
                                ", isConnect=" + connect + ", error_code=" + errorCode);
                    }

                    // Listeners are notified whether or not the insert worked, and isSuccess
                    // reaches them as isStored.
                    setChanged();
                    notifyHttpEvent(httpCode, respCode, elapseTime, connect, errorCode, isSuccess);
                }
            });
        }
    }

    /**
     * 记录一个 event 事件
     *
     * @param eventId 事件标识符
     * @param params  事件参数
     */
    public void logEvent(final String eventId, final Map<String, String> params) {
        synchronized (this) {
            ThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (!context.isMonitorEnabled()) {
                        LogUtils.debugLogger.warn(context,"MonitorEventCollector", "Monitor is disabled.");
                        return;
                    }
                    // A null or empty id is rejected before any record is built.
                    if (TextUtils.isEmpty(eventId)) {
                        LogUtils.debugLogger.warn(context,"MonitorEventCollector", "Failed to log monitor event, because event id is null or empty.");
                        return;
                    }
                    // 把事件的参数数据放到 json 中
                    try {
                        // buildEvent sits inside the try so that any JSONException from building
                        // the params skips both the insert and the notification.
                        UploadData data = buildEvent(2);
                        data.eventId = eventId;
                        data.time = System.currentTimeMillis();// 本次事件的请求时间
                        JSONObject json = new JSONObject();
                        // Null params produce the string "{}". For example, params {a=1} are
                        // stored as {"a":"1"}.
                        if (params != null) {
                            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, String> entry = iterator.next();
                                json.put(entry.getKey(), entry.getValue());
                            }
                        }
                        // Parameters are stored as one JSON text column rather than as separate
                        // fields.
                        data.params = json.toString();
                        // 保存入数据库进行接下来的上传保存操作
                        long rowId = AnalyticsDatabaseHelper.getInstance().insertMonitorEvent(data);
                        boolean isSuccess = (rowId != -1);
                        if (isSuccess) {
                            LogUtils.debugLogger.debug(context,"MonitorEventCollector", "Log a new monitor event: EventId=" + eventId + ", Params=" + params);
                            LogUtils.debugLogger.writeLogToFile(context,"Log a new monitor event: EventId=" + eventId + ", Params=" + params);
                            LogUtils.debugLogger.showToast(context,"Log a new monitor event: EventId=" + eventId + ", Params=" + params);
                        }
                        // As with HTTP events, the outcome is reported even when the insert
                        // returned -1.
                        setChanged();
                        notifyEvent(eventId, params, isSuccess);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.debugLogger.error(context,"MonitorEventCollector", "Failed to log new monitor event: " + e.getMessage());
                        LogUtils.debugLogger.writeLogToFile(context,"Failed to log new monitor event: " + e.getMessage());
                        LogUtils.debugLogger.showToast(context,"Failed to log new monitor event.");
                    }

                }
            });
        }
    }

}
