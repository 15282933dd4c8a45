// Stand-in for FastSave (no registry here serves it): a SharedPreferences store; the app only initialises it.
package com.appizona.yehiahd.fastsave;

import android.content.Context;
import android.content.SharedPreferences;

public class FastSave {
    private static volatile SharedPreferences preferences;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        preferences = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
