/*
 * Declares the typed handle for the activity_map_view layout: two TextView controls and a MapView
 * as final fields, plus the MapViewActivity variable that the concrete subclass turns into click
 * handling. inflate builds the view tree from the layout resource, while bind wraps a tree that
 * already exists. Both paths go through ViewDataBinding, which returns the subclass chosen by the
 * data binding mapper.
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
import com.kakao.vectormap.MapView;

import kr.belravik.caregiver.R;
import kr.belravik.caregiver.ui.MapViewActivity;

/**
 * Abstract binding for the activity_map_view layout. mActivity is the only bound variable.
 */
public abstract class ActivityMapViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnCurrentLocation;

  @NonNull
  public final TextView btnMapViewClose;

  @NonNull
  public final MapView mapView;

  @Bindable
  protected MapViewActivity mActivity;

  /**
   * The subclass passes the views it found in the inflated tree. They are stored once and never
   * reassigned, so each field stays tied to the same view for the life of the binding.
   */
  protected ActivityMapViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnCurrentLocation, TextView btnMapViewClose, MapView mapView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCurrentLocation = btnCurrentLocation;
    this.btnMapViewClose = btnMapViewClose;
    this.mapView = mapView;
  }

  /**
   * The implementation stores the activity, sets a dirty bit and requests a rebind. Null is
   * accepted, and after the next bind it leaves the close button with no click listener.
   */
  public abstract void setActivity(@Nullable MapViewActivity activity);

  @Nullable
  public MapViewActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityMapViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent, which stays null unless one has been set
    // through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMapViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMapViewBinding>inflateInternal(inflater, R.layout.activity_map_view, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMapViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMapViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached tree, whose layout params are not
    // resolved against any parent.
    return ViewDataBinding.<ActivityMapViewBinding>inflateInternal(inflater, R.layout.activity_map_view, null, false, component);
  }

  /**
   * Binds an existing view. The mapper requires the root tag "layout/activity_map_view_0".
   */
  public static ActivityMapViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMapViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id decides which binding class the mapper builds, and the cast relies on that
    // choice.
    return (ActivityMapViewBinding)bind(component, view, R.layout.activity_map_view);
  }
}
