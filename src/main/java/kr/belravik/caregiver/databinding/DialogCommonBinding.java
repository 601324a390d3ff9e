/*
 * Gives typed access to the two TextViews of the dialog_common layout, a button and a content
 * view, as final fields that are set once in the constructor. The inflate overloads build the
 * views from R.layout.dialog_common, and bind wraps a view that was already inflated from that
 * layout. The overloads without a component fill in DataBindingUtil's default component. Every
 * path ends in ViewDataBinding's factory, which returns the concrete subclass.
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
 * Abstract binding for the dialog_common layout. The layout has no variables.
 */
public abstract class DialogCommonBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor and never reassigned, so a holder may keep the reference for
   * the binding's whole life.
   */
  @NonNull
  public final TextView dialogCommonBtn;

  @NonNull
  public final TextView dialogCommonContent;

  /**
   * _localFieldCount sizes the table of observed fields; the concrete subclass passes 0 because
   * this layout observes nothing.
   */
  protected DialogCommonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dialogCommonBtn, TextView dialogCommonContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogCommonBtn = dialogCommonBtn;
    this.dialogCommonContent = dialogCommonContent;
  }

  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout params, and the caller must add the
    // returned root view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogCommonBinding>inflateInternal(inflater, R.layout.dialog_common, root, attachToRoot, component);
  }

  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the root view is returned detached.
    return ViewDataBinding.<DialogCommonBinding>inflateInternal(inflater, R.layout.dialog_common, null, false, component);
  }

  /**
   * Binds an existing view. The mapper requires the root tag "layout/dialog_common_0".
   */
  public static DialogCommonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogCommonBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, so the view must be the root of a dialog_common inflation.
    return (DialogCommonBinding)bind(component, view, R.layout.dialog_common);
  }
}
