/*
 * Registers the BookLoading animation as a React Native view under the name that getName returns.
 * Each instance is started before it is returned, so the animation is already running when it is
 * mounted. The field keeps only the most recently created instance.
 */
package com.drarolin.lbi.rn_modules.views

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.victor.loading.book.BookLoading

class RCTBookLoadingView : SimpleViewManager<BookLoading>() {
    lateinit var bookLoadingLayout: BookLoading
    override fun getName() = "RCTBookLoadingView"

    override fun createViewInstance(reactContext: ThemedReactContext?): BookLoading {
        bookLoadingLayout = BookLoading(reactContext)

        bookLoadingLayout.start()

        return bookLoadingLayout
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
    }
}
