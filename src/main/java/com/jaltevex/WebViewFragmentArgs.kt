/*
 * Carries the one required navigation argument, url, in a Bundle under the key "url", the same key
 * WebViewFragment reads. toBundle writes it and fromBundle reads it back, throwing
 * IllegalArgumentException rather than building an instance without a url.
 */
package com.jaltevex

import android.os.Bundle
import androidx.navigation.NavArgs

data class WebViewFragmentArgs(
    val url: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("url", this.url)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebViewFragmentArgs {
            bundle.setClassLoader(WebViewFragmentArgs::class.java.classLoader)
            val __url : String?
            if (bundle.containsKey("url")) {
                __url = bundle.getString("url")
                // A key that is present but holds null gets its own message, distinct from the one
                // for a missing key.
                if (__url == null) {
                    throw java.lang.IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw java.lang.IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            }
            return WebViewFragmentArgs(__url)
        }
    }
}
