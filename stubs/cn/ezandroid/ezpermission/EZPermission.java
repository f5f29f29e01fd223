// Stand-in for the runtime-permission helper (cn.ezandroid.ezpermission): gathers permission
// groups and asks, through the activity, for those not yet granted.
package cn.ezandroid.ezpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class EZPermission {

    private static final int REQUEST_CODE = 1;

    private final List<String> permissions = new ArrayList<>();

    public static EZPermission permissions(String[]... groups) {
        EZPermission request = new EZPermission();
        for (String[] group : groups) {
            for (String permission : group) {
                request.permissions.add(permission);
            }
        }
        return request;
    }

    /** The listener is not called back; the callers pass none. */
    public void apply(Context context, Object listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty() && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
