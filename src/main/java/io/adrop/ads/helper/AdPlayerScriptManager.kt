/*
 * Reads a versioned player script bundled in the app's assets.
 */
package io.adrop.ads.helper

import android.content.Context
import java.io.IOException

/**
 * The ad player script of a library version, where the app bundles it as the asset
 * adrop/ad-player@<version>.js; null otherwise, and creatives then load the player themselves.
 */
internal object AdPlayerScriptManager {
    fun getScript(context: Context, version: String): String? = try {
        // The asset is read whole into memory, and use closes the reader even when the read
        // throws.
        context.assets.open("adrop/ad-player@$version.js").bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        // A missing asset throws IOException, which gives null.
        null
    }
}
