/*
 * Stores the recent sticker list as one JSON string under a single SharedPrefs key and reads it
 * back with Gson as List<StickerEntity>. An empty string means nothing is stored.
 * pushRecordedWatermark only reshapes a list in memory and saves nothing.
 */
package com.renvozo.meitupic.modularembellish.text;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.json.GsonProvider;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.util.prefs.SharedPrefs;

import java.util.List;

/**
 * 保存和读取自动记录的水印列表
 */
public class RecordedWatermarkStore {
    private static final String TAG = RecordedWatermarkStore.class.getSimpleName();

    /**
     * The caller chooses T without any check. Parsing always produces a List<StickerEntity>, so a
     * mismatched T fails with ClassCastException at the caller. Returns null when nothing is
     * stored or the JSON cannot be parsed.
     */
    public static <T> T loadRecordedWatermarks() {
        Application app = BaseApplication.getApplication();
        String data = SharedPrefs.getString(app, "sp_key_auto_recorded_watermarks");
        T list = null;
        if (!TextUtils.isEmpty(data)) {
            try{
                Gson gson = new GsonBuilder().serializeNulls().create();
                list = gson.fromJson(data, new TypeToken<List<StickerEntity>>() {
                }.getType());
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        return list;
    }

    /**
     * A null list writes an empty string, which loadRecordedWatermarks treats as nothing stored.
     * Anything else is serialized as List<StickerEntity>.
     */
    public static void saveRecordedWatermarks(Object list) {
        Application app = BaseApplication.getApplication();
        String data = "";
        if (list != null) {
            data = GsonProvider.getGson().toJson(list, new TypeToken<List<StickerEntity>>() {
            }.getType());
        }
        SharedPrefs.putString(app, "sp_key_auto_recorded_watermarks", data);
    }

    /**
     * Keeps the size and drops the first element: [A, B] plus C gives [B, B], then [B], then [B,
     * C]. The list must not be empty, because an empty list calls remove(-1), which throws.
     */
    public static void pushRecordedWatermark(List list, Object watermarkSticker) {

        final int size = list.size();
        for (int i = 0; i < size - 1; i++) {
            list.set(i, list.get(i + 1));
        }
        list.remove(size - 1);
        list.add(watermarkSticker);
    }
}
