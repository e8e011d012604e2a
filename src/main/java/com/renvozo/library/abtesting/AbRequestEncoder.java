/*
 * Builds the binary request body. Optional device and account identifiers become a JSON object,
 * which AesCipher encrypts under the configured key. The ciphertext sits behind a header of
 * encryption type, total length, app key bytes and key version. Any exception is logged and yields
 * null.
 */
package com.renvozo.library.abtesting;

import android.text.TextUtils;
import android.util.Log;

import com.renvozo.library.abtesting.util.AesCipher;
import com.renvozo.library.abtesting.util.ByteUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AbRequestEncoder {

    /**
     * 请求数据格式
     * <p>
     * 加密类型(1字节) + 长度(14 + 加密内容长度) + appKey + appKeyVersion(1字节) + 加密内容
     */
    public static byte[] encode(AbConfig config) {
        try {
            // Null or empty identifiers are left out, so with none set the encrypted JSON is {}.
            Map<String, String> extendMap = new HashMap<>();
            if (!TextUtils.isEmpty(config.gid)) {
                extendMap.put("gid", config.gid);
            }
            if (!TextUtils.isEmpty(config.meituAccount)) {
                extendMap.put("meitu_account", config.meituAccount);
            }
            if (!TextUtils.isEmpty(config.imei)) {
                extendMap.put("imei", config.imei);
            }
            JSONObject jsonObject = new JSONObject(extendMap);
            String json = jsonObject.toString();

            if (ABTestingManager.isDebug()) {
                Log.d("ABTestingRequest", json);
            }
            byte[] keyBytes = ByteUtils.hexToBytes(config.getEncryptKey());
            byte[] dataArray = AesCipher.encrypt(json.getBytes("utf-8"), keyBytes);
            int len = dataArray.length;
            byte encryptType = config.getEncryptType();
            byte[] encryptText = {encryptType};
            // The length field holds 14 plus the ciphertext length; for example, 32 ciphertext
            // bytes give 46.
            byte[] lengthArray = ByteUtils.intToBytes(14 + len, true);
            byte[] appKeyBytes = ByteUtils.hexToBytes(config.getAppKey());
            byte appKeyVersion = config.appKeyVersion;
            byte[] version = {appKeyVersion};
            // The parts are concatenated in the order given in the layout comment above.
            byte[] byteBuffer = ByteUtils.concat(encryptText, lengthArray, appKeyBytes, version, dataArray);

            return byteBuffer;
        } catch (Exception e) {
            Log.e("ABTestingRequest", e.toString());
            // A null result makes AbRequester.send return without sending.
            return null;
        }
    }
}
