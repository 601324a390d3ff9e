/*
 * Binds popup ads' preloaded web views into pages as the pages bind, reports taps on a page's view
 * together with that page's ad, and reports each page's adapter position as it attaches.
 */
package io.adrop.ads.popupAd

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.adrop.ads.R
import io.adrop.ads.webview.AdropWebViewManager

/**
 * One page per ad, showing the ad's preloaded WebView. With more than one ad the positions are
 * endless and map to ads by modulo, so a WebView moves to the page that binds it.
 */
internal class AdropPopupAdAdapter(
    private val ads: List<PopupAd>,
    private val onClick: (PopupAd) -> Unit,
    private val onVisible: (Int) -> Unit,
) : RecyclerView.Adapter<AdropPopupAdAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ViewGroup = view.findViewById(R.id.adrop_popup_ad_item_container)
    }

    /**
     * For example, 3 ads give Int.MAX_VALUE positions, and position 7 shows ads[1] (7 % 3). One ad
     * gives one page, and no ads give no pages.
     */
    override fun getItemCount(): Int = if (ads.size > 1) Int.MAX_VALUE else ads.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adrop_popup_ad_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ad = ads[position % ads.size]
        // Clears whatever view the recycled holder held before, so pages never show two ads.
        holder.container.removeAllViews()
        // An ad with no web view held under its id leaves the page empty.
        AdropWebViewManager.getWebView(ad.id)?.let { webView ->
            (webView.parent as? ViewGroup)?.removeView(webView)
            // The view was first detached from its previous page, because a view can have only one
            // parent; that page is left empty.
            holder.container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            webView.setOnClickListener { onClick(ad) }
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        // Reports the raw adapter position, which can be past ads.size, or NO_POSITION (-1) when
        // the holder is not bound.
        onVisible(holder.bindingAdapterPosition)
    }
}
