/*
 * Makes three blocking HTTP calls through one shared OkHttpClient: fetch a pickup code, upload a
 * JPEG form under it, and download the code's QR PNG into the app cache dir. Replies are parsed
 * with Gson into ServerResponse. Network, body and parse errors all end in null or false instead
 * of an exception. getQRCodeFile names the cache file, so the download and the success screen's
 * decode use the same path.
 */
package com.renvozo.ibon.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.ibon.bean.ServerDataPinCode;
import com.renvozo.ibon.bean.ServerResponse;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.global.config.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the print server of the API host: a pickup code is fetched, the picture is uploaded
 * under it, then the code's QR image is saved for the success screen. Each call blocks, so it runs
 * off the main thread.
 */
public class SevenElevenOperationUtils {

    private static final String TAG = "SevenElevenOperationUtils";
    /**
     * Connects within 15 s and waits up to 60 s between reads; one client serves all calls and
     * shares its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    /**
     * Returns the server's reply, or null when it cannot be reached or read.
     */
    public static ServerResponse<ServerDataPinCode> getPinCodeFromOurServerSync() {
        Request request = new Request.Builder().url(AppSettings.getApiUrl("ibon/pincode.json")).build();
        // try-with-resources closes the response on every path; a missing body throws inside the
        // try and so also ends in null.
        try (Response response = client.newCall(request).execute()) {
            return new Gson().fromJson(response.body().charStream(),
                    new TypeToken<ServerResponse<ServerDataPinCode>>() { }.getType());
        } catch (Exception e) {
            Debug.b(TAG, e);
            return null;
        }
    }

    public static boolean uploadPictureFileSync(ServerDataPinCode pinCode, String picturePath) {
        File picture = new File(picturePath);
        // No request is made without a code or an existing file; the upload screen can pass a null
        // code.
        if (pinCode == null || !picture.exists()) {
            return false;
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("pincode", pinCode.getPincode())
                .addFormDataPart("file", picture.getName(), RequestBody.create(MediaType.parse("image/jpeg"), picture))
                .build();
        Request request = new Request.Builder().url(AppSettings.getApiUrl("ibon/upload.json")).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            // Parsed as a raw ServerResponse because only code is read.
            ServerResponse<?> result = new Gson().fromJson(response.body().charStream(), ServerResponse.class);
            return result != null && result.isSuccess();
        } catch (Exception e) {
            Debug.b(TAG, e);
            return false;
        }
    }

    /**
     * Saves the QR image of the code to getQRCodeFile(pincode).
     */
    public static boolean getQRCode(String pincode) {
        Request request = new Request.Builder().url(AppSettings.getApiUrl("ibon/qrcode.png?pincode=" + pincode)).build();
        try (Response response = client.newCall(request).execute();
             OutputStream out = new FileOutputStream(getQRCodeFile(pincode))) {
            if (!response.isSuccessful()) {
                return false;
            }
            out.write(response.body().bytes());
            return true;
        } catch (Exception e) {
            Debug.b(TAG, e);
            return false;
        }
    }

    public static File getQRCodeFile(String pincode) {
        // Code 5203 maps to ibon_qrcode_5203.png in the cache dir.
        return new File(BaseApplication.getApplication().getCacheDir(), "ibon_qrcode_" + pincode + ".png");
    }
}
