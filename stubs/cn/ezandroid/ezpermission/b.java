// Stand-in for the runtime-permission helper's permission groups (cn.ezandroid.ezpermission).
package cn.ezandroid.ezpermission;

import android.Manifest;

public class b {

    public static final String[] b_3 = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] i = {Manifest.permission.CAMERA};
    public static final String[] e = {Manifest.permission.RECORD_AUDIO};
}
