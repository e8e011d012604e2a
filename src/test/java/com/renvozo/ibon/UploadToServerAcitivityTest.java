/*
 * Takes the upload activity through one failed and one successful print upload against an
 * HttpServer bound to the port of the test-environment API URL. It then checks the success screen
 * the activity opens. The server answers any "/ibon/" path: pincode.json gets a code with a
 * deadline an hour ahead, upload.json gets whatever uploadReply holds at that moment, and any
 * other path gets three raw bytes. Every served path is appended to requests, so the test can
 * compare the exact call order. Changing uploadReply between the two clicks turns the first upload
 * into a failure and the second into a success.
 */
package com.renvozo.ibon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.mtxx.global.config.AppSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Print upload from the camera's share screen, against a local print server on the test API host. */
@RunWith(RobolectricTestRunner.class)
public class UploadToServerAcitivityTest {

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private String uploadReply = "{\"code\":1}";

    @Before
    public void startServer() throws Exception {
        // This has to run before the port is read, because getApiUrl depends on the selected
        // environment, and the activity calls that same host.
        AppSettings.setEnvironment(String.valueOf(AppSettings.ENV_TEST));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(AppSettings.getApiUrl("")).getPort()), 0);
        server.createContext("/ibon/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // Responses are chosen by the path's ending, so the exact query string or folder under
            // "/ibon/" does not matter.
            byte[] body = path.endsWith("pincode.json")
                    ? ("{\"code\":0,\"data\":{\"pincode\":\"20240611\",\"deadline\":\""
                    + (System.currentTimeMillis() + 3600000) + "\"}}").getBytes("UTF-8")
                    : path.endsWith("upload.json") ? uploadReply.getBytes("UTF-8") : new byte[]{1, 2, 3};
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Clicks, then sleeps and drains the Robolectric main looper until the button is enabled
     * again, which is how posted UI-thread results get delivered. The loop gives up silently after
     * 30 seconds, and it exits at once if the click never disabled the button.
     */
    private static void clickAndWait(View button) throws Exception {
        assertTrue(button.isShown());
        button.performClick();
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !button.isEnabled(); ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void uploadedPictureShowsItsPickupCode() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "print.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadToServerAcitivity.class)
                .putExtra("imagePath", picture.getPath());
        // setup runs the activity through create, start and resume, so its views are laid out and
        // clickable.
        Activity upload = Robolectric.buildActivity(UploadToServerAcitivity.class, intent).setup().get();
        View confirm = upload.findViewById(R.id.btn_upload_confirm);

        clickAndWait(confirm);
        // With "code":1 in the upload reply, the activity reports the failure through the
        // network-problem toast.
        assertEquals(upload.getString(R.string.seven_eleven_upload_failed_net_problem), ShadowToast.getTextOfLatestToast());
        uploadReply = "{\"code\":0}";
        clickAndWait(confirm);

        // The code fetched for the failed try is still valid, so the second try reuses it.
        assertEquals("[/ibon/pincode.json, /ibon/upload.json, /ibon/upload.json, /ibon/qrcode.png]", requests.toString());
        // The success screen is never launched automatically; the test rebuilds it from the intent
        // the upload activity tried to start.
        Intent next = shadowOf(upload).getNextStartedActivity();
        assertEquals(UploadPictureSuccessActivity.class.getName(), next.getComponent().getClassName());
        Activity success = Robolectric.buildActivity(UploadPictureSuccessActivity.class, next).setup().get();
        String code = "20240611";
        int[] digitViews = {R.id.img_no_0, R.id.img_no_1, R.id.img_no_2, R.id.img_no_3, R.id.img_no_4,
                R.id.img_no_5, R.id.img_no_6, R.id.img_no_7};
        // Each digit slot must show ibon_img_no_0 offset by the digit's value, for example '2'
        // maps to ibon_img_no_0 + 2, so the digit drawables are expected to have consecutive
        // resource ids.
        for (int i = 0; i < code.length(); i++) {
            ImageView digit = success.findViewById(digitViews[i]);
            assertEquals(R.drawable.ibon_img_no_0 + (code.charAt(i) - '0'), shadowOf(digit.getDrawable()).getCreatedFromResId());
        }
        // An eight-digit code fills slots 0 to 7 and leaves the ninth slot hidden.
        assertEquals(View.GONE, success.findViewById(R.id.img_no_8).getVisibility());
        // its Back closes it
        View back = success.findViewById(R.id.upload_success_back_iv);
        // isShown together with a nonzero width shows the back button was actually laid out and
        // visible, not just present in the view tree.
        assertTrue(back.isShown() && back.getWidth() > 0);
        back.performClick();
        assertTrue(success.isFinishing());
    }
}
