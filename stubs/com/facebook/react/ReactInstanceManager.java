// Stand-in for React Native (its native libraries do not load under Robolectric and the JS bundle is
// not part of the project): no JavaScript runs. The manager follows the host activity's lifecycle,
// creates its React context (on the main looper, once a root view starts an application) with the
// native modules and view managers of the packages it was given, and hands back presses to the
// default handler, as React Native does when JavaScript has no back handler.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Application application;
    private final String bundleAssetName;
    private final String jsMainModulePath;
    private final List<ReactPackage> packages;
    private final boolean useDeveloperSupport;
    private LifecycleState lifecycleState;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backHandler;
    private final List<ReactRootView> rootViews = new ArrayList<>();
    private boolean contextRequested;
    private ReactApplicationContext currentContext;
    private List<ViewManager<?, ?>> viewManagers = Collections.emptyList();

    ReactInstanceManager(Application application, String bundleAssetName, String jsMainModulePath,
                         List<ReactPackage> packages, boolean useDeveloperSupport,
                         LifecycleState initialLifecycleState) {
        this.application = application;
        this.bundleAssetName = bundleAssetName;
        this.jsMainModulePath = jsMainModulePath;
        this.packages = packages;
        this.useDeveloperSupport = useDeveloperSupport;
        this.lifecycleState = initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public ReactContext getCurrentReactContext() {
        return currentContext;
    }

    /** The view managers created from the packages; empty until the context exists. */
    public List<ViewManager<?, ?>> getViewManagers() {
        return Collections.unmodifiableList(viewManagers);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        currentActivity = activity;
        backHandler = defaultBackButtonImpl;
        lifecycleState = LifecycleState.RESUMED;
        if (currentContext != null) {
            currentContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        if (activity != currentActivity) {
            return;
        }
        lifecycleState = LifecycleState.BEFORE_RESUME;
        if (currentContext != null) {
            currentContext.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity != currentActivity) {
            return;
        }
        lifecycleState = LifecycleState.BEFORE_CREATE;
        currentActivity = null;
        backHandler = null;
        if (currentContext != null) {
            currentContext.onHostDestroy();
        }
    }

    public void onBackPressed() {
        if (currentContext == null) {
            invokeDefaultOnBackPressed();
        } else {
            // The press would go to JavaScript, which has no handler and hands it back later.
            mainHandler.post(this::invokeDefaultOnBackPressed);
        }
    }

    public void showDevOptionsDialog() {
        // Developer options exist only with developer support; the app turns it off and the
        // stand-in has no developer tools, so there is nothing to show.
    }

    void attachRootView(ReactRootView rootView) {
        if (!rootViews.contains(rootView)) {
            rootViews.add(rootView);
        }
        if (!contextRequested) {
            contextRequested = true;
            mainHandler.post(this::createContext);
        }
    }

    private void invokeDefaultOnBackPressed() {
        if (backHandler != null) {
            backHandler.invokeDefaultOnBackPressed();
        }
    }

    private void createContext() {
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        List<ViewManager<?, ?>> managers = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(context));
            managers.addAll(reactPackage.createViewManagers(context));
        }
        context.setNativeModules(modules);
        viewManagers = managers;
        currentContext = context;
        if (lifecycleState == LifecycleState.RESUMED && currentActivity != null) {
            context.onHostResume(currentActivity);
        }
    }
}
