package com.renvozo.mtxx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.account.MemberCenterActivity;
import com.renvozo.feedback.feedback.FeedbackActivity;
import com.renvozo.meitupic.bridge.MaterialLauncher;
import com.renvozo.meitupic.framework.helper.CameraNavigator;
import com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi;
import com.renvozo.meitupic.framework.web.AbsMainActivity;

/**
 * The home screen: one button for each job that nothing else starts.
 */
public class MainActivity extends AbsMainActivity {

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
        findViewById(R.id.home_member_center).setOnClickListener(v -> MemberCenterActivity.startMemberCenterActivity(this));
        findViewById(R.id.home_album_embellish).setOnClickListener(v -> CameraNavigator.openAlbumForResult(this, 0, 1, 10, null));
        findViewById(R.id.home_album_beautify).setOnClickListener(v -> CameraNavigator.openAlbumForResult(this, 0, 2, 12, null));
        findViewById(R.id.home_feedback).setOnClickListener(v -> startActivity(new Intent(this, FeedbackActivity.class)));
        findViewById(R.id.home_camera).setOnClickListener(v -> CameraNavigator.openCameraFromIcon(this));
        findViewById(R.id.home_camera_setting).setOnClickListener(v -> startActivity(new Intent("com.renvozo.app.meitucamera.ActivityCameraSetting").setPackage(getPackageName())));
        findViewById(R.id.home_cloud_filter).setOnClickListener(v -> CloudFilterApi.startCloudFilter(this, null));
        findViewById(R.id.home_material_center).setOnClickListener(v -> MaterialLauncher.startMaterialCategory(this, new Intent(), null));
    }
}
