/*
 * Reads the battery charge as a whole percentage from the sticky battery-changed broadcast, or
 * returns -1 when that broadcast is unavailable.
 */
package kr.belravik.caregiver.utils.device

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * class: BatteryHelper
 * description: 디바이스 배터리 helper 모음
 */
object BatteryHelper {

    /**
     * 디바이스 배터리 잔량 구하는 함수
     *
     * @param context 컨텍스트
     */
    fun batteryPercent(context: Context): Int {
        // A null receiver registers nothing and only returns the last sticky broadcast, or null if
        // there is none.
        val batteryStatus: Intent? =
            context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        if (batteryStatus != null) {
            val level: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // For example, level 45 on scale 50 gives 4500 / 50.0 = 90.0, which is truncated to
            // 90.
            val batteryPct: Float = ((level * 100) / scale.toFloat())
            return batteryPct.toInt()
        } else return -1
    }
}
