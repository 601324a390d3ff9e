/*
 * Returns the Google Play advertising ID, read through the activity's mCtx.
 */
package kr.belravik.caregiver.ui

import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal suspend fun MainActivity.fetchAdId(): String? =
        AdvertisingIdClient.getAdvertisingIdInfo(mCtx).id
