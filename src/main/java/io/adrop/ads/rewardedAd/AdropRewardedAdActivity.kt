/*
 * Full-screen activity that shows a rewarded ad using a web view and a player view, both looked up
 * in shared managers by a transaction id read from the intent extras, placed in one container.
 * Each event goes back to the caller through a ResultReceiver as result code 1003, with an action
 * code in a Bundle. setupPlayer and onResume start playback, take transient audio focus and run a
 * one-second timer that pushes the remaining seconds to the web view. onPause reverses this. When
 * the player reaches STATE_ENDED, the listener marks the ad completed, releases the player and
 * removes its view, and only then does back close the screen.
 */
package io.adrop.ads.rewardedAd

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import io.adrop.ads.AdropInternal
import io.adrop.ads.R
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.webview.AdropWebViewManager
import java.util.Timer
import java.util.TimerTask

internal class AdropRewardedAdActivity : AppCompatActivity() {

    /** activity 컨테이너 */
    private var rewardedContainer : ViewGroup? = null

    /** activity 동작 결과를 전달하는 핸들러 */
    private var resultReceiver : ResultReceiver? = null

    /** ExoPlayer.STATE_ENDED 플래그입니다. 재생 완료 상태 분기에 사용됩니다. */
    private var isCompleted = false

    /**
     * Volume to restore on unmute; filled on mute (only while still 0f) and on a permanent focus
     * loss.
     */
    private var savedVolume = 0f
    private var audioManager: AudioManager? = null
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    /**
     * Built only on API 26+ and only once audioFocusListener exists, and abandonAudioFocus needs
     * this same object to release focus.
     */
    private var audioFocusRequest: AudioFocusRequest? = null

    /** 광고 재생 시간 계산을 위한 타이머 */
    private var remainTimeTimer: Timer? = null

    /** 웹뷰와 플레이어 조회에 사용하는 트랜잭션 아이디 */
    private var transactionId: String = ""

    /** The shared player's listener for this screen; removed at destroy. */
    private val endListener = playerListener(this)

    /** activity 종료 처리 */
    private fun closeAndFinish() {
        // Action 3002 is sent before finish, while resultReceiver is still set, because onDestroy
        // sets it to null.
        val actionBundle = Bundle().apply {
            putInt("adrop_rewarded_action", 3002)
        }
        resultReceiver?.send(1003, actionBundle)

        finish()

        // The web view and player view are freed after finish; the player is handed to
        // PlayerReleaser.scheduleRelease rather than released here.
        AdropWebViewManager.destroy(transactionId)
        PlayerReleaser.scheduleRelease(transactionId)
    }

