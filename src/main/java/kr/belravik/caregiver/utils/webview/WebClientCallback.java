/*
 * Optional hooks for WebClient's page events; each default does nothing or keeps WebView's
 * decision.
 */
package kr.belravik.caregiver.utils.webview;

public abstract class WebClientCallback {

    public void onPageStarted() {

    }

    public void onPageFinished() {

    }

    public boolean shouldOverrideUrlLoading(String url, boolean result) {

        return result;
    }

}
