package com.renvozo.mtcommunity.accounts.login;

import android.app.Activity;

/**
 * The community's account profile screen, opened after a new account signs in. The community
 * module is not part of this app, so the screen is not declared and starting it fails.
 */
public class AccountsInfoActivity extends Activity {
}
