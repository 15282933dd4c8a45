// Stand-in for React Native (its native libraries do not load under Robolectric and the JS bundle is
// not part of the project): the React context over the application context.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
