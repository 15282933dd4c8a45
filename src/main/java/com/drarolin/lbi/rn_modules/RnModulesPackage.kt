/*
 * Registers the native navigation module and the book loading view manager with React Native. Each
 * call builds new instances bound to the given context, one module and one view manager.
 */
package com.drarolin.lbi.rn_modules

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.drarolin.lbi.rn_modules.views.RCTBookLoadingView

class RnModulesPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf<NativeModule>(NativeNavigateModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(RCTBookLoadingView())
    }

}
