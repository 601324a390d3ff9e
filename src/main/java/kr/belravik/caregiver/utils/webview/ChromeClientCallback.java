/*
 * Receives the events that ChromeClient forwards; every hook is empty, so a subclass overrides
 * only the ones it needs.
 */
package kr.belravik.caregiver.utils.webview;

import android.net.Uri;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public abstract class ChromeClientCallback {

    /**
     * An override should resolve result, because ChromeClient has already told WebView the dialog
     * is handled.
     */
    public void onJsAlert(String message, JsResult result) {

    }

    public void onJsConfirm(String message, JsResult result) {

    }

    public void onCreateWindow(WebView window, Message resultMsg) {

    }

    public void onCloseWindow(WebView window) {

    }

    public void onShowFileChooser(WebView p_WV, ValueCallback<Uri[]> p_Callback, WebChromeClient.FileChooserParams p_Params) {

    }

}
