/*
 * Exposes the dialog_progress layout's progress bar and its two text views, one for the file name
 * and one for the percentage, as final fields fixed at construction. Views come from inflate,
 * which builds them from R.layout.dialog_progress, or from bind, which wraps a view already
 * inflated from that layout. The overloads without a component pass DataBindingUtil's default, and
 * all of them reach ViewDataBinding's factory, which returns the concrete subclass.
 */
package kr.belravik.caregiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kr.belravik.caregiver.R;

/**
 * Abstract binding for the dialog_progress layout. The layout has no variables.
 */
public abstract class DialogProgressBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar dialogProgressBar;

  @NonNull
  public final TextView dialogProgressFileName;

  @NonNull
  public final TextView dialogProgressPercentile;

  /**
   * _localFieldCount sizes the table of observed fields; the concrete subclass passes 0.
   */
  protected DialogProgressBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar dialogProgressBar, TextView dialogProgressFileName,
      TextView dialogProgressPercentile) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogProgressBar = dialogProgressBar;
    this.dialogProgressFileName = dialogProgressFileName;
    this.dialogProgressPercentile = dialogProgressPercentile;
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the root view is added to root at once; with false, root only lends
    // its layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogProgressBinding>inflateInternal(inflater, R.layout.dialog_progress, root, attachToRoot, component);
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and attachToRoot false, so the caller places the returned root view
    // wherever it needs.
    return ViewDataBinding.<DialogProgressBinding>inflateInternal(inflater, R.layout.dialog_progress, null, false, component);
  }

  /**
   * Binds an existing view. The mapper requires the root tag "layout/dialog_progress_0".
   */
  public static DialogProgressBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogProgressBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view being the root of a dialog_progress inflation, carrying the tag
    // the mapper checks.
    return (DialogProgressBinding)bind(component, view, R.layout.dialog_progress);
  }
}
