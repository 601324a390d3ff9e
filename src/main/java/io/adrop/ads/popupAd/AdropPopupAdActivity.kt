/*
 * Shows one or more ad creatives from the launching intent as a full-screen popup: either a sheet
 * that slides up from the bottom or a centred card that fades in, with a horizontally snapping
 * pager that can scroll endlessly. Every event goes to the intent's ResultReceiver with result
 * code 1004 and an action number in the bundle. Two timers share the UI state: one auto-scrolls
 * every 3 s, and one reports an impression 500 ms after a page settles. Both are cancelled on
 * pause. contentShown turns true only when the entrance animation ends, and dismiss() waits for it
 * before running the exit animation, which leads to finishPopup().
 */
package io.adrop.ads.popupAd

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.adrop.ads.R
import io.adrop.ads.helper.ViewUtils
import io.adrop.ads.model.AdUnitFormat
import io.adrop.ads.storage.AdropPreferences
import io.adrop.ads.webview.AdropWebViewManager
import java.util.Timer
import java.util.TimerTask

/**
 * Pages, timers and close flags live in mutable fields filled by initViews(), so lifecycle
 * callbacks rely on onCreate having built the views first.
 */
internal class AdropPopupAdActivity : AppCompatActivity() {

    companion object {
        const val defaultFlags =
            Activity.OVERRIDE_TRANSITION_OPEN
    }

    /**
     * Any exception while building the views reports action 4004 and ends the activity, so the
     * caller still receives a result.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            initViews()
        } catch (e: Exception) {
            sendResult(4004)
            super.finish()
            dismiss()
        }
    }

    /**
     * Back does not finish at once; it goes through dismiss(), which ignores it until the entrance
     * animation has ended and while an exit is already running.
     */
    override fun onBackPressed() {
        dismiss()
    }

    /**
     * The lateinit views are assigned in initViews(); firstVisiblePosition catches the exception
     * thrown if recyclerView was never set.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var countView: ViewGroup
    private lateinit var contentView: LinearLayout
    private lateinit var closeButton: ImageView
    private lateinit var snooze: AdropPopupAdSnooze

    /**
     * A java.util.Timer runs its own thread, so each timer is cancelled and replaced rather than
     * reused; only the newest one of each kind is kept.
     */
    private var autoScrollTimer: Timer? = null
    private var impressionTimer: Timer? = null
    private var unitId: String? = null
    /**
     * Page order for the adapter; pager positions are reduced modulo its size to pick an entry.
     */
    private var popupAds: ArrayList<PopupAd> = arrayListOf()
    /**
     * Chooses bottom-sheet layout and slide animations when true, centred card and fade when
     * false.
     */
    private var bottomSheet: Boolean = true
    private var contentShown = false
    /**
     * Set once by dismiss() and never cleared, so the exit animation and finishPopup() run at most
     * once.
     */
    private var closing = false
    /**
     * Creative size in the creative's own units, used for the aspect ratio and, in the centred
     * card, multiplied by density; non-positive values fall back to defaults in initViews().
     */
    private var creativeWidth = 0.0
    private var creativeHeight = 0.0

