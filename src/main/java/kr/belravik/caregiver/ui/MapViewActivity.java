/*
 * Shows a Kakao vector map and keeps a single label at the latest location received by broadcast.
 * onCreate binds the layout, starts the map with lifecycle and ready callbacks, registers a
 * non-exported receiver for the notification action, and wires the current-location button. Each
 * broadcast carries JSON under "obj", which is parsed into AccompanyVO and passed to
 * setCurrentLocation; that method redraws the label and stores the value for moveToCurrentLocation
 * to center the camera on. finish and onDestroy both unregister the receiver and swallow any
 * failure.
 */
package kr.belravik.caregiver.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.google.gson.Gson;
import com.kakao.vectormap.KakaoMap;
import com.kakao.vectormap.LatLng;
import com.kakao.vectormap.MapView;
import com.kakao.vectormap.camera.CameraUpdateFactory;
import com.kakao.vectormap.label.LabelLayer;
import com.kakao.vectormap.label.LabelOptions;

import kr.belravik.caregiver.MyBroadcastReceiver;
import kr.belravik.caregiver.R;
import kr.belravik.caregiver.databinding.ActivityMapViewBinding;
import kr.belravik.caregiver.utils.LogUtil;
import kr.belravik.caregiver.vo.AccompanyVO;

public final class MapViewActivity
    extends BaseActivity {
  private ActivityMapViewBinding binding;
  private MapView mapView;
  /**
   * Null until the first broadcast arrives, and while null the location button does nothing.
   */
  private AccompanyVO currentLocation;
  // Set by MapViewReadyCallback once the map is ready.
  KakaoMap kakaoMap;
  LabelLayer labelLayer;

  public static final void setCurrentLocation(MapViewActivity activity, AccompanyVO vo) {
    try {
      // One label, named by the type, at the latest position; throws while the map is not ready.
      activity.labelLayer.removeAll();
      activity.labelLayer.addLabel(LabelOptions.from(vo.getType(), LatLng.from(vo.getLat(), vo.getLon())));
    } catch (Exception e) {

    }

    // Stored even when the label could not be drawn, so the button can still center on it later.
    activity.currentLocation = vo;
  }

  public static void moveToCurrentLocation(MapViewActivity activity, View view) {
    if (activity.currentLocation == null) return;
    // Each coordinate goes through String.valueOf and parseDouble, so its string form must parse
    // as a number or NumberFormatException is thrown.
    LatLng position = LatLng.from(Double.parseDouble(String.valueOf(activity.currentLocation.getLat())), Double.parseDouble(String.valueOf(activity.currentLocation.getLon())));
    // Throws while kakaoMap is still null, because the map is not ready yet.
    activity.kakaoMap.moveCamera(CameraUpdateFactory.newCenterPosition(position));
  }

  private final MyBroadcastReceiver accompanyReceiver = new MyBroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) return;

      // 알림 형태로 들어온 알림 처리
      Gson gson = new Gson();
      AccompanyVO vo = gson.fromJson(intent.getStringExtra("obj"), AccompanyVO.class);
      // fromJson returns null when the "obj" extra is missing, so nothing changes in that case.
      if(vo == null) return;
      setCurrentLocation(MapViewActivity.this, vo);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = DataBindingUtil.setContentView(this, R.layout.activity_map_view);

    binding.setActivity(this);
    try {
      mapView = binding.mapView;
      // Failures here are only logged, so the map may never become ready.
      mapView.start(new MapViewLifeCycleCallback(this), new MapViewReadyCallback(this));
    } catch (Exception e) {
      LogUtil.INSTANCE.e(getTagLog(), "setMapView(): " + e);
    }

    // Not exported, so broadcasts from other apps do not reach this receiver.
    ContextCompat.registerReceiver(this, accompanyReceiver, new IntentFilter("android.intent.action.NOTIFICATION"), ContextCompat.RECEIVER_NOT_EXPORTED);

    this.binding.btnCurrentLocation.setOnClickListener(view -> {
      moveToCurrentLocation(this, view);
    });
  }

  /**
   * Only the close button's id is handled; other views are ignored.
   */
  public final void onClick(View v) {
    if (v.getId() == R.id.btn_map_view_close) {
      finish();
    }
  }

  @Override
  public void finish() {
    super.finish();

    try {
      // If unregistering throws, labelLayer.removeAll is skipped as well, because both calls share
      // one try.
      unregisterReceiver(accompanyReceiver);
      labelLayer.removeAll();
    } catch (Exception ignored) {

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      // Also when destroyed without finish (e.g. rotation); after finish it throws, which the catch absorbs.
      unregisterReceiver(accompanyReceiver);
    } catch (Exception ignored) {

    }
  }
}
