/*
 * Reads a picked JPEG and sends the whole image to the page as a base64 data url under the "album"
 * handler.
 */
package com.renvozo.webview.mtscript;

import android.util.Base64;

import com.renvozo.webview.core.CommonWebView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Hands a picture picked for a page back to it.
 */
public class MTCommandOpenAlbumScript {

    /**
     * Posts the JPEG at imagePath to the page as a base64 data url; a missing file posts nothing.
     */
    public static void postImageInfoToH5(CommonWebView webView, String imagePath) {
        if (webView == null || imagePath == null) {
            return;
        }
        File file = new File(imagePath);
        if (!file.isFile()) {
            return;
        }
        // The whole file is held in memory, and the base64 text is about a third larger; for
        // example, 3000 bytes become 4000 characters.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            // read may return fewer bytes than asked for, so the loop runs until the array is full
            // or the stream ends.
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } catch (IOException e) {
            return;
        }
        String data = JSONObject.quote("data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP));
        // The result is a javascript: url such as
        // MTJs.postMessage({handler:"album",data:{image:"data:image/jpeg;base64,..."}}).
        webView.loadUrl(MTJavaScriptFactory.createJsPostString("album", "{image:" + data + "}"));
    }
}