    override fun onBackPressed() {
        val webView = AdropWebViewManager.getWebView(transactionId)
        val playerView = PlayerReleaser.getPlayerView(transactionId)

        // While the ad is still playing with both views present, back does nothing; it closes only
        // after playback ended or when either view is missing.
        if (isCompleted || webView == null || playerView == null) {
            closeAndFinish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            setUpActivity(savedInstanceState)
        } catch (e: Exception) {
            // Any setup failure reports action 3004 and finishes; if it happened before
            // resultReceiver was read, nothing is sent.
            val actionBundle = Bundle().apply {
                putInt("adrop_rewarded_action", 3004)
            }
            resultReceiver?.send(1003, actionBundle)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this screen's listener from the shared player so it is not called back after
        // destroy.
        PlayerReleaser.getPlayerView(transactionId)?.player?.removeListener(endListener)
        resultReceiver = null
        rewardedContainer?.removeAllViews()
    }

    override fun onPause() {
        abandonAudioFocus()

        // onResume creates a new timer only when this field is null, so it must be cleared here.
        remainTimeTimer?.cancel()
        remainTimeTimer = null

        PlayerReleaser.getPlayerView(this.transactionId)?.player?.pause()

        super.onPause()

        // Written with commit = true so the pause time is stored synchronously for onResume to
        // read.
        getPreferences(Context.MODE_PRIVATE).edit(commit = true) {
            putLong("rewarded_activity_background", System.currentTimeMillis())
        }
    }

    override fun onResume() {
        super.onResume()

        // Shifts the foreground mark by the time spent away, e.g. foreground 1000, background
        // 5000, resume at 9000 stores 9000 - 4000 = 5000, so now minus the mark still gives the
        // 4000 ms shown. With neither key set, the mark becomes the current time.
        val systemTime = System.currentTimeMillis()
        val foregroundTime = getPreferences(Context.MODE_PRIVATE).getLong("rewarded_activity_foreground", 0)
        val backgroundTime = getPreferences(Context.MODE_PRIVATE).getLong("rewarded_activity_background", 0)

        getPreferences(Context.MODE_PRIVATE).edit(commit = true) {
            putLong(
                "rewarded_activity_foreground",
                systemTime - (backgroundTime - foregroundTime)
            )

            remove("rewarded_activity_background")
        }

        val playerView = PlayerReleaser.getPlayerView(transactionId)
        val player = playerView?.player

        // A completed ad gets no audio focus and no timer; seeking to duration keeps any attached
        // player at its end.
        if (isCompleted) {
            player?.seekTo(player.duration)
            player?.play()
        } else {
            requestAudioFocus()
            PlayerReleaser.getPlayerView(transactionId)?.player?.play()

            if (player == null) {
                remainTimeTimer?.cancel()
                remainTimeTimer = null
            } else {
                // The guard stops a second timer from stacking when onResume follows setupPlayer
                // during the same start.
                if (remainTimeTimer == null) {
                    remainTimeTimer = Timer().apply {
                        schedule(remainTimeTask(player = player, rewardedActivity = this@AdropRewardedAdActivity), 0, 1000)
                    }
                }
            }
        }
    }

    private fun setUpActivity(
        savedInstanceState: Bundle?
    ) {
        // Locks orientation to the one current at launch, with portrait for any other value; the
        // end listener unlocks it.
        requestedOrientation = when(resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_adrop_rewarded_ad)

        rewardedContainer = findViewById(R.id.rewarded_container)

        // API 33 and up use the typed getParcelableExtra; older releases fall back to the
        // deprecated untyped form.
        resultReceiver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("rewarded_result_receiver", ResultReceiver::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("rewarded_result_receiver")
        }

        intent.extras?.apply {
            getString("rewarded_unit_id")
            // transactionId keys every later lookup of the web view and player view, and defaults
            // to an empty string when the extra is absent.
            transactionId = getString("rewarded_tx_id") ?: ""

            val webData = getString("rewarded_web_data") ?: ""
            UrlUtils.decode(webData)
        }

        // The player view goes into the container first, so the web view is added after it.
        setupPlayer()

        val webview = AdropWebViewManager.getWebView(transactionId) as AdropRewardedAdWebView?

        webview?.let {
            rewardedContainer?.addView(webview)

            // Each web view callback is posted with runOnUiThread before it reports to the
            // receiver or touches the player.
            webview.setOnClickRequestedListener { url ->
                runOnUiThread {
                    sendOpenUrl(this, url)
                }
            }

            webview.setOnCloseRequestedListener {
                runOnUiThread {
                    closeAndFinish()
                }
            }

            webview.setOnRewardRequestedListener { type, amount ->
                runOnUiThread {
                    sendRewardEarned(this, type, amount)
                }
            }

            webview.setOnMuteRequestedListener { isMute ->
                runOnUiThread {
                    setMuted(isMute)
                }
            }
        }

        // Sent only on a fresh start, so a recreated activity with saved state does not repeat
        // actions 3003 and 3000; the stored timestamps are reset for the new showing.
        if (savedInstanceState == null) {
            val loadedActionBundle = Bundle().apply {
                putInt("adrop_rewarded_action", 3003)
            }
            resultReceiver?.send(1003, loadedActionBundle)

            val shownActionBundle = Bundle().apply {
                putInt("adrop_rewarded_action", 3000)
            }
            resultReceiver?.send(1003, shownActionBundle)

            getPreferences(Context.MODE_PRIVATE).edit(commit = true) {
                remove("rewarded_activity_foreground")
                remove("rewarded_activity_background")
            }
        }
    }

    private fun playerListener(
        rewardedActivity: AdropRewardedAdActivity
    ) = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // On end the listener marks completion so back can close, hides the container, drops
            // audio focus and frees orientation. It then stops and releases the shared player and
            // cancels the countdown, which has nothing left to count.
            if (playbackState == Player.STATE_ENDED) {
                rewardedActivity.isCompleted = true
                rewardedActivity.rewardedContainer?.visibility = View.GONE

                rewardedActivity.abandonAudioFocus()

                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

                PlayerReleaser.getPlayerView(rewardedActivity.transactionId)?.let {
                    it.player?.stop()
                    it.player?.clearMediaItems()
                    it.player?.release()
                    // Clearing the view's player makes later lookups through PlayerReleaser find
                    // no player.
                    it.player = null
                    rewardedActivity.remainTimeTimer?.cancel()
                    rewardedActivity.remainTimeTimer = null

                    rewardedActivity.rewardedContainer?.removeView(it)
                }
            }
        }
    }

    /** 남은 재생 시간을 주기적으로 웹뷰에 전달하는 타이머 작업 */
    private fun remainTimeTask(
        player: Player,
        rewardedActivity: AdropRewardedAdActivity
    ) = object : TimerTask() {
        override fun run() {
            // The timer thread hands its work to the UI thread so the player and web view are read
            // there.
            rewardedActivity.runOnUiThread {
                // Integer division truncates, e.g. duration 30000 and position 12500 give 17500 /
                // 1000 = 17 seconds; a position past the duration is clamped to 0.
                val remainSeconds = ((player.duration - player.currentPosition) / 1000).coerceAtLeast(0)
                (AdropWebViewManager.getWebView(rewardedActivity.transactionId) as? AdropRewardedAdWebView)
                    ?.updateRemainTime(remainSeconds)
            }
        }
    }

    private fun requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

            // With no listener (no player view was found in setupPlayer), no request is built, so
            // on API 26+ no focus is requested.
            audioFocusRequest = audioFocusListener?.let {
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(it)
                    .build()
            }

            audioFocusRequest?.let {
                audioManager?.requestAudioFocus(it)
            }
        } else {
            // Before API 26 focus is requested on the music stream with no change listener, so
            // handleAudioFocusChange is not called.
            @Suppress("DEPRECATION")
            audioManager?.requestAudioFocus(
                null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        }
    }

    private fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                audioManager?.abandonAudioFocusRequest(it)
            }
        } else {
            @Suppress("DEPRECATION")
            audioManager?.abandonAudioFocus(null)
        }
    }

    private fun handleAudioFocusChange(
        playerView: PlayerView,
        activity: AdropRewardedAdActivity,
        focusChange: Int
    ) {
        when (focusChange) {
            // 포커스를 잃었을 때 재생은 유지하고 영상 소리를 줄입니다.
            AudioManager.AUDIOFOCUS_LOSS -> {
                // On a permanent loss playback continues silently, and the prior volume goes to
                // savedVolume for a later unmute; other focus changes are ignored.
                playerView.player?.playWhenReady = true
                activity.savedVolume = playerView.player?.volume ?: 0f
                playerView.player?.volume = 0f
            }
        }
    }

    /** 음소거/음소거 해제 */
    private fun setMuted(isMute: Boolean) {
        // Runs on AdropInternal's executor rather than on the UI thread that posted the mute
        // request.
        AdropInternal.getInstance().executor.execute {
            val playerView = PlayerReleaser.getPlayerView(transactionId)

            if (playerView != null) {
                if (isMute) {
                    // Saves only while savedVolume is 0f, so muting twice keeps the first value,
                    // e.g. volume 1.0 muted twice still unmutes to 1.0.
                    if (savedVolume == 0f) savedVolume = playerView.player?.volume ?: 0f
                    playerView.player?.volume = 0f
                    abandonAudioFocus()
                } else {
                    playerView.player?.volume = savedVolume
                    requestAudioFocus()
                }
            }
        }
    }

    private fun setupPlayer() {
        // Set before the early return, so audioManager exists even when no player view is found.
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        // Without a player view for this transaction there is no listener, no focus listener and
        // no timer.
        val playerView = PlayerReleaser.getPlayerView(transactionId) ?: return

        rewardedContainer?.addView(playerView)
        playerView.player?.addListener(endListener)

        audioFocusListener =
            AudioManager.OnAudioFocusChangeListener {
                handleAudioFocusChange(playerView, this@AdropRewardedAdActivity, it)
            }

        val player = PlayerReleaser.getPlayerView(transactionId)?.player

        if (isCompleted) {
            player?.seekTo(player.duration)
            player?.play()
        } else {
            // Starts playback and the countdown, whose first tick runs at once (delay 0) and then
            // every 1000 ms.
            requestAudioFocus()
            PlayerReleaser.getPlayerView(transactionId)?.player?.play()

            if (player == null) {
                remainTimeTimer?.cancel()
                remainTimeTimer = null
            } else {
                if (remainTimeTimer == null) {
                    remainTimeTimer = Timer().apply {
                        schedule(remainTimeTask(player = player,  rewardedActivity = this@AdropRewardedAdActivity), 0, 1000)
                    }
                }
            }
        }
    }

    companion object {
        /** 기본 preference 모드 */
        private const val DEFAULT_PREFERENCE_MODE = Context.MODE_PRIVATE

        /**
         * Action 3001 passes the clicked url on to the receiver, and the activity does not open it
         * itself.
         */
        private fun sendOpenUrl(activity: AdropRewardedAdActivity, clickUrl: String?) {
            val actionBundle = Bundle().apply {
                putInt("adrop_rewarded_action", 3001)
                putString("adrop_rewarded_open_url", clickUrl)
            }
            activity.resultReceiver?.send(1003, actionBundle)
        }

        private fun sendRewardEarned(
            activity: AdropRewardedAdActivity,
            earnType: Int,
            earnAmount: Int
        ) {
            // Action 3005 forwards the reward type and amount from the web view.
            val actionBundle = Bundle().apply {
                putInt("adrop_rewarded_action", 3005)
                putInt("adrop_rewarded_earn_type", earnType)
                putInt("adrop_rewarded_earn_amount", earnAmount)
            }
            activity.resultReceiver?.send(1003, actionBundle)
        }
    }
}
