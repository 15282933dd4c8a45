package com.drarolin.lbi;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the app launched in its host against the backend stand-in. Boots MyApplication and
 * the launcher activity from the manifest, sends the connectivity broadcast the system sends on
 * start, and prints and saves each screen it reaches (mvn -q test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + AppRun.reset().baseUrl());
        Intent launch = AppRun.app().getPackageManager().getLaunchIntentForPackage(AppRun.app().getPackageName());
        for (Intent next = launch; next != null; next = AppRun.nextStarted()) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(cls, next).setup().get();
            AppRun.connectivityChanged();
            AppRun.show(screen);
            AppRun.advance(1500);
        }
    }
}
