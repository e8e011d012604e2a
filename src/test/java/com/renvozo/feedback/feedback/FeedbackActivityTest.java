/*
 * Drives the feedback screens from the home button against a FeedbackServer bound to the test API
 * port, which stores each request as a numbered file in a temporary folder. The polling helpers
 * differ. received waits for a stored request, awaitChat and waitFor spin the main looper, and
 * answered waits until the shared OkHttp client of BaseRequest is idle. RequestThrottle keeps a
 * static last-tap time, so pauseBetweenTaps resets it before each tap and after each test. The
 * first test sends text and a picture and then reopens. The others cover an album pick with a bare
 * content uri, and one failed submit followed by a resend.
 */
package com.renvozo.feedback.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategoryTest.find;
import static com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategoryTest.layout;
import static com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategoryTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvozo.feedback.bean.Chat;
import com.renvozo.feedback.feedback.util.ChatUploader;
import com.renvozo.feedback.server.FeedbackServer;
import com.renvozo.feedback.util.RequestThrottle;
import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.pushagent.getui.api.BaseRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/** Sending feedback from the home screen, text and a picture, to the local feedback service; the page opened again. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FeedbackServer server;

    @Before
    public void startServer() throws Exception {
        // The test environment is set first so getApiUrl returns the local address whose port the
        // server binds.
        AppSettings.setEnvironment(String.valueOf(AppSettings.ENV_TEST));
        server = new FeedbackServer(URI.create(AppSettings.getApiUrl("")).getPort(), folder.newFolder("server"));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // lastCallTime is static, so it is reset here too; otherwise the next test's first tap
        // could be dropped.
        pauseBetweenTaps();
    }

    /** The screens drop a tap within 300 ms (wall clock, process-wide) of the last one: a person pauses between taps. */
    private static void pauseBetweenTaps() throws Exception {
        Field last = RequestThrottle.class.getDeclaredField("lastCallTime");
        last.setAccessible(true);
        // Zero puts the last call far in the past, so the next tap is never within 300 ms of it.
        last.setLong(null, 0L);
    }

    /** The server keeps request n as a file named n_<last path segment>. */
    private String received(String name) throws Exception {
        // 1000 rounds of idle plus 10 ms sleep give about 10 seconds. Idling first lets
        // main-thread work that starts the request run.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The _name suffix matches any request number. With several matches, listFiles order
            // decides which file is read.
            File[] files = new File(folder.getRoot(), "server").listFiles((dir, n) -> n.endsWith("_" + name));
            if (files.length > 0) {
                return new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name + " request");
    }

    /** The plain feedback page. */
    private static FeedbackListFragment page(FeedbackActivity feedback) {
        for (Fragment fragment : feedback.getSupportFragmentManager().getFragments()) {
            // isMeiYin is what separates this page from another FeedbackListFragment the activity
            // may hold.
            if (fragment instanceof FeedbackListFragment && !((FeedbackListFragment) fragment).isMeiYin()) {
                return (FeedbackListFragment) fragment;
            }
        }
        throw new AssertionError("no feedback page");
    }

    /** Runs the main looper until a chat with the content, or a picture chat, is shown; fails after 10 s. */
    private static Chat awaitChat(FeedbackListFragment page, String content, boolean picture) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Chat chat : page.chatList) {
                // Picture chats match on hasimg equal to 1 and text chats on exact content.
                // Integer.valueOf(1).equals avoids unboxing a null hasimg.
                if (picture ? Integer.valueOf(1).equals(chat.getHasimg()) : content.equals(chat.getContent())) {
                    return chat;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not shown: " + content);
    }

    /** Runs the main looper (and its frames) until the state is reached; fails after 10 s. */
    private static void waitFor(BooleanSupplier state) throws Exception {
        for (int i = 0; i < 1000 && !state.getAsBoolean(); i++) {
            Thread.sleep(10);
            // idleFor also advances the looper clock by 10 ms per round, so delayed posts such as
            // view updates run, which plain idle would leave queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(state.getAsBoolean());
    }

    /** No request of the feedback service is open and all its answers are handed to the screen. */
    private static void answered() throws Exception {
        OkHttpClient client = ReflectionHelpers.getStaticField(BaseRequest.class, "client");
        // Running and queued calls are counted together. The final idle delivers callbacks the
        // finished calls posted to the main thread.
        waitFor(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture row of the list shows a picture (not its grey placeholder). */
    private static boolean showsPicture(View view) {
        // Only a visible mtfb_img_avatar holding a BitmapDrawable counts; a placeholder of another
        // drawable type does not.
        return find(view, v -> v.getId() == R.id.mtfb_img_avatar && v.isShown()
                && ((ImageView) v).getDrawable() instanceof BitmapDrawable) != null;
    }

    /** A row of the list shows a spinner: a picture being sent. */
    private static boolean showsSending(PullToRefreshBase<?> list) {
        // Laying out the whole root first makes the list create its current row views before they
        // are searched.
        layout(list.getRootView());
        return find(list.getRefreshableView(), v -> v instanceof ProgressBar && v.isShown()) != null;
    }

    @Test
    public void textAndPictureReachTheFeedbackService() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home.findViewById(com.renvozo.mtxx.R.id.home_feedback));
        ActivityController<FeedbackActivity> opened = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        FeedbackActivity feedback = opened.get();

        // the page has shown what the service held before anything is sent
        FeedbackListFragment page = page(feedback);
        PullToRefreshBase<?> list = page.getView().findViewById(R.id.mtfb_lv_contents);
        // Waits for the data request before watching the refresh state, so isRefreshing is not
        // read before loading has begun.
        received("data");
        for (int i = 0; i < 1000 && list.isRefreshing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list must have stopped refreshing before anything is typed, so the sent text is not
        // mixed up with the initial load.
        assertFalse(list.isRefreshing());

        pauseBetweenTaps();
        ((EditText) feedback.findViewById(R.id.feedback_brief_edit)).setText("me@example.org");
        ((EditText) feedback.findViewById(R.id.feedback_content_edit)).setText("The crop tool is slow");
        tap(feedback.findViewById(R.id.feedback_submit));
        String submit = received("submit");
        // The submit body is form-encoded, with spaces as %20 and @ as %40.
        assertTrue(submit, submit.contains("content=The%20crop%20tool%20is%20slow"));
        assertTrue(submit, submit.contains("contact=me%40example.org"));
        // shown once, as sent
        awaitChat(page, "The crop tool is slow", false);
        // Waits for the progress fragment to go away so the checks below see the list after the
        // submit has completed.
        for (int i = 0; i < 1000 && feedback.getSupportFragmentManager().findFragmentByTag("progress") != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Chat> shown = page.chatList;
        // One row with the text, no failed row and no toast together show the send succeeded
        // without a duplicate.
        assertEquals(1, shown.stream().filter(chat -> "The crop tool is slow".equals(chat.getContent())).count());
        assertTrue(shown.stream().noneMatch(chat -> Boolean.TRUE.equals(chat.getChatFail())));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        pauseBetweenTaps();
        tap(feedback.findViewById(R.id.feedback_attach_photo));
        // The attach tap starts FeedbackPictureSelectActivity for a result. That captured request
        // is later answered with the send screen's result.
        ShadowActivity.IntentForResult select = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(FeedbackPictureSelectActivity.class.getName(), select.intent.getComponent().getClassName());

        File photo = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker is skipped and the send screen is built directly with ori_path pointing at a
        // 64x48 JPEG.
        FeedbackPictureSendActivity send = Robolectric.buildActivity(FeedbackPictureSendActivity.class,
                new Intent(feedback, FeedbackPictureSendActivity.class).putExtra("ori_path", photo.getPath())).setup().get();
        // Waits until the send screen's progress fragment is gone before tapping send.
        for (int i = 0; i < 1000 && send.getSupportFragmentManager().findFragmentByTag("CommonProgressDialogFragment") != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        pauseBetweenTaps();
        tap(send.findViewById(R.id.feedback_send_button));
        // Tapping send ends the send screen with RESULT_OK, and its result intent is what the list
        // screen receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

        // the upload held while the row is looked at: a picture still being sent shows a spinner
        Executor uploads = ReflectionHelpers.getStaticField(ChatUploader.class, "executor");
        List<Runnable> held = new ArrayList<>();
        // The static executor is swapped for one that only collects tasks. Once the spinner is
        // checked, the real executor is restored and the collected tasks run on it.
        ReflectionHelpers.setStaticField(ChatUploader.class, "executor", (Executor) held::add);
        // Delivers the send screen's result to the original select request, which adds the picture
        // row.
        shadowOf(feedback).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(send).getResultIntent());
        awaitChat(page, null, true);
        assertTrue(showsSending(list));
        ReflectionHelpers.setStaticField(ChatUploader.class, "executor", uploads);
        held.forEach(uploads::execute);
        // received waits for each request file on its own, so these two checks do not fix the
        // order of upload and gettoken.
        assertTrue(received("upload").length() > 0);
        assertTrue(received("gettoken").contains("softid="));
        // the picture is shown in the list as it uploads; the screen stays on the list
        Chat picture = awaitChat(page, null, true);
        assertEquals(null, feedback.getSupportFragmentManager().findFragmentByTag(PhotoPreviewFragment.TAG));
        // once the service has it, it is marked sent and shows the picture the image host serves
        waitFor(() -> Integer.valueOf(2).equals(picture.getUploadState()) && !Boolean.TRUE.equals(picture.getChatFail()));
        assertTrue(picture.getContent(), picture.getContent().startsWith(AppSettings.getApiUrl("")));
        waitFor(() -> showsPicture(page.getView()));
        assertFalse(showsSending(list));

        // closed and opened again, the page lists each message once
        feedback.onBackPressed();
        // The first activity is taken through pause, stop and destroy so the reopened page belongs
        // to a new activity.
        opened.pause().stop().destroy();
        pauseBetweenTaps();
        tap(home.findViewById(com.renvozo.mtxx.R.id.home_feedback));
        FeedbackListFragment reopened = page(Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get());
        answered();
        // After reopening, each message appears exactly once, whether it was the text or the
        // picture.
        assertEquals(1, reopened.chatList.stream().filter(chat -> "The crop tool is slow".equals(chat.getContent())).count());
        assertEquals(1, reopened.chatList.stream().filter(chat -> picture.getContent().equals(chat.getContent())).count());
        waitFor(() -> showsPicture(reopened.getView()));
    }

    @Test
    public void albumPickWithAPlainContentUriIsReportedNotACrash() throws Exception {
        FeedbackPictureSelectActivity select = Robolectric.buildActivity(FeedbackPictureSelectActivity.class).setup().get();
        String album = select.getString(R.string.feedback_pick_from_album);
        // Taps the dialog row whose text equals the album label.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && album.contentEquals(((TextView) v).getText())));
        ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        // a gallery's own content uri, not a documents one, with no file path behind it
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.gallery/pictures/7")));
        // The unresolvable uri finishes the screen and shows the album label as a toast instead of
        // throwing.
        assertTrue(select.isFinishing());
        assertEquals(album, ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void textAnsweredByABare502IsKeptAndResentOnce() throws Exception {
        // The server fails the first submit only, so the resend below succeeds.
        server.failSubmits = 1;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home.findViewById(com.renvozo.mtxx.R.id.home_feedback));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        FeedbackListFragment page = page(feedback);
        answered();
        pauseBetweenTaps();
        ((EditText) feedback.findViewById(R.id.feedback_brief_edit)).setText("me@example.org");
        ((EditText) feedback.findViewById(R.id.feedback_content_edit)).setText("Filters list is empty after update");
        tap(feedback.findViewById(R.id.feedback_submit));
        answered();
        // the text is kept as a failed row with Resend
        assertTrue(awaitChat(page, "Filters list is empty after update", false).getChatFail());
        assertEquals(feedback.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        View list = page.getView().findViewById(R.id.mtfb_lv_contents);
        // Waits until a resend button is visible in the list. The dialog's positive button then
        // confirms the resend.
        waitFor(() -> find(list, v -> v.getId() == R.id.mtfb_imgbtn_resend && v.isShown()) != null);
        pauseBetweenTaps();
        tap(find(list, v -> v.getId() == R.id.mtfb_imgbtn_resend && v.isShown()));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        answered();
        // the server has it once more, and the row is shown once, as sent
        assertEquals(2, new File(folder.getRoot(), "server").listFiles((dir, n) -> n.endsWith("_submit")).length);
        // The count returning to one with no failed row shows the resent text replaced the failed
        // row rather than adding another.
        waitFor(() -> page.chatList.stream().filter(chat -> "Filters list is empty after update".equals(chat.getContent())).count() == 1);
        assertTrue(page.chatList.stream().noneMatch(chat -> Boolean.TRUE.equals(chat.getChatFail())));
    }
}
