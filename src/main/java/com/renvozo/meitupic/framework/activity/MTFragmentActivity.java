package com.renvozo.meitupic.framework.activity;

import com.renvozo.MTActivity;

public abstract class MTFragmentActivity extends MTActivity {
}
