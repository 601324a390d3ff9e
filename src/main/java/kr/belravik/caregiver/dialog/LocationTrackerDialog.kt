/*
 * Shows one tracking record as a bottom sheet: the report time, the battery value, GPS on or off
 * and whether a BLE signal was seen. The record is read back from the fragment arguments each time
 * the view is filled, so a sheet that Android rebuilds shows the same values.
 */
package kr.belravik.caregiver.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.text.SimpleDateFormat
import java.util.Locale

import kr.belravik.caregiver.R
import kr.belravik.caregiver.vo.AccompanyVO

class LocationTrackerDialog() : BottomSheetDialogFragment() {

    // The record rides in the arguments, so the sheet Android recreates shows it again.
    constructor(vo: AccompanyVO) : this() {
        arguments = Bundle().apply { putSerializable("vo", vo) }
    }

    /**
     * Each read deserializes from the arguments again. A sheet made with the no-argument
     * constructor and no arguments throws IllegalStateException here.
     */
    private val vo get() = requireArguments().getSerializable("vo") as AccompanyVO


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.dialog_bottom_location, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The device's default time zone is used, so the same reg value shows a different clock
        // time on devices in different zones.
        val simpleDateFormat = SimpleDateFormat("yyyy년 MM월 dd일 HH:mm:ss", Locale.KOREA)
        // vo.reg holds epoch seconds as digits, as AccompanySocketService writes it; anything else
        // throws NumberFormatException.
        val dateString = simpleDateFormat.format(java.lang.Long.parseLong(vo.reg) * 1000)

        view.findViewById<TextView>(R.id.dialog_location_time).text = dateString
        // "%%" prints a literal percent sign, so a soc of 85 reads "85 %".
        view.findViewById<TextView>(R.id.dialog_location_battery).text =
            java.lang.String.format("%s %%", vo.soc.toString())
        view.findViewById<TextView>(R.id.dialog_location_gps).text =
            if (vo.gps) "ON" else "OFF"
        // The network row comes from the ble flag: true gives the "signal present" text and false
        // gives "no signal".
        view.findViewById<TextView>(R.id.dialog_location_network).text =
            if (vo.ble) "신호 있음" else "신호 없음"
    }
}
