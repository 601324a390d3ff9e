/*
 * Maps a key to a pair of the key and its customData value; JSONObject.get throws if the key is
 * absent.
 */
package kr.belravik.caregiver.ui

import org.json.JSONObject

internal class WebViewBridgeBranchEventPairs(
    private val customData: JSONObject,
) : (String) -> Pair<String, Any?> {
    override fun invoke(key: String): Pair<String, Any?> = key to customData.get(key)
}
