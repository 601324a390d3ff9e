/*
 * Forwards WebView alert, confirm, window open/close and file-chooser events to one registered
 * ChromeClientCallback, and grants geolocation itself. Until registerCallback is called, forwarded
 * events are dropped but still reported as handled.
 */
package kr.belravik.caregiver.utils.webview;

import android.net.Uri;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ChromeClient extends WebChromeClient {

    /**
     * Set by registerCallback; a later call replaces the earlier one, and passing null stops
     * forwarding.
     */
    private ChromeClientCallback callback;

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        if (this.callback != null) this.callback.onJsAlert(message, result);
        // Returning true suppresses WebView's own alert, so the callback must confirm or cancel
        // result for the page to continue.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

        if (this.callback != null) this.callback.onJsConfirm(message, result);
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        if (this.callback != null) this.callback.onCreateWindow(view, resultMsg);
        // True tells WebView a new window is coming, which the callback is expected to deliver
        // through resultMsg.
        return true;
    }
    @Override
    public void onCloseWindow(WebView window) {

        super.onCloseWindow( window );
        if (this.callback != null) this.callback.onCloseWindow(window);
    }

    public boolean onShowFileChooser( WebView p_WV, ValueCallback< Uri[] > p_Callback, FileChooserParams p_Params ) {

        if (this.callback != null) this.callback.onShowFileChooser(p_WV, p_Callback, p_Params);
        // True claims ownership of p_Callback, which must later receive the chosen Uris or null.
        return true;
    }

    // 위치 권한 요청은 항상 허용 (저장하지 않음)
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);

        callback.invoke(origin, true, false);
    }

    public void registerCallback(ChromeClientCallback callback) {

        this.callback = callback;
    }
}
