package com.renvozo.libmtsns.framwork.platform;

import android.app.Activity;

/**
 * Base of the activities that receive results from platform apps.
 */
public class SnsBaseActivity extends Activity {
}
