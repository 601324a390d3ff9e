/*
 * Answers whether the device's Bluetooth adapter is switched on.
 */
package kr.belravik.caregiver.utils.device

import android.bluetooth.BluetoothManager
import android.content.Context

/**
 * class: BluetoothHelper
 * description: 디바이스 블루투스 helper 모음
 */
object BluetoothHelper {

    /**
     * 블루투스 사용 여부 확인
     *
     * @param context 컨텍스트
     *
     * @return boolean, 블루투스 어댑터가 없으면 false
     */
    fun isEnabled(context: Context): Boolean {
        // A missing BluetoothManager or adapter yields null, and the comparison with true turns
        // that null into false.
        return context.getSystemService(BluetoothManager::class.java)?.adapter?.isEnabled == true
    }
}
