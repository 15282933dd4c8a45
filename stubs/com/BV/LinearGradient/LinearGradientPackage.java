// Stand-in for react-native-linear-gradient (the React Native engine it plugs into is a stand-in
// here too): supplies the "BVLinearGradient" view manager; its views are plain views, since no
// JavaScript asks for gradients.
package com.BV.LinearGradient;

import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class LinearGradientPackage implements ReactPackage {
    public LinearGradientPackage() {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager<?, ?>> managers = new ArrayList<>();
        managers.add(new SimpleViewManager<View>() {
            @Override
            public String getName() {
                return "BVLinearGradient";
            }

            @Override
            public View createViewInstance(ThemedReactContext context) {
                return new View(context);
            }
        });
        return managers;
    }
}
