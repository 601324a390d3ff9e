/*
 * Declares the binding for the activity_certification_success layout: three view fields, the bound
 * CertificationSuccessActivity, and static factories that inflate or bind through ViewDataBinding
 * with R.layout.activity_certification_success, using the default binding component when none is
 * passed.
 */
package kr.belravik.caregiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kr.belravik.caregiver.R;
import kr.belravik.caregiver.ui.CertificationSuccessActivity;

public abstract class ActivityCertificationSuccessBinding extends ViewDataBinding {
  @NonNull
  public final TextView certificationInfo;

  @NonNull
  public final LinearLayout certificationSuccessBottomLayout;

  @NonNull
  public final TextView certificationSuccessSubmit;

  /**
   * getActivity returns this field directly, so it is null until an activity is bound.
   */
  @Bindable
  protected CertificationSuccessActivity mActivity;

  /**
   * Stores the three views exactly as the caller supplies them, together with its observable-field
   * count.
   */
  protected ActivityCertificationSuccessBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView certificationInfo, LinearLayout certificationSuccessBottomLayout,
      TextView certificationSuccessSubmit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.certificationInfo = certificationInfo;
    this.certificationSuccessBottomLayout = certificationSuccessBottomLayout;
    this.certificationSuccessSubmit = certificationSuccessSubmit;
  }

  public abstract void setActivity(@Nullable CertificationSuccessActivity activity);

  @Nullable
  public CertificationSuccessActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityCertificationSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCertificationSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the inflated tree to root; false only parents it for layout
    // parameters.
    return ViewDataBinding.<ActivityCertificationSuccessBinding>inflateInternal(inflater, R.layout.activity_certification_success, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCertificationSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCertificationSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment; the caller places binding.getRoot() itself.
    return ViewDataBinding.<ActivityCertificationSuccessBinding>inflateInternal(inflater, R.layout.activity_certification_success, null, false, component);
  }

  public static ActivityCertificationSuccessBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCertificationSuccessBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view's tag must name activity_certification_success, or the app's mapper throws rather
    // than returning a binding.
    return (ActivityCertificationSuccessBinding)bind(component, view, R.layout.activity_certification_success);
  }
}
