/*
 * Exercises AppSettings' static configuration. The server environment stored in the app_settings
 * preferences picks the API base URL, the language type follows the configured locale, and a
 * comma-separated code string enables only the codes it lists.
 */
package com.renvozo.mtxx.global.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void environmentDefaultsToReleaseAndRoundTripsThroughPreferences() {
        // Robolectric starts each test with empty preferences, so an unset environment must behave
        // as release.
        assertFalse(AppSettings.isTestEnv());
        assertEquals("https://api.example/tool/material/center.json", AppSettings.getApiUrl("tool/material/center.json"));
        assertEquals(1, AppSettings.getCacheExpiredMinutes());

        // The value is stored as given under the environment key; "1" selects the local test
        // server and "2" the pre-release host.
        AppSettings.setEnvironment("1");
        assertEquals("1", BaseApplication.getApplication()
                .getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("environment", null));
        assertTrue(AppSettings.isTestEnvironment());
        assertEquals("http://localhost:18080/tool/material/detail.json", AppSettings.getApiUrl("tool/material/detail.json"));

        AppSettings.setEnvironment("2");
        assertEquals(2, AppSettings.getServerEnvironment());
        assertEquals("https://preapi.example/x", AppSettings.getApiUrl("x"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void languageTypeFollowsTheLocale() {
        assertEquals(2, AppSettings.getInstance().getLanguage(BaseApplication.getApplication(), true));
    }

    @Test
    public void codesEnteredInTheDebugPanelEnableThoseCodesOnly() {
        // Codes are split on commas, and spaces are allowed; 3 fails although it is a prefix of
        // 34, so each code is matched whole.
        AppSettings.setCode("12, 34");
        assertTrue(AppSettings.isCodeEnabled(34));
        assertFalse(AppSettings.isCodeEnabled(3));
    }
}
