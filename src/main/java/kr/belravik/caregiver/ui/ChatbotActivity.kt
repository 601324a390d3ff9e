package kr.belravik.caregiver.ui

import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import kr.belravik.caregiver.Constants
import kr.belravik.caregiver.R
import kr.belravik.caregiver.databinding.ActivityChatbotBinding

class ChatbotActivity: BaseActivity() {

    private lateinit var binding : ActivityChatbotBinding
    /**
     * Guards the reveal: four triggers below can fire, and only the first runs
     * webViewLoadingFinished, once per activity.
     */
    private var finishedOnce = false // <- 한번만 처리

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_chatbot)

        //  1) 로딩 GIF 초기 세팅
        setupLoadingGif()

        // 2) 버튼/액션 연결
        setupActions()

        // 3) 웹뷰 세팅 + 로드 시작
        val url = Constants.AI_CHATBOT_URL + "?userID=" + pref?.userId.orEmpty()
        // When pref or the user id is null, the userID parameter is sent with no value.
        setupWebView(url)

    }


    private fun setupActions() {
        binding.closeImageView.setOnClickListener {
            finish()
            // Applied after finish() so the screen slides down on exit; the back press uses the
            // same transition.
            overridePendingTransition(R.anim.stay, R.anim.sliding_down)
        }
    }

    private fun setupWebView(urlString: String) {
        val webView: WebView = binding.chatbotWebView

        // ---- 핵심 설정 ----
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadsImagesAutomatically = true
            useWideViewPort = true
            loadWithOverviewMode = true
            mediaPlaybackRequiresUserGesture = false  // 미디어 자동재생 풀기
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            // mixed content 호환 모드 (이미지/미디어 등만 허용, 스크립트 차단)
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            cacheMode = WebSettings.LOAD_DEFAULT
        }

        // 쿠키 허용
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, true)
        }

        webView.webChromeClient = WebChromeClient() // 프로그스바/Alert 등 크롬 이벤트
        // ---- 크롬 클라이언트: 진행률로 콘텐츠 렌더 시작 시점 감지 ----
        webView.webChromeClient = object : WebChromeClient() {
            // Reveals once progress reaches 90, before the page has fully finished loading.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // 대다수 페이지에서 90~100으로 올라갈 때 콘텐츠 페인트가 시작됨
                if (!finishedOnce && newProgress >= 90) {
                    finishedOnce = true
                    webViewLoadingFinished()
                }
            }
        }
        // ---- 클라이언트: onPageFinished ----
        webView.webViewClient = object : WebViewClient() {
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                // 문서가 실제로 화면에 보이기 시작한 시점 (가장 빠름)
                if (!finishedOnce) {
                    finishedOnce = true
                    webViewLoadingFinished()
                }
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // 혹시 위 콜백들이 안 오는 케이스 대비 (SPA 등)
                if (!finishedOnce) {
                    finishedOnce = true
                    webViewLoadingFinished()
                }
            }
        }
        // Fallback: 5000 ms after setup the content is revealed even if no WebView callback has
        // arrived, so the loading screen is not kept past that point.
        webView.postDelayed({
            if (!finishedOnce) {
                finishedOnce = true
                webViewLoadingFinished()
            }
        }, 5000)

        // 페이지 로드
        webView.loadUrl(urlString)

    }

    override fun onBackPressed() {
        // Back walks the web history first; the activity closes only when there is no page to go
        // back to.
        if (binding.chatbotWebView.canGoBack()) {
            binding.chatbotWebView.goBack() // ① 웹 히스토리가 있으면 '이전 페이지'
        } else {
            finish()
            overridePendingTransition(R.anim.stay, R.anim.sliding_down)
        }    }

    private fun setupLoadingGif() {
        Glide.with(this)
            .asGif()
            .load(R.drawable.chatbot_loading)
            .into(binding.loadingImageView)
    }
    private fun webViewLoadingFinished() {
        // Starting at alpha 0 keeps the WebView from showing at full opacity before its fade-in.
        // The loading views fade out over 0–250 ms and the WebView fades in over 50–300 ms, so the
        // two overlap.
        binding.chatbotWebView.alpha = 0f
        binding.chatbotWebView.visibility = View.VISIBLE

        // 페이드아웃 모두 마치면 GONE
        binding.loadingImageView.animate()
            .alpha(0f).setDuration(250)
            .withEndAction { binding.loadingImageView.visibility = View.GONE }
            .start()

        binding.loadingMainMsgLabel.animate()
            .alpha(0f).setDuration(250)
            .withEndAction { binding.loadingMainMsgLabel.visibility = View.GONE }
            .start()

        binding.loadingSubMsgLabel.animate()
            .alpha(0f).setDuration(250)
            .withEndAction { binding.loadingSubMsgLabel.visibility = View.GONE }
            .start()

        // 동시에 WebView는 페이드인
        binding.chatbotWebView.animate()
            .alpha(1f)
            .setStartDelay(50) // 살짝 겹치게
            .setDuration(250)
            .start()
    }
}
