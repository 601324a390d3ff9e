package io.adrop.ads.rewardedAd

import androidx.media3.ui.PlayerView
import io.adrop.ads.AdropInternal
import java.util.WeakHashMap

object PlayerReleaser {

    val playerViews = WeakHashMap<String, PlayerView>()

    // Releases the player on the SDK's executor rather than the calling thread
    fun scheduleRelease(txId: String) {
        AdropInternal.getInstance().executor.execute {
            releasePlayer(txId)
        }
    }

    fun getPlayerView(txId: String): PlayerView? = playerViews[txId]

    fun releasePlayer(txId: String) {
        // The entry is removed before release, so a repeated call for the same txId finds nothing
        // and does nothing.
        playerViews.remove(txId)?.player?.release()
    }
}
