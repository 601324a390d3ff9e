/*
 * Declares the typed handle for the dialog_bottom_location layout, exposing four TextViews for
 * time, battery, GPS and network as final fields. It declares no variable, so callers only inflate
 * or bind the layout and then write text into the views themselves. inflate builds the tree from
 * the layout resource and bind adopts an existing one. Both return the concrete subclass chosen
 * through ViewDataBinding.
 */
package kr.belravik.caregiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kr.belravik.caregiver.R;

/**
 * Abstract binding for the dialog_bottom_location layout. The layout has no variables.
 */
public abstract class DialogBottomLocationBinding extends ViewDataBinding {
  @NonNull
  public final TextView dialogLocationBattery;

  @NonNull
  public final TextView dialogLocationGps;

  @NonNull
  public final TextView dialogLocationNetwork;

  @NonNull
  public final TextView dialogLocationTime;

  /**
   * The subclass supplies the four views in this parameter order from its numbered slots, so the
   * two lists must change together.
   */
  protected DialogBottomLocationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dialogLocationBattery, TextView dialogLocationGps, TextView dialogLocationNetwork,
      TextView dialogLocationTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogLocationBattery = dialogLocationBattery;
    this.dialogLocationGps = dialogLocationGps;
    this.dialogLocationNetwork = dialogLocationNetwork;
    this.dialogLocationTime = dialogLocationTime;
  }

  @NonNull
  public static DialogBottomLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default DataBindingComponent, which is null unless it has been set through
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogBottomLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is what ties this call to dialog_bottom_location; the concrete class comes
    // from the mapper.
    return ViewDataBinding.<DialogBottomLocationBinding>inflateInternal(inflater, R.layout.dialog_bottom_location, root, attachToRoot, component);
  }

  @NonNull
  public static DialogBottomLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogBottomLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and no attachment give a detached root, which the caller must place into a
    // window or container.
    return ViewDataBinding.<DialogBottomLocationBinding>inflateInternal(inflater, R.layout.dialog_bottom_location, null, false, component);
  }

  /**
   * Binds an existing view. The mapper requires the root tag "layout/dialog_bottom_location_0".
   */
  public static DialogBottomLocationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogBottomLocationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the mapper builds a binding of this type for the given view and layout id.
    return (DialogBottomLocationBinding)bind(component, view, R.layout.dialog_bottom_location);
  }
}
