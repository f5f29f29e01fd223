/*
 * Application class that installs MultiDex as soon as the base context is attached and keeps
 * itself in a static field.
 */
package evnorio.glitchphotovideoeffect;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class Daksh_EZApplication extends Application {

    public static Daksh_EZApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // Assigned in attachBaseContext, so it is set before onCreate runs.
        instance  = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


}
