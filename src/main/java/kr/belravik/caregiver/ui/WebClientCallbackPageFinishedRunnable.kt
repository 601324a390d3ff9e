/*
 * Polls every 300 ms on the activity's handler until the WebView reports ready, then switches page
 * screens.
 */
package kr.belravik.caregiver.ui

class WebClientCallbackPageFinishedRunnable(
  private val activity: MainActivity,
) : Runnable {
  override fun run() {
    if (activity.isWebViewDisplayReady()) {
      activity.switchWebPageScreens()
    } else {
      activity.handler.postDelayed(this, 300L)
    }
  }
}
