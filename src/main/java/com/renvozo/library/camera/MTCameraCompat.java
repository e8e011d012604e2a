/*
 * Builds a permission-settings address from a fixed base, the app name, and the program's name and
 * version name. It appends "#" and the version code only when that code is nonzero.
 */
package com.renvozo.library.camera;

import android.support.annotation.Keep;

@Keep
public class MTCameraCompat {
    /**
     * 获取权限设置 url。
     */
    public static String getPermissionGuideUrl(String appName, MTCamera.SecurityProgram program) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.vendor.example/");
        sb.append(appName);
        sb.append("/setting/");
        sb.append(program.getName());
        sb.append("/");
        sb.append(program.getVersionName());
        if (program.getVersionCode() != 0) {
            sb.append("#").append(program.getVersionCode());
        }
        return sb.toString();
    }
}
