/*
 * Exposes device facts as Lazy values, each computed on its first read and reused after that. The
 * context-backed values read AdropInternal's context, so they need the SDK's application set
 * before their first read.
 */
package io.adrop.ads.helper

import android.os.Build
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.adrop.ads.AdropInternal
import java.util.Locale
import java.util.TimeZone

/**
 * Device facts sent with each request, each read once. adId blocks, so it is read off the main
 * thread only; without Play services it is null.
 */
internal object Device {
    private val context get() = AdropInternal.getInstance().context

    val deviceId: Lazy<String> = lazy {
        // This is ANDROID_ID, or an empty string when the resolver returns null.
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
    val platform: Lazy<String> = lazy { "android" }
    val locale: Lazy<Locale> = lazy { Locale.getDefault() }
    val timeZone: Lazy<String> = lazy { TimeZone.getDefault().id }
    /**
     * Null Build fields become empty strings.
     */
    val deviceModel: Lazy<String> = lazy { Build.MODEL ?: "" }
    val osVersion: Lazy<String> = lazy { Build.VERSION.RELEASE ?: "" }
    val appVersion: Lazy<String> = lazy {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
    /**
     * The size is read once, so a later rotation or resize does not change the stored pixel sizes.
     */
    val screenWidth: Lazy<Int> = lazy { context.resources.displayMetrics.widthPixels }
    val screenHeight: Lazy<Int> = lazy { context.resources.displayMetrics.heightPixels }
    val adId: Lazy<String?> = lazy {
        try {
            // getAdvertisingIdInfo blocks and throws when called on the main thread. Any
            // exception, including missing Play services, gives null, and that null is cached like
            // any other value.
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (e: Exception) {
            null
        }
    }
}
