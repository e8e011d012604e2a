/*
 * Builds the home screen and wires each button to a launcher in another module. It then starts an
 * update check, loads the promotion icon and handles any link in the starting intent. Links are
 * checked both at creation and in onNewIntent, which startMainActivity's flags route to an
 * existing instance. The update check is asynchronous: its callback posts to the UI thread, where
 * showUpdate lets UpdateHelper process the data and then shows the helper's stored copy.
 */
package com.renvozo.mtxx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.renvozo.account.MemberCenterActivity;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.callback.StateCallback;
import com.renvozo.feedback.feedback.FeedbackActivity;
import com.renvozo.library.uxkit.util.codingUtil.ActivityUtils;
import com.renvozo.meitupic.bridge.MaterialLauncher;
import com.renvozo.meitupic.framework.dialog.listener.PopIconCache;
import com.renvozo.meitupic.framework.dialog.listener.UpdateHelper;
import com.renvozo.meitupic.framework.helper.CameraNavigator;
import com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi;
import com.renvozo.meitupic.framework.promotion.PromotionController;
import com.renvozo.meitupic.framework.web.AbsMainActivity;
import com.renvozo.meitupic.framework.web.router.CommandDispatcher;
import com.renvozo.pushagent.bean.UpdateData;

/**
 * The home screen: one button for each job that nothing else starts. It offers a newer version
 * and the entrance icon pushed for it, and runs the links of the app's own schemes (pushes,
 * browsers) through the web router.
 */
public class MainActivity extends AbsMainActivity {

    /**
     * SINGLE_TOP with CLEAR_TOP removes the screens above an existing home screen and hands the
     * intent to its onNewIntent, so no second home screen is created. With CLEAR_TOP alone, the
     * existing instance would be recreated.
     */
    public static void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public boolean isAutoCloseActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only a fresh launch from the launcher qualifies. A recreation has saved state, and a
        // link or startMainActivity intent lacks the launcher category.
        if (savedInstanceState == null && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            // The app's start: the splash, when the ad server has one, shows over the home screen;
            // with a callback the client leaves this screen open under it.
            StartupAdClient.getInstance().startAdActivity(this, null, new StateCallback() {
                @Override
                public void onEnter() {
                }

                @Override
                public void onExit() {
                }
            });
        }
        findViewById(R.id.home_member_center).setOnClickListener(v -> MemberCenterActivity.startMemberCenterActivity(this));
        findViewById(R.id.home_album_embellish).setOnClickListener(v -> CameraNavigator.openAlbumForResult(this, 0, 1, 10, null));
        findViewById(R.id.home_album_beautify).setOnClickListener(v -> CameraNavigator.openAlbumForResult(this, 0, 2, 12, null));
        findViewById(R.id.home_feedback).setOnClickListener(v -> startActivity(new Intent(this, FeedbackActivity.class)));
        findViewById(R.id.home_camera).setOnClickListener(v -> CameraNavigator.openCameraFromIcon(this));
        // The camera setting screen is reached by action name, limited to this package so only an
        // activity in this app resolves it.
        findViewById(R.id.home_camera_setting).setOnClickListener(v -> startActivity(new Intent("com.renvozo.app.meitucamera.ActivityCameraSetting").setPackage(getPackageName())));
        findViewById(R.id.home_cloud_filter).setOnClickListener(v -> CloudFilterApi.startCloudFilter(this, null));
        findViewById(R.id.home_material_center).setOnClickListener(v -> MaterialLauncher.startMaterialCategory(this, new Intent(), null));
        // The update check, promotion and link handling run on every creation, recreations
        // included; only the splash is limited to fresh launches.
        checkUpdate();
        showPromotion();
        openLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an existing instance go through the same link check as the first
        // one.
        openLink(intent);
    }

    private void openLink(Intent intent) {
        // Only VIEW intents with data count. The launcher's MAIN intent and startMainActivity's
        // explicit intent fall through with nothing dispatched. The whole data string, query
        // included, goes to the router.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            CommandDispatcher.dispatchUrlSimple(this, intent.getDataString());
        }
    }

    private void checkUpdate() {
        UpdateHelper.setCallback(new UpdateHelper.UpdateCallback() {
            @Override
            public void onUpdate(UpdateData updateData) {
                // The fetch is asynchronous, so the dialog work is posted to the UI thread.
                runOnUiThread(() -> showUpdate(updateData));
            }

            // A failed check is ignored: nothing is shown and no retry happens here.
            @Override
            public void onError(int statusCode) {
            }
        });
        // The callback is registered before the fetch starts, so even a quick result reaches it.
        UpdateHelper.getInstance().fetchUpdateAsync();
    }

    /**
     * An update newer than the last one offered, within its time window, is offered once.
     */
    private void showUpdate(UpdateData updateData) {
        // handleUpdateData runs first so that the stored copy read next reflects this result; the
        // dialog shows that copy, not the raw argument.
        UpdateHelper.getInstance().handleUpdateData(this, updateData);
        UpdateData update = UpdateHelper.getInstance().getUpdateData();
        // If the screen is finishing or gone, nothing is shown and the stored update is not
        // cleared.
        if (ActivityUtils.isAlive(this) && UpdateHelper.isValidUpdate(update)) {
            UpdateHelper.showUpdateDialog(this, update, null, true);
            UpdateHelper.getInstance().clear();
        }
    }

    /**
     * The entrance icon pushed for the home page (module 4, as in the operation ads), if any.
     */
    private void showPromotion() {
        // The cached icons are loaded before the controller asks for one.
        PopIconCache.loadIconsFromCache(this);
        PromotionController.PromotionConfig config = new PromotionController.PromotionConfig();
        config.containerId = R.id.home_promotion;
        config.buttonId = R.id.home_promotion_button;
        config.popId = 4;
        config.gravity = Gravity.TOP;
        config.checkInstalled = true;
        config.iconSize = getResources().getDimensionPixelSize(R.dimen.home_promotion_icon_size);
        new PromotionController(this, config, null).loadIcon();
    }
}
