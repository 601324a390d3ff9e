/*
 * Declares the binding for the activity_certification layout. Fourteen public final fields hold
 * the layout's views, and mActivity holds the CertificationActivity whose onClick the concrete
 * subclass attaches to clickable views. Static factories either inflate the layout or bind an
 * already inflated view; every one ends in ViewDataBinding's inflateInternal or bind with
 * R.layout.activity_certification, so the object returned comes from the app's mapper and is cast
 * to this type.
 */
package kr.belravik.caregiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kr.belravik.caregiver.R;
import kr.belravik.caregiver.ui.CertificationActivity;

public abstract class ActivityCertificationBinding extends ViewDataBinding {
  /**
   * View references are set once in the constructor from the concrete binding's slot array and
   * never change afterwards.
   */
  @NonNull
  public final RelativeLayout certificationBack;

  @NonNull
  public final PreviewView certificationCamera;

  @NonNull
  public final RelativeLayout certificationCameraBorder;

  @NonNull
  public final RelativeLayout certificationCameraHintLayout;

  @NonNull
  public final TextView certificationCameraHintTxt;

  @NonNull
  public final RelativeLayout certificationLoading;

  @NonNull
  public final ImageView certificationLoadingImg;

  @NonNull
  public final ScrollView certificationScroll;

  @NonNull
  public final RelativeLayout certificationShoot;

  @NonNull
  public final TextView certificationShootHintTxt;

  @NonNull
  public final ImageView certificationShootImg;

  @NonNull
  public final TextView certificationShootTxt;

  @NonNull
  public final TextView certificationSubmit;

  @NonNull
  public final TextView certificationTitle;

  @Bindable
  protected CertificationActivity mActivity;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks; the views arrive in
   * this parameter order, not in the layout's slot order.
   */
  protected ActivityCertificationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout certificationBack, PreviewView certificationCamera,
      RelativeLayout certificationCameraBorder, RelativeLayout certificationCameraHintLayout,
      TextView certificationCameraHintTxt, RelativeLayout certificationLoading,
      ImageView certificationLoadingImg, ScrollView certificationScroll,
      RelativeLayout certificationShoot, TextView certificationShootHintTxt,
      ImageView certificationShootImg, TextView certificationShootTxt, TextView certificationSubmit,
      TextView certificationTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.certificationBack = certificationBack;
    this.certificationCamera = certificationCamera;
    this.certificationCameraBorder = certificationCameraBorder;
    this.certificationCameraHintLayout = certificationCameraHintLayout;
    this.certificationCameraHintTxt = certificationCameraHintTxt;
    this.certificationLoading = certificationLoading;
    this.certificationLoadingImg = certificationLoadingImg;
    this.certificationScroll = certificationScroll;
    this.certificationShoot = certificationShoot;
    this.certificationShootHintTxt = certificationShootHintTxt;
    this.certificationShootImg = certificationShootImg;
    this.certificationShootTxt = certificationShootTxt;
    this.certificationSubmit = certificationSubmit;
    this.certificationTitle = certificationTitle;
  }

  /**
   * Abstract so the concrete binding can store the value, mark it dirty and schedule a rebind.
   */
  public abstract void setActivity(@Nullable CertificationActivity activity);

  @Nullable
  public CertificationActivity getActivity() {
    return mActivity;
  }

  /**
   * attachToRoot true adds the inflated tree to root; the default binding component is used.
   */
  @NonNull
  public static ActivityCertificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCertificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCertificationBinding>inflateInternal(inflater, R.layout.activity_certification, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the caller adds binding.getRoot() itself.
   */
  @NonNull
  public static ActivityCertificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCertificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCertificationBinding>inflateInternal(inflater, R.layout.activity_certification, null, false, component);
  }

  /**
   * view must be the root of an inflated activity_certification layout tagged
   * layout/activity_certification_0, otherwise the mapper throws instead of returning a binding.
   */
  public static ActivityCertificationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCertificationBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityCertificationBinding)bind(component, view, R.layout.activity_certification);
  }
}
