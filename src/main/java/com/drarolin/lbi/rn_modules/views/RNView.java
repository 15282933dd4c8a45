package com.drarolin.lbi.rn_modules.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.drarolin.lbi.R;
import com.drarolin.lbi.base.MyApplication;
import com.drarolin.lbi.base.ReactNativeViewsActivity;

/**
 * Custom view for when the react native entry layout is used
 * to allow react native view to be added to any view
 */
public class RNView extends ReactRootView {

    private String jsFileName;

    /**
     * Built without attributes, jsFileName stays null, so initRNView never starts anything for
     * this view.
     */
    public RNView(Context context) {
        super(context);
        initMyView(null);
    }

    public RNView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initMyView(attrs);
    }

    public RNView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMyView(attrs);
    }

    /**
     * pick up any attribute values
     */
    private void initMyView(AttributeSet attrs) {
        if(attrs != null){
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.RNView,
                    0, 0);
            // Index 0 is the first attribute of the RNView styleable. getString gives null when
            // the layout omits it, and initRNView then returns early.
            jsFileName = a.getString(0);
            a.recycle();

            //start
            initRNView();
        }
    }

    /**
     * initialize the mReactInstanceManager that will be used to start the react native app
     */
    public void initRNView(){
        // Without a module name there is nothing to start.
        if(jsFileName == null)return;
        // The new manager is stored on the activity first, because startReactApplication reads it
        // back from there. This keeps both steps on the same instance.
        getActivity().setmReactInstanceManager(ReactInstanceManager.builder()
                .setApplication(getActivity().getApplication())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("rn_src/index")
                .addPackages(((MyApplication)getActivity().getApplication()).getPackages())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build());
        startReactApplication(getActivity().getmReactInstanceManager(), jsFileName, getActivity().getParams());
    }

    /**
     * A method to get the activity this view was attached to, this is done so that the react native app can
     * be started on the activity
     *
     * @return assigned activity
     */
    private ReactNativeViewsActivity getActivity(){
        // Returns null when no Activity wraps the view's context.
        Context context = getContext();

        // Keep looping until a parent Activity is found
        // or we run out of parent contexts (baseContext returns the
        // current Context object if not a ContextWrapper)
        while (context instanceof ContextWrapper){

            // Any Activity found is cast to ReactNativeViewsActivity. Hosting this view in another
            // activity type throws ClassCastException.
            if(context instanceof Activity){

                return (ReactNativeViewsActivity)context;
            }

            context = ((ContextWrapper)context).getBaseContext();
        }

        return null;
    }

}
