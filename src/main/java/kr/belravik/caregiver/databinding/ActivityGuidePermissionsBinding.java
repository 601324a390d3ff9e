/*
 * The abstract binding type for the permission-guide layout. It exposes the OK text view and the
 * bound activity, and its static inflate and bind methods return the concrete subclass that data
 * binding creates. The subclass's setActivity stores the activity in mActivity. getActivity
 * returns whatever was last set, or null before any set.
 */
package kr.belravik.caregiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kr.belravik.caregiver.R;
import kr.belravik.caregiver.ui.GuidePermissionActivity;

/**
 * Abstract binding for the activity_guide_permissions layout. mActivity is the only bound
 * variable.
 */
public abstract class ActivityGuidePermissionsBinding extends ViewDataBinding {
  @NonNull
  public final TextView permissionBtnOk;

  @Bindable
  protected GuidePermissionActivity mActivity;

  protected ActivityGuidePermissionsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView permissionBtnOk) {
    super(_bindingComponent, _root, _localFieldCount);
    this.permissionBtnOk = permissionBtnOk;
  }

  /**
   * Abstract so that the subclass can mark its dirty bit and schedule a rebind in the same call
   * that stores the value.
   */
  public abstract void setActivity(@Nullable GuidePermissionActivity activity);

  @Nullable
  public GuidePermissionActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityGuidePermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the app-wide default binding component, which is null unless one was set through
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGuidePermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated view is added to root; with false, root only supplies
    // layout params.
    return ViewDataBinding.<ActivityGuidePermissionsBinding>inflateInternal(inflater, R.layout.activity_guide_permissions, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityGuidePermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, using the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGuidePermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with no attach means the returned view is detached and has no parent layout
    // params.
    return ViewDataBinding.<ActivityGuidePermissionsBinding>inflateInternal(inflater, R.layout.activity_guide_permissions, null, false, component);
  }

  /**
   * Binds an existing view. The mapper requires the root tag "layout/activity_guide_permissions_0".
   */
  public static ActivityGuidePermissionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityGuidePermissionsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the mapper producing the concrete subclass for this layout id.
    return (ActivityGuidePermissionsBinding)bind(component, view, R.layout.activity_guide_permissions);
  }
}
