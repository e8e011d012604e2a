/*
 * Buffers valid ActionBean records for the single process-wide instance and, on flush, sends them
 * to ApmReporter as one "user_action" JSON batch. report and flush share the pendingActions list,
 * and flush copies and clears it before building the payload.
 */
package com.renvozo.library.cloudbeautify.statistics;

import android.content.Context;

import com.renvozo.library.cloudbeautify.bean.ActionBean;
import com.renvozo.library.cloudbeautify.log.CloudLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserActionReporter extends ActionReporter {
    private static UserActionReporter instance;

    private volatile ArrayList<ActionBean> pendingActions = new ArrayList<>();

    public static UserActionReporter getInstance() {
        if (instance == null) {
            synchronized (UserActionReporter.class) {
                if (instance == null) {
                    instance = new UserActionReporter();
                }
            }
        }
        return instance;
    }

    @Override
    public void flush(Context context) {
        if (pendingActions.size() == 0) {
            return;
        }
        // The list is copied, then cleared, so actions reported after this point wait for the next
        // flush.
        ArrayList<ActionBean> curStatistics = new ArrayList<>();
        curStatistics.addAll(pendingActions);
        pendingActions.clear();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action_type", "user_action");
            JSONArray jsonArray = new JSONArray();
            for (ActionBean action : curStatistics) {
                // Validity is checked again here, so a queued action that is invalid now is left
                // out of the batch.
                if (!action.isInvalid()) {
                    jsonArray.put(action.toJson());
                }
            }
            jsonObject.put("data", jsonArray);
        } catch (JSONException e) {
            CloudLogger.logDebug("StatisticUserAction build Json failed." + e);
        }
        // After action_type has been put, the length is at least 1, so this return happens only if
        // that first put failed.
        if (jsonObject.length() == 0) {
            return;
        }
        ApmReporter.report(context, jsonObject);
    }

    @Override
    public void report(ActionBean action) {
        if (action.isInvalid()) {
            return;
        }
        pendingActions.add(action);
    }

}
