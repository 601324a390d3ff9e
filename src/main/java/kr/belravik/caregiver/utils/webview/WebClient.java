package kr.belravik.caregiver.utils.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import kr.belravik.caregiver.R;

public class WebClient extends WebViewClient {

    /**
     * Used both to start external activities and to build the AlertDialog, so it needs to be an
     * Activity context that can show a dialog.
     */
    private Context mCtx;
    private WebClientCallback callback;

    public WebClient(Context mCtx) {

        this.mCtx = mCtx;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 마켓 링크는 외부 앱으로 연다
        if (url.startsWith("market://")) {

            Intent l_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mCtx.startActivity(l_intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }
        if (callback != null) {
            // The callback receives WebViewClient's default answer and may replace it;
            // WebClientCallback's default returns it unchanged.
            return callback.shouldOverrideUrlLoading(url, super.shouldOverrideUrlLoading(view, url));
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        super.onPageStarted(view, url, favicon);
        if (callback != null) callback.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);
        if (this.callback != null) this.callback.onPageFinished();
    }

    @Override
    public void onReceivedSslError(final WebView p_WV, final SslErrorHandler p_Handler, SslError p_SslError) {

        final AlertDialog.Builder l_Builder = new AlertDialog.Builder(this.mCtx);

        l_Builder.setTitle(this.mCtx.getString(R.string.noti_title));
        // The dialog cannot be dismissed without a tap, and both buttons call cancel, so the page
        // load is refused whichever one is chosen.
        l_Builder.setMessage(this.mCtx.getString(R.string.notification_error_ssl_cert_invalid)).setCancelable(false).setPositiveButton(this.mCtx.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                        p_Handler.cancel();
                    }
                }).setNegativeButton(this.mCtx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                p_Handler.cancel();
            }
        });

        final AlertDialog l_Alert = l_Builder.create();
        l_Alert.show();
    }

    public void registerCallback(WebClientCallback callback) {

        this.callback = callback;
    }
}
