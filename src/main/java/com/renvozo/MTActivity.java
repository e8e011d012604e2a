/*
 * Base activity that logs onCreate and onResume under the "PATH" tag, initialises the toast helper
 * with the application context, and reports pause and resume to MobclickAgent for session
 * statistics.
 */
package com.renvozo;

import android.os.Bundle;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.context.PermissionCompatActivity;
import com.umeng.analytics.MobclickAgent;

/**********************************************************************/
// 实现Act的一些基础信息的统计
/**********************************************************************/
public abstract class MTActivity extends PermissionCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.log("PATH", this.getLocalClassName() + "->onCreate");
        //初始化Toast
        ToastUtil.init(getApplicationContext());

    }

    @Override
    protected void onPause() {
        // Reported before super.onPause, and onResume is reported after super.onResume, so the
        // tracked interval lies inside the activity's own resumed period.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.log("PATH", this.getLocalClassName() + "->onResume");
        MobclickAgent.onResume(this);
    }

}
