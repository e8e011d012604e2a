/*
 * Reads an XML resource that lists security programs and keeps the entries that match this device
 * and its installed packages. findPrograms walks the parser to the SecurityPrograms root element.
 * It hands each SecurityProgram element to parseSecurityProgram through an AttributeSet bound to
 * the same parser, so attributes are read from whatever element the parser is on. Each matching
 * entry becomes an MTCamera.SecurityProgram carrying an Intent that either launches the program or
 * opens an application details settings screen.
 */
package com.renvozo.library.camera.security;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.XmlRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.renvozo.library.camera.CameraResources;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.util.CameraLog;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析并匹配的可能的安全卫士数据
 *
 */
public class SecurityProgramsFinder {
    /**
     * Holds the application context obtained in the constructor, not the context that was passed
     * in.
     */
    private Context context;

    public SecurityProgramsFinder(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null when the brand or manufacturer does not match, or when a package name is given
     * but no installed package has it.
     */
    @Nullable
    private MTCamera.SecurityProgram parseSecurityProgram(@NonNull AttributeSet attrs) {
        MTCamera.SecurityProgram program = null;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, CameraResources.Styleable.MTCameraSecurityProgram);
        String displayName = typedArray.getString(CameraResources.Styleable.MTCameraSecurityProgram_name);
        String pkgName = typedArray.getString(CameraResources.Styleable.MTCameraSecurityProgram_packageName);
        String brand = typedArray.getString(CameraResources.Styleable.MTCameraSecurityProgram_brand);
        String manufacturer = typedArray.getString(CameraResources.Styleable.MTCameraSecurityProgram_manufacturer);
        String type = typedArray.getString(CameraResources.Styleable.MTCameraSecurityProgram_type);
        String value = typedArray.getString(CameraResources.Styleable.MTCameraSecurityProgram_value);

        // Empty brand and manufacturer attributes impose no condition, while set ones must match
        // case-insensitively; for example, brand "samsung" matches a Build.BRAND of "Samsung".
        boolean matched = true;
        if (!TextUtils.isEmpty(brand)) {
            matched = Build.BRAND.equalsIgnoreCase(brand);
        }
        if (!TextUtils.isEmpty(manufacturer)) {
            matched &= Build.MANUFACTURER.equalsIgnoreCase(manufacturer);
        }

        // The installed package list is fetched once per element and scanned until the first
        // package with exactly that name.
        if (!TextUtils.isEmpty(pkgName)) {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            for (PackageInfo packageInfo : packages) {
                if (pkgName.equals(packageInfo.packageName) && matched) {
                    // A missing name attribute falls back to the installed app's label.
                    if (TextUtils.isEmpty(displayName)) {
                        displayName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    }

                    int version = packageInfo.versionCode;
                    String versionName = packageInfo.versionName;
                    Intent intent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                    // Without a launch intent, the fallback opens the application details settings
                    // screen for the package named by context.getPackageName().
                    if (intent == null) {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                    }
                    program = new MTCamera.SecurityProgram(displayName, intent, version, versionName, pkgName, brand,
                        manufacturer, type, value);
                    break;
                }
            }
        } else if (matched) {
            program = new MTCamera.SecurityProgram(
                displayName,
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + context.getPackageName())),
                0,
                null,
                pkgName,
                brand,
                manufacturer,
                type,
                value);
        }

        // Recycled only after every attribute has been read and the program built.
        typedArray.recycle();

        return program;
    }

    /**
     * Returns null when the root element is not SecurityPrograms or when parsing throws; otherwise
     * it returns a list, which is empty if nothing matched.
     */
    @Nullable
    public List<MTCamera.SecurityProgram> findPrograms(@XmlRes int xmlRes) {
        try {
            XmlResourceParser parser = context.getResources().getXml(xmlRes);
            AttributeSet attrs = Xml.asAttributeSet(parser);

            int type;
            // Skip ahead to the root element
            while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            }
            // If the document has no start tag, getName gives null and equals on the literal
            // yields false, so that case also returns null.
            if (!"SecurityPrograms".equals(parser.getName())) {
                return null;
            }

            List<MTCamera.SecurityProgram> programs = new ArrayList<>();
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // SecurityProgram elements are matched at any depth below the root; all other tags
                // and text events are skipped.
                if (type == XmlPullParser.START_TAG
                    && parser.getName().equals("SecurityProgram")) {
                    MTCamera.SecurityProgram program = parseSecurityProgram(attrs);
                    if (program != null) {
                        programs.add(program);
                    }
                }
            }

            return programs;
        } catch (Exception e) {
            e.printStackTrace();
            CameraLog.error("SecurityProgramsFinder", "Failed to find doubtful security guards: " + e.getMessage());
        }

        return null;
    }
}
