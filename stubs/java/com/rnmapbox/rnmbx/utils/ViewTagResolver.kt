// Stand-in for the React Native map library's ViewTagResolver: on the UI thread, finds the view of a
// React tag and hands it to fn when it is of the asked type; otherwise the promise is rejected.
package com.rnmapbox.rnmbx.utils

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.UIManagerModule

class ViewTagResolver(val context: ReactApplicationContext) {
    inline fun <reified V> withViewResolved(viewTag: Int, reject: Promise, crossinline fn: (V) -> Unit) {
        UiThreadUtil.runOnUiThread {
            val view = try {
                context.getNativeModule(UIManagerModule::class.java)?.resolveView(viewTag)
            } catch (e: IllegalArgumentException) {
                null
            }
            if (view is V) {
                fn(view)
            } else {
                reject.reject(IllegalStateException("Cannot resolve view $viewTag as ${V::class.java.simpleName}"))
            }
        }
    }
}
