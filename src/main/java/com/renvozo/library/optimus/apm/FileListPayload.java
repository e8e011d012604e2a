/*
 * Wraps the collected per-file result objects in a JSON object under the key file_list and returns
 * it as text.
 */
package com.renvozo.library.optimus.apm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListPayload {

    public static String buildFileListJson(ArrayList<JSONObject> list) {
        JSONArray jsonArray;
        // A null or empty list still yields a file_list entry holding an empty array.
        if (list == null || list.size() == 0) {
            jsonArray = new JSONArray();
        } else {
            jsonArray = new JSONArray(list);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("file_list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
