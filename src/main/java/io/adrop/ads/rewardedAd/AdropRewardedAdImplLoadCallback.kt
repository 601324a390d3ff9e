/*
 * Finishes a rewarded ad request. It clears the owner's requesting flag and stops if the owner's
 * check rejects the request ad. Otherwise it builds a paused video player for the ad URL and
 * stores it in PlayerReleaser's shared map under txId. Last, it either stores the request ad as
 * the owner's current ad and sends VALID, or clears it and sends INVALID with the error code.
 */
package io.adrop.ads.rewardedAd

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.ui.PlayerView
import io.adrop.adrop_ads.graphql.RequestAdQuery
import io.adrop.ads.model.AdUnitFormat
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode

internal class AdropRewardedAdImplLoadCallback(
    private val txId: String,
    private val context: Context,
    private val requestAd: RequestAdQuery.RequestAd?,
    private val owner: AdropRewardedAdImpl,
    private val url: String
) : Function1<AdropErrorCode?, Unit> {
    override fun invoke(errorCode: AdropErrorCode?) {
        owner.isRequesting = false
        // When the owner's check fails, nothing else happens here: no player is built and no
        // metric is sent.
        if (!owner.validateRequestAd(requestAd)) return

        PlayerReleaser.playerViews.let {
            // At most one player is built per txId, and an empty txId or url skips this step. If
            // Uri.parse throws, only the player step is dropped, and the validity check below
            // still runs.
            if (it[txId] == null && txId.isNotEmpty() && url.isNotEmpty()) {
                val videoUri = try {
                    Uri.parse(url)
                } catch (e: Exception) {
                    return@let
                }

                val player = ExoPlayer.Builder(context).build()
                // A URL containing .m3u8 is played through an HLS media source fetched over HTTP.
                // Any other URL is set as a plain media item.
                if (url.contains(".m3u8")) {
                    val mediaDataSourceFactory = DefaultHttpDataSource.Factory()
                    val mediaSource = HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(videoUri))
                    player.setMediaSource(mediaSource)
                } else {
                    val mediaItem = MediaItem.Builder().setUri(videoUri).build()
                    player.setMediaItem(mediaItem)
                }
                player.prepare()
                // prepare starts loading the media, while playWhenReady false keeps it from
                // playing.
                player.playWhenReady = false

                val videoView = PlayerView(context)
                videoView.player = player
                videoView.useController = false

                it[txId] = videoView
            }
        }

        // The ad is rejected if its id is null or empty, or if an error code arrived. It is also
        // rejected if its format differs from the ordinal of the current ad unit's format, which
        // counts as REWARDED when unknown.
        if (requestAd?.id.isNullOrEmpty() || (requestAd?.format ?: AdUnitFormat.NULL) != (owner.currentAd()?.adUnit?.format
                ?: AdUnitFormat.REWARDED).ordinal || errorCode != null
        ) {
            owner.currentRequestAd = null
            owner.sendMetric(
                AdropMetricCode.INVALID, errorCode
            )
            return
        }
        owner.currentRequestAd = requestAd
        owner.sendMetric(
            AdropMetricCode.VALID, null
        )
    }
}
