package kr.belravik.caregiver.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.google.gson.Gson;
import com.kakao.vectormap.MapView;

import kr.belravik.caregiver.MyBroadcastReceiver;
import kr.belravik.caregiver.R;
import kr.belravik.caregiver.databinding.ActivityMapViewBinding;
import kr.belravik.caregiver.logging.Logger;
import kr.belravik.caregiver.vo.AccompanyVO;

public final class MapViewActivity
    extends BaseActivity {
  private ActivityMapViewBinding binding;
  private MapView mapView;
  private AccompanyVO currentLocation;

  public static final void setCurrentLocation(MapViewActivity activity, AccompanyVO vo) {
    try {
      vo.getType();
      // labelLayer is never initialized, so this always throws
      g.s.b.i_2.k("labelLayer");
      throw null;
    } catch (Exception e) {

    }

    // Assigned after the catch, so the location is stored even when the lines above throw.
    activity.currentLocation = vo;
  }

  public static void moveToCurrentLocation(MapViewActivity activity, View view) {
    // Nothing to move to until a location has been received.
    if (activity.currentLocation == null) return;
    // Values pass through their string form to become doubles; a non-numeric value throws
    // NumberFormatException.
    com.kakao.vectormap.c_2.a(Double.parseDouble(String.valueOf(activity.currentLocation.getLat())), Double.parseDouble(String.valueOf(activity.currentLocation.getLon())));
    // kakaoMap is never initialized, so this always throws
    g.s.b.i_2.k("kakaoMap");
    throw null;
  }

  private final MyBroadcastReceiver accompanyReceiver = new MyBroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) return;

      // 알림 형태로 들어온 알림 처리
      Gson gson = new Gson();
      // A missing "obj" extra makes fromJson return null, which the next check drops.
      AccompanyVO vo = (AccompanyVO) gson.fromJson(intent.getStringExtra("obj"), AccompanyVO.class);
      if(vo == null) return;
      setCurrentLocation(MapViewActivity.this, vo);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = (ActivityMapViewBinding) DataBindingUtil.setContentView(this, R.layout.activity_map_view);

    binding.setActivity(this);
    try {
      MapView mapView = binding.mapView;
      this.mapView = mapView;
      mapView.d(new MapViewLifeCycleCallback(this), new MapViewReadyCallback(this));
    } catch (Exception e) {
      Logger.error(getTag(), "setMapView(): " + e);
    }

    // Not exported, so broadcasts from other apps are not delivered here.
    ContextCompat.registerReceiver(this, accompanyReceiver, new IntentFilter("android.intent.action.NOTIFICATION"), ContextCompat.RECEIVER_NOT_EXPORTED);

    this.binding.btnCurrentLocation.setOnClickListener(view -> {
      moveToCurrentLocation(this, view);
    });
  }

  public final void onClick(View v) {
    if (v.getId() == R.id.btn_map_view_close) {
      finish();
    }
  }

  @Override
  public void finish() {
    super.finish();

    try {
      // Pairs with the registration in onCreate; a repeated call throws, which the catch absorbs.
      unregisterReceiver(accompanyReceiver);
      // labelLayer is never initialized, so this always throws
      g.s.b.i_2.k("labelLayer");
      throw null;
    } catch (Exception ignored) {

    }
  }
}
