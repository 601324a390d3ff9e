/*
 * Wraps android.util.Log, using the given class's simple name as the tag.
 */
package io.adrop.ads.logger

import android.util.Log

class SimpleLogger(cls: Class<*>) {
    private val tag = cls.simpleName

    fun warn(message: String) {
        Log.w(tag, message)
    }

    fun e(message: String) {
        Log.e(tag, message)
    }
}
