/*
 * Boots the app from its manifest through Robolectric and checks the application class. It checks
 * that the launcher intent resolves to Splash, then builds Splash from that intent and expects it
 * to stay open with its content shown.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarolin.lbi.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void bootsFromTheManifestAndOpensTheLauncherScreen() {
        AppRun.reset();
        assertTrue(AppRun.app() instanceof MyApplication);
        Intent launch = AppRun.app().getPackageManager().getLaunchIntentForPackage(AppRun.app().getPackageName());
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start, resume and visible, so isShown sees an
        // attached, laid-out view.
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();

        assertFalse(splash.isFinishing());
        assertTrue(splash.findViewById(R.id.content).isShown());
    }
}
