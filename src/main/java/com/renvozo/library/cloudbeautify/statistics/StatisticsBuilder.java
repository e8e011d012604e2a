/*
 * Builds the JSON record for one processing run. newParams returns a StatisticsParams that shares
 * the class-to-key table below, and callers fill it with timings. buildReport then merges those
 * string params with the run fields, a refined fail step, a converted result code and the optional
 * processing domain.
 */
package com.renvozo.library.cloudbeautify.statistics;

import android.text.TextUtils;

import com.renvozo.library.cloudbeautify.bean.ApmResponse;
import com.renvozo.library.cloudbeautify.log.UrlConfig;
import com.renvozo.library.cloudbeautify.task.DownloadTask;
import com.renvozo.library.cloudbeautify.task.ImageCompressTask;
import com.renvozo.library.cloudbeautify.task.PicStatusTask;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class StatisticsBuilder {

    /**
     * Maps task classes to timing keys. putTypeValue looks classes up here, so a value for a class
     * missing from this table is dropped.
     */
    private static final HashMap<Type, String> typeKeys = new HashMap<>();

    static {
        typeKeys.put(ImageCompressTask.class, "pic_process_time");
        typeKeys.put(PicStatusTask.class, "status_time");
        typeKeys.put(DownloadTask.class, "download_time");
    }

    // 将本地的结束码转换为上报的结果码
    private static int convertResult(int stopCode, ApmResponse response) {
        if (stopCode == 0) {
            return stopCode;
        } else if (stopCode == -1) {
            return response != null ? response.getResultCode() : 3;
        } else if (stopCode == -2) {
            return -2;
        } else if (stopCode == -4) {
            return -5;
        }
        return -3;
    }

    public static StatisticsParams newParams() {
        return new StatisticsParams(typeKeys);
    }

    public static JSONObject buildReport(String action,
                                         int fromApp,
                                         int stopCode,
                                         String groupId,
                                         String effectId,
                                         ApmResponse response,
                                         String failStep,
                                         int totalTime,
                                         HashMap<String, String> paramMap,
                                         String code,
                                         int picSource) {
        JSONObject jsonObject = null;
        try {
            // The collected params form the base, so later puts overwrite same-named entries such
            // as fail_step or uid.
            jsonObject = new JSONObject(paramMap);
            jsonObject.put("fromApp", fromApp);
            jsonObject.put("groupId", groupId);
            jsonObject.put("effectId", effectId);
            if (response != null) {
                jsonObject.put("picId", response.getPicId());
            }
            // A combined "upload_handle" step is narrowed down by which timings were recorded. If
            // upload_time or handle_time is present it becomes "handle", otherwise "upload".
            if (paramMap != null && failStep != null && failStep.equals("upload_handle")) {
                if (paramMap.containsKey("upload_time") || paramMap.containsKey("handle_time")) {
                    failStep = "handle";
                } else {
                    failStep = "upload";
                }
            }
            if (stopCode != 0) {
                jsonObject.put("fail_step", failStep);
            } else {
                jsonObject.put("fail_step", "none");
            }
            jsonObject.put("result", StatisticsBuilder.convertResult(stopCode, response));
            jsonObject.put("total_time", totalTime);

            // 上报处理域名，去掉末尾的 /
            if (UrlConfig.hasCustomUrl(UrlConfig.getCpgBaseUrl())) {
                String processDomain = UrlConfig.resolveCpgUrl();
                if (processDomain.endsWith("/")) {
                    processDomain = processDomain.substring(0, processDomain.length() - 1);
                }
                jsonObject.put("process_domain", processDomain);
            }

            jsonObject.put("uid", action);
            jsonObject.put("action_type", "handle");

            if (!TextUtils.isEmpty(code)) {
                jsonObject.put("code", code);
            }

            jsonObject.put("pic_source", picSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
