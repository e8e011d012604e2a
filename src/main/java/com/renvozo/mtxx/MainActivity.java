package com.renvozo.mtxx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.MTActivity;

/**
 * The home screen: one button for each job that nothing else starts.
 */
public class MainActivity extends MTActivity {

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
    }
}
