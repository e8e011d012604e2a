package com.renvozo.business.ads.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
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

    /** A phone link has no query part: its app is named and opened instead of the link throwing. */
    @Test
    public void opaqueLinkNamesAndOpensItsApp() {
        Application app = RuntimeEnvironment.getApplication();
        Uri phone = Uri.parse("tel:10086");
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Dial";
        dialer.nonLocalizedLabel = "Phone";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, phone), dialer);

        assertEquals("Phone", LaunchUtils.getJumpAppNameByUri(app, phone));
        LaunchUtils.jumpByUri(app, phone);
        assertEquals(phone, shadowOf(app).getNextStartedActivity().getData());
    }
}
