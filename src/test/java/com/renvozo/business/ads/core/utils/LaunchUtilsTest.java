package com.renvozo.business.ads.core.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchUtilsTest {

    /** Versions are compared as numbers: an installed 10.0 meets a link asking for 9.0, while 11.0 is above it. */
    @Test
    public void linkVersionIsComparedNumerically() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.target";
        installed.versionName = "10.0";
        shadowOf(app.getPackageManager()).installPackage(installed);
        String link = "mtec://openapp?is_appversion_control=1&appname=com.example.target&appversion=";

        assertTrue(LaunchUtils.isVersionCodeAvailable(app, Uri.parse(link + "9.0")));
        assertFalse(LaunchUtils.isVersionCodeAvailable(app, Uri.parse(link + "11.0")));
    }

    /** A link that names only the app, with no version, is met by the installed app. */
    @Test
    public void linkWithoutVersionIsMetByTheInstalledApp() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.target";
        installed.versionName = "10.0";
        shadowOf(app.getPackageManager()).installPackage(installed);

        assertTrue(LaunchUtils.isVersionCodeAvailable(app, Uri.parse("mtec://openapp?appname=com.example.target")));
    }
}
