/*
 * Declares the typed handle for the activity_web_view layout. It holds a WebView with its
 * ProgressBar, a FrameLayout container, five TextView controls for back, forward, main, my page
 * and refresh, and a WebViewActivity variable. inflate creates the tree from the layout resource,
 * while bind adopts an existing one; both go through ViewDataBinding, which returns the concrete
 * subclass. That subclass implements setActivity and routes clicks on the five controls to the
 * activity.
 */
package kr.belravik.caregiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kr.belravik.caregiver.R;
import kr.belravik.caregiver.ui.WebViewActivity;

/**
 * Abstract binding for the activity_web_view layout. mActivity is the only bound variable.
 */
public abstract class ActivityWebViewBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout mainLayer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final WebView webView;

  @NonNull
  public final TextView webViewBack;

  @NonNull
  public final TextView webViewForward;

  @NonNull
  public final TextView webViewMain;

  @NonNull
  public final TextView webViewMyPage;

  @NonNull
  public final TextView webViewRefresh;

  @Bindable
  protected WebViewActivity mActivity;

  /**
   * The nine constructor arguments and the field list must stay in step with the subclass, which
   * casts each view from a numbered slot and passes them in this order.
   */
  protected ActivityWebViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout mainLayer, ProgressBar progressBar, WebView webView, TextView webViewBack,
      TextView webViewForward, TextView webViewMain, TextView webViewMyPage,
      TextView webViewRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainLayer = mainLayer;
    this.progressBar = progressBar;
    this.webView = webView;
    this.webViewBack = webViewBack;
    this.webViewForward = webViewForward;
    this.webViewMain = webViewMain;
    this.webViewMyPage = webViewMyPage;
    this.webViewRefresh = webViewRefresh;
  }

  /**
   * In the implementing class, this records the value, sets a dirty bit and schedules
   * executeBindings.
   */
  public abstract void setActivity(@Nullable WebViewActivity activity);

  @Nullable
  public WebViewActivity getActivity() {
    // Reads the field directly, so a newly set value is visible here even before any rebind has
    // run.
    return mActivity;
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Shortcut that fills in the default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null. When it is given, it also supplies the layout params for the inflated
    // tree.
    return ViewDataBinding.<ActivityWebViewBinding>inflateInternal(inflater, R.layout.activity_web_view, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as calling the four-argument inflate with a null parent and attachToRoot false.
    return ViewDataBinding.<ActivityWebViewBinding>inflateInternal(inflater, R.layout.activity_web_view, null, false, component);
  }

  /**
   * Binds an existing view. The mapper requires the root tag "layout/activity_web_view_0".
   */
  public static ActivityWebViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWebViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks which binding class the mapper builds, and the cast relies on that
    // choice.
    return (ActivityWebViewBinding)bind(component, view, R.layout.activity_web_view);
  }
}
