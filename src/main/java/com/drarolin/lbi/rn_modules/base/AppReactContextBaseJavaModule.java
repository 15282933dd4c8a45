package com.drarolin.lbi.rn_modules.base;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Base of the app's native modules: the name JavaScript reaches a module by is set by the module.
 */
public abstract class AppReactContextBaseJavaModule extends ReactContextBaseJavaModule {

    private String name;

    public AppReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
