// Stand-in for SoLoader, part of the React Native stand-in: the served SoLoader's init fails under
// Robolectric, and the stand-in engine loads no native libraries, so init only records the context.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    private static Context context;

    public static void init(Context context, boolean nativeExopackage) {
        SoLoader.context = context.getApplicationContext();
    }
}