    /**
     * The adapter's click callback reports action 4001 together with the clicked ad's id.
     */
    private val adapterClickAction: (PopupAd) -> Unit = {
        sendClickResult(it.id)
    }
    private val adapterVisibleAction: (Int) -> Unit = {
        scheduleImpression(it)
    }
    /**
     * Both exit animations end in finishPopup(); the slide one is used for the bottom sheet and
     * the fade one for the card.
     */
    private val closeSlideAction: () -> Unit = {
        finishPopup()
    }
    private val closeFadeAction: () -> Unit = {
        finishPopup()
    }
    /**
     * The result 4008 is sent right away, before the exit animation started by dismiss() has
     * ended.
     */
    private val snoozeCloseAction: () -> Unit = {
        dismiss()
        sendResult(4008)
    }
    private val snoozeHideAction: () -> Unit = {
        recordHideForToday()
    }
    /**
     * Runs on the UI thread every 3 s and is skipped once the activity is finishing or destroyed,
     * or when there is one ad. It moves one page past the first completely visible item: for
     * example, from 1073741820 it scrolls to 1073741821.
     */
    private val autoScrollTask: () -> Unit = {
        if (!isFinishing && !isDestroyed && popupAds.size > 1) {
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
            val firstVisibleItemPosition =
                layoutManager?.findFirstCompletelyVisibleItemPosition() ?: -1
            val nextPosition = firstVisibleItemPosition + 1
            recyclerView.smoothScrollToPosition(nextPosition)
        }
    }
    /**
     * Only the end of the slide-up animation matters: it marks the content shown, which unlocks
     * dismiss() and starts the first impression timer.
     */
    private val bottomSheetAnimationListener: Animation.AnimationListener =
        object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                markContentShown()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        }
    /**
     * Runs on the UI thread, posted by the timer 500 ms after scheduling. If the visible page
     * changed meanwhile, it re-arms for the new page; otherwise it reports the impression (4000)
     * for that ad once and clears the timer.
     */
    private val impressionTimerTask: (Int) -> Unit = { delayPosition ->
        if (firstVisiblePosition != delayPosition) {
            scheduleImpression(firstVisiblePosition)
        } else {
            // Pager positions sit near Int.MAX_VALUE / 2, so the modulo maps the page back to its
            // entry in popupAds.
            resultReceiver?.send(1004, bundleOf("Adrop_popup_Ad_Action" to 4000,
                "popup_ad_tx_id" to popupAds[delayPosition % popupAds.size].id))
            impressionTimer?.cancel()
            impressionTimer = null
        }
    }
    private val pageTouchListener =
        object : RecyclerView.OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                return
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                return
            }

            // A touch stops auto-scroll and lifting the finger restarts it, as a plain tap scrolls
            // nothing. Returning false leaves the gesture to the RecyclerView; the scroll listener
            // also restarts auto-scroll when it settles or goes idle.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        stopAutoScroll()
                    }
                    MotionEvent.ACTION_UP -> startAutoScroll()
                }

                return false
            }
        }
    /**
     * The counter and timers follow the pager's state. When it settles or goes idle, it shows the
     * 1-based page, restarts auto-scroll and re-arms the impression for the raw position. For
     * example, with 4 ads, position 1073741825 gives 1 and shows "2". Dragging stops auto-scroll.
     */
    private val pageScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                val newFirstVisiblePosition = layoutManager?.findFirstVisibleItemPosition() ?: -1

                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE,
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        // -1 means there is no laid-out item; returning here keeps it out of the
                        // modulo and the impression timer.
                        if (newFirstVisiblePosition < 0) return

                        val finalPosition = newFirstVisiblePosition % popupAds.size
                        findViewById<TextView>(R.id.adrop_popup_ad_current).text =
                            (finalPosition + 1).toString()

                        startAutoScroll()
                        scheduleImpression(newFirstVisiblePosition)
                    }

                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        stopAutoScroll()
                    }
                }
            }
        }
    /**
     * Read from the intent in initViews(); while it is null, every result is dropped through the
     * safe calls.
     */
    private var resultReceiver: ResultReceiver? = null
    /**
     * A tap on the dimmed background closes the popup only when the first ad's options enable it,
     * and then reports 4007.
     */
    private val dimClickAction: () -> Unit = {
        if (popupOptions?.useDimTapToClose == true) {
            dismiss()
            sendResult(4007)
        }
    }

    /**
     * The steps depend on each other: popupOptions reads the first ad, so popupAds must be filled
     * before any option is checked, and creativeWidth/creativeHeight must be set before the layout
     * code below uses them.
     */
    private fun initViews() {
        setContentView(R.layout.activity_adrop_popup_ad)

        try {
            // 세로 고정
            // A failure to lock the orientation is ignored, so the popup still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (e: java.lang.Exception) {
        }

        contentView = findViewById(R.id.adrop_popup_ad_content_wrapper)
        countView = findViewById(R.id.adrop_popup_ad_count)
        closeButton = findViewById(R.id.adrop_popup_ad_close)
        snooze = AdropPopupAdSnooze(
            this,
            snoozeCloseAction,
            snoozeHideAction
        )

        // API 33 and later use the typed getParcelableExtra; older versions use the deprecated
        // untyped call.
        resultReceiver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("popup_ad_result_receiver", ResultReceiver::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("popup_ad_result_receiver")
        }
        this.popupAds = when {
            Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU ->
                intent.getParcelableArrayListExtra(
                    "popup_ad_creatives",
                    PopupAd::class.java
                ) ?: arrayListOf()

            else -> @Suppress("DEPRECATION") intent.getParcelableArrayListExtra(
                "popup_ad_creatives"
            ) ?: arrayListOf()
        }
        this.unitId = intent.getStringExtra("popup_ad_unit_id")
        // An empty list reports 4004 and finishes; the return keeps first() and the modulo
        // arithmetic from running on no ads.
        if (popupAds.isEmpty()) {
            sendResult(4004)
            finish()
            return
        }
        val firstAd = popupAds.first()
        // The popup type from the options wins; the first ad's format is used only when the
        // options or their type are missing.
        val popupType = popupOptions?.type
        bottomSheet = if (popupOptions != null && popupType != null) {
            popupType == PopupType.POPUP_BOTTOM
        } else {
            firstAd.format == AdUnitFormat.POPUP_BOTTOM
        }
        // Missing sizes fall back to 360 wide, and 240 tall for the sheet or 360 for the card. For
        // example, a 0×0 sheet creative becomes 360×240, so the sheet height is two thirds of its
        // width.
        creativeWidth = firstAd.width
            .takeIf { it > 0.0 }
            ?: 360.0
        creativeHeight = firstAd.height
            .takeIf { it > 0.0 }
            ?: if (bottomSheet) 240.0 else 360.0

        val adapter =
            AdropPopupAdAdapter(popupAds, adapterClickAction, adapterVisibleAction)

        // The pager is a horizontal, non-reversed list; the existing comment below explains the
        // starting index. With 4 ads, 1073741823 − 3 = 1073741820, a multiple of 4, so the first
        // page shown is ad 0.
        recyclerView = findViewById<RecyclerView>(R.id.adrop_popup_ads).apply {
            layoutManager = LinearLayoutManager(
                this@AdropPopupAdActivity,
                RecyclerView.HORIZONTAL,
                false
            )
            this.adapter = adapter
            setHasFixedSize(true)
            // start in the middle of the range so the pager can scroll endlessly both ways
            val centerIndex = Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2 % popupAds.size)
            scrollToPosition(centerIndex)
            addOnScrollListener(pageScrollListener)
            addOnItemTouchListener(pageTouchListener)
        }

        // Snapping makes each scroll stop on a whole page, so the first visible position names the
        // current ad.
        PagerSnapHelper().attachToRecyclerView(recyclerView)

        // The bottom sheet is at most 420 dp wide, is capped at the screen width, and sits at the
        // bottom centre. Its slide-up animation ends in markContentShown().
        if (bottomSheet) {
            val animation =
                AnimationUtils.loadAnimation(this, R.anim.adrop_popup_ad_slide_up).apply {
                    interpolator = PathInterpolator(0.6f, 0f, 0.35f, 1f)
                    setAnimationListener(bottomSheetAnimationListener)
                }
            val screenWidth = resources.displayMetrics.widthPixels
            val sheetWidth = (420 * resources.displayMetrics.density).toInt()
                .coerceAtMost(screenWidth)
            contentView.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                width = sheetWidth
            }
            contentView.startAnimation(animation)
            findViewById<LinearLayout>(R.id.adrop_popup_ad_content).apply {
                background = ContextCompat.getDrawable(
                    this@AdropPopupAdActivity,
                    R.drawable.adrop_popup_ad_top_radius
                )
                val radius = 16 * resources.displayMetrics.density
                ViewUtils.roundTop(this, radius)
            }

            // The pager's parent is resized rather than the pager, so the layout must give the
            // RecyclerView a parent View.
            val adContainer = recyclerView.parent as View
            // The height keeps the creative's aspect ratio. For example, at density 3 on a 1080 px
            // screen, the width is capped at 1080, and a 360×240 creative gives 1080 × 240 / 360 =
            // 720 px.
            val sheetHeight = (sheetWidth * creativeHeight / creativeWidth).toInt()
            adContainer.layoutParams.height = sheetHeight
        } else {
            showCenterPopup()
        }
        applyInsideCloseButton()
        setupBackgroundClick()

        // The dim opacity is a percentage turned into an alpha from 0 to 255. The default of 80
        // gives 204, 50 gives 127 after integer division, and 150 is clamped from 382 to 255.
        if (popupOptions != null) {
            val dimStrength = (popupOptions?.backgroundDimOpacity ?: 80)
                .times(255)
                .div(100)
                .coerceIn(0, 255)
            val dimColor = Color.argb(dimStrength, 0, 0, 0)
            window.setBackgroundDrawable(ColorDrawable(dimColor))
        }

        // INVISIBLE keeps the space of the hide-for-today control; the INSIDE_TOP_RIGHT branch
        // below sets VISIBLE or GONE again.
        if (popupOptions != null && popupOptions?.useHideForToday != true) {
            snooze.setHideForTodayVisibility(View.INVISIBLE)
        }

        // The close position picks which container holds the snooze bar. On a bottom sheet,
        // OUTSIDE_BOTTOM uses the top container, since the sheet already touches the bottom edge.
        when (popupOptions?.closeButtonPosition) {
            PopupCloseButtonPosition.OUTSIDE_TOP -> {
                findViewById<FrameLayout>(R.id.adrop_popup_ad_outer_top_snooze).addView(snooze)
                snooze.bind()
            }

            PopupCloseButtonPosition.OUTSIDE_BOTTOM -> {
                if (bottomSheet) {
                    findViewById<FrameLayout>(R.id.adrop_popup_ad_outer_top_snooze).addView(snooze)
                } else {
                    findViewById<FrameLayout>(R.id.adrop_popup_ad_outer_bottom_snooze).addView(snooze)
                }
                snooze.bind()
            }

            PopupCloseButtonPosition.INSIDE_TOP_RIGHT -> {
                findViewById<FrameLayout>(R.id.adrop_popup_ad_outer_top_snooze).addView(snooze)
                // Here the snooze bar's own close is hidden, because applyInsideCloseButton()
                // shows the separate close icon inside the card.
                snooze.setCloseVisibility(View.GONE)
                snooze.setHideForTodayVisibility(
                    if (popupOptions?.useHideForToday == true) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                )
                snooze.bind()
            }

            PopupCloseButtonPosition.DEFAULT, null -> {
                findViewById<FrameLayout>(R.id.adrop_popup_ad_inner_snooze).addView(snooze)
            }
        }

        // Colours come from intent extras and default to 0 when the extra is absent.
        snooze.setCloseTextColor(intent.getIntExtra("popup_ad_close_color", 0))
        snooze.setHideForTodayTextColor(
            intent.getIntExtra(
                "popup_ad_hide_for_today_color",
                0
            )
        )
        // The snooze bar gets a background colour only in the two inner placements.
        if (popupOptions?.closeButtonPosition == PopupCloseButtonPosition.DEFAULT ||
            popupOptions?.closeButtonPosition == PopupCloseButtonPosition.INSIDE_TOP_RIGHT
        ) {
            snooze.setSnoozeBg(intent.getIntExtra("popup_ad_bg_color", 0))
        }

        // count 조절
        countView.visibility = when {
            popupAds.size > 1 -> View.VISIBLE
            else -> View.GONE
        }
        findViewById<TextView>(R.id.adrop_popup_ad_size).text = popupAds.size.toString()
        findViewById<TextView>(R.id.adrop_popup_ad_current).text = 1.toString()

        // Action 4003 is sent as soon as the views are built, before the entrance animation ends.
        sendResult(4003)

        // consume taps on the content so they don't reach the background listener
        contentView.setOnClickListener { }

        AdropPopupActivityManager.register(this)
        // Content draws under the system bars, and the root's bottom padding follows the
        // system-bar inset, so the sheet stays above the navigation bar.
        setupEdgeToEdge()
    }

    /**
     * Builds the centred card. Its width comes from the rule below, it starts 40 dp low and
     * transparent, and it rises and fades in over 300 ms before markContentShown() runs.
     */
    private fun showCenterPopup() {
        val horizontalMargin = (16 * resources.displayMetrics.density).toInt()
        findViewById<RelativeLayout>(R.id.adrop_popup_ad_container)
            .setPadding(horizontalMargin, 0, horizontalMargin, 0)
        val availableWidth = resources.displayMetrics.widthPixels - horizontalMargin * 2
        val minPopupWidth = 240f
        val popupWidth =
            maxOf(
                creativeWidth.toFloat() * resources.displayMetrics.density,
                minPopupWidth
            ).toInt()
        // The creative width (at least 240 px) may widen the card past 420 dp, but the available
        // width caps it. For example, at density 2 on 720 px, a 360-wide creative yields 656.
        val cardWidth = (420 * resources.displayMetrics.density).toInt()
            .coerceAtLeast(popupWidth)
            .coerceAtMost(availableWidth)
        val translationDistance = 40 * resources.displayMetrics.density
        contentView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
            width = cardWidth
        }
        contentView.apply {
            alpha = 0f
            translationY = translationDistance
        }
        contentView.animate()
            .translationYBy(-translationDistance)
            .alpha(1f)
            .setDuration(300L)
            .setInterpolator(PathInterpolator(0.76f, 0f, 0.24f, 1f))
            .withEndAction {
                markContentShown()
            }
            .start()
        findViewById<LinearLayout>(R.id.adrop_popup_ad_content).apply {
            background = ContextCompat.getDrawable(
                this@AdropPopupAdActivity,
                R.drawable.adrop_popup_ad_radius
            )
            val radius = 16 * resources.displayMetrics.density
            ViewUtils.roundAll(this, radius)
        }
        val adContainer = recyclerView.parent as View
        // The height keeps the creative's ratio; in the example above, a 360×360 creative on a 656
        // px card gives 656 px.
        val popupHeight = (cardWidth * creativeHeight / creativeWidth).toInt()
        adContainer.layoutParams.height = popupHeight
    }

    /**
     * Position 0 is not the pager's real position, which is near the centre index, so the
     * impression task sees a mismatch and re-arms for the actual page; the first impression lands
     * about 1 s after the content appears.
     */
    private fun markContentShown() {
        contentShown = true
        scheduleImpression(0)
    }

    /**
     * Cancelling first guarantees a single running timer. The first tick comes after 3 s and then
     * every 3 s, posted to the UI thread because TimerTask runs on the timer's thread.
     */
    private fun startAutoScroll() {
        if (popupAds.size <= 1) return
        stopAutoScroll()
        autoScrollTimer = Timer().also { timer ->
            timer.schedule(
                object : TimerTask() {
                    override fun run() {
                        runOnUiThread { autoScrollTask() }
                    }
                },
                3_000,
                3_000
            )
        }
    }

    private fun stopAutoScroll() {
        autoScrollTimer?.cancel()
        autoScrollTimer = null
    }

    /**
     * Both timers stop while paused, so no auto-scroll or impression fires off screen; onResume
     * starts them again.
     */
    override fun onPause() {
        stopAutoScroll()
        impressionTimer?.cancel()
        impressionTimer = null
        super.onPause()
    }

    /**
     * Finishes whatever activity AdropPopupActivityManager.activityRef still holds, then clears
     * the reference.
     */
    override fun onDestroy() {
        super.onDestroy()

        AdropPopupActivityManager.activityRef?.get()?.finish()
        AdropPopupActivityManager.activityRef = null
    }

    /**
     * External finish() calls still get the exit animation. When dismiss() runs, finishPopup()
     * later sends 4002; before the content is shown, dismiss() returns and only the plain finish
     * happens.
     */
    override fun finish() {
        super.finish()
        dismiss()
    }

    /**
     * The position is reduced before scheduling. If no item is visible, -1 % n stays -1 in Kotlin,
     * and scheduleImpression ignores it.
     */
    override fun onResume() {
        super.onResume()
        startAutoScroll()
        scheduleImpression(firstVisiblePosition % popupAds.size)
    }

    /**
     * Options come from the first ad only; when it is null, the option-driven setup steps are
     * skipped or use their defaults.
     */
    private val popupOptions: PopupOptions?
        get() = popupAds.firstOrNull()?.options

    /**
     * Carries only the action number, with no ad id, under result code 1004.
     */
    private fun sendResult(action: Int) {
        val extras = bundleOf(
            "Adrop_popup_Ad_Action" to action
        )
        resultReceiver?.send(
            1004,
            extras
        )
    }

    /**
     * Only for INSIDE_TOP_RIGHT: it shows the inner close icon and gives the count badge 8 dp of
     * top and end margin so the two do not collide. A tap dismisses, and the only result is the
     * later 4002.
     */
    private fun applyInsideCloseButton() {
        if (popupOptions == null) return
        if (popupOptions?.closeButtonPosition != PopupCloseButtonPosition.INSIDE_TOP_RIGHT) return
        closeButton.visibility = View.VISIBLE

        val layoutParams = findViewById<LinearLayout>(
            R.id.adrop_popup_ad_count_wrapper
        ).layoutParams as ViewGroup.MarginLayoutParams
        val dp = 8 * resources.displayMetrics.density
        layoutParams.topMargin = dp.toInt()
        layoutParams.marginEnd = layoutParams.topMargin
        findViewById<LinearLayout>(
            R.id.adrop_popup_ad_count_wrapper
        ).layoutParams = layoutParams

        closeButton.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The listener is attached only when options exist, and dimClickAction checks the tap-to-close
     * flag again; the empty click listener on contentView keeps taps on the card from reaching it.
     */
    private fun setupBackgroundClick() {
        if (popupOptions == null) return
        findViewById<RelativeLayout>(R.id.adrop_popup_ad_container).setOnClickListener {
            dimClickAction()
        }
    }

    /**
     * It returns until the entrance has ended, and after the first call. The sheet slides down by
     * its own height over 650 ms; the card fades out over 300 ms. Both then call finishPopup().
     */
    private fun dismiss() {
        if (closing || !contentShown) return
        closing = true
        stopAutoScroll()
        if (bottomSheet) {
            contentView
                .animate()
                .translationYBy(contentView.height.toFloat())
                .setDuration(650L)
                .withEndAction(closeSlideAction)
                .setInterpolator(
                    PathInterpolator(0.76f, 0f, 0.24f, 1f)
                )
                .start()
        } else {
            contentView
                .animate()
                .setDuration(300L)
                .alpha(0f)
                .withEndAction(closeFadeAction)
                .setInterpolator(PathInterpolator(0.76f, 0f, 0.24f, 1f))
                .start()
        }
    }

    /**
     * Calls super.finish() to avoid re-entering the overridden finish(); the following dismiss()
     * returns at once because closing is already true. Each ad's web view is destroyed by its id
     * before the fade-out transition is set.
     */
    private fun finishPopup() {
        sendResult(4002)
        super.finish()
        dismiss()
        popupAds.map { AdropWebViewManager.destroy(it.id) }
        overridePendingTransition(R.anim.adrop_popup_ad_fade_out, R.anim.adrop_popup_ad_fade_out)
    }

    /**
     * Replacing any pending timer means only the page still visible after 500 ms is counted. The
     * video on the current page is resumed at once, not after the delay.
     */
    private fun scheduleImpression(delayPosition: Int) {
        if (delayPosition < 0) return
        impressionTimer?.cancel()
        impressionTimer = null
        impressionTimer = Timer().also { timer ->
            timer.schedule(
                object : TimerTask() {
                    override fun run() {
                        runOnUiThread { impressionTimerTask(delayPosition) }
                    }
                },
                500
            )
        }

        resumeVideo(firstVisiblePosition)
    }

    /**
     * The view holder is null for positions that are not laid out. When a WebView is found, a
     * posted script tells the page it is visible, retrying once after 500 ms if the callback is
     * not defined yet. It rewinds finished videos and plays every video; any exception is only
     * logged.
     */
    private fun resumeVideo(firstVisiblePosition: Int) {
        if (firstVisiblePosition == -1) return
        try {
            val viewHolder =
                recyclerView.findViewHolderForAdapterPosition(firstVisiblePosition)
            if (viewHolder != null) {
                val container: ViewGroup? =
                    viewHolder.itemView
                        .findViewById(R.id.adrop_popup_ad_item_container)
                if (container != null) {
                    val result = findWebView(container)
                    if (result != null) {
                        result.post {
                            evaluateScript(
                                result,
                                """javascript:(function() {
    if (typeof window.adPlayerVisibilityCallback === 'function') {
        window.adPlayerVisibilityCallback(true);
    } else {
        setTimeout(function() {
            if (typeof window.adPlayerVisibilityCallback === 'function') {
                window.adPlayerVisibilityCallback(true);
            }
        }, 500);
    }
    
    var videos = document.querySelectorAll('video');
    videos.forEach(function(video) {
        if (video.ended) {
            video.currentTime = 0
        }
        
        video.play().catch()
    });
})()"""
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("AdropPopupAdActivity", "Error restarting video", e)
        }
    }

    /**
     * A depth-first search that returns the first WebView met in child order, or null.
     */
    private fun findWebView(container: View): WebView? {
        if (container is WebView) {
            return container
        }
        if (container is ViewGroup) {
            for (i in 0 until container.childCount) {
                val view = container.getChildAt(i)
                val result = findWebView(view)
                if (result != null) {
                    return result
                }
            }
        }
        return null
    }

    /**
     * Counts partly visible items, unlike autoScrollTask, which uses completely visible ones. It
     * gives -1 when the pager is missing or has no items.
     */
    private val firstVisiblePosition: Int
        get() = try {
            (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        } catch (e: Exception) {
            -1
        }

    private fun evaluateScript(
        webView: WebView,
        script: String
    ) {
        // The null callback discards the script's return value.
        webView.evaluateJavascript(
            script,
            null
        )
    }

    private fun sendClickResult(adId: String) {
        val extras = bundleOf(
            "Adrop_popup_Ad_Action" to 4001,
            "popup_ad_tx_id" to adId
        )
        resultReceiver?.send(
            1004,
            extras
        )
    }

    private fun setupEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val root = findViewById<RelativeLayout>(R.id.adrop_popup_ad_container)
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(0, 0, 0, systemBars.bottom)
            insets
        }
    }

    /**
     * Runs from the snooze bar's hide action. When both hide flags are set, it stores the time
     * under a key made of the unit id and the current ad's campaign id, then reports 4006 with the
     * campaign id and ad id. Otherwise it stores the time under the unit id alone and reports 4005
     * only when a page is visible.
     */
    private fun recordHideForToday() {
        if (popupOptions?.useHideForToday == true && popupOptions?.useHideThisAdForToday == true) {
            val activePosition = firstVisiblePosition
            // With no visible page there is no ad to attribute, so nothing is stored and the popup
            // only closes.
            if (activePosition < 0) {
                dismiss()
                return
            }
            val ad = popupAds[activePosition % popupAds.size]
            val campaignId = ad.cpId
            val campaignIdKey = "${unitId}_$campaignId"
            AdropPreferences(this)
                .putLong(
                    "adrop_popup_ad_never_show_campaign_again_today" + campaignIdKey,
                    System.currentTimeMillis()
                )
            val extras = bundleOf(
                "Adrop_popup_Ad_Action" to 4006,
                "popup_ad_campaign_id" to campaignId,
                "popup_ad_tx_id" to popupAds[activePosition % popupAds.size].id
            )
            resultReceiver?.send(
                1004,
                extras
            )
            dismiss()
            return
        }
        // A local copy lets the null check smart-cast the mutable field.
        val unitId = unitId
        if (unitId != null) {
            AdropPreferences(this)
                .putLong(
                    "adrop_popup_ad_never_show_again_today" + unitId,
                    System.currentTimeMillis()
                )
            val activePosition = firstVisiblePosition
            if (activePosition >= 0) {
                val extras = bundleOf(
                    "Adrop_popup_Ad_Action" to 4005,
                    "popup_ad_tx_id" to popupAds[activePosition % popupAds.size].id
                )
                resultReceiver?.send(
                    1004,
                    extras
                )
            }
        }
        // The unit-level path always ends in dismiss(), even when unitId is null and nothing was
        // stored.
        dismiss()
    }
}
