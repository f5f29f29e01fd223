// Stand-in for the runtime-permission helper's permission groups (cn.ezandroid.ezpermission).
package cn.ezandroid.ezpermission;

import android.Manifest;

public class Permission {

    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
