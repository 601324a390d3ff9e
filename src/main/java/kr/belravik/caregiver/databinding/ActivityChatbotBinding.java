/*
 * The abstract binding type for the chatbot screen layout. It exposes the web view, the close
 * button, the loading image and the two loading labels as non-null fields. Its static inflate and
 * bind methods return the concrete instance that data binding creates for this layout. Callers
 * hold this type, and the subclass fills the fields through the protected constructor.
 */
package kr.belravik.caregiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kr.belravik.caregiver.R;

/**
 * Abstract binding for the activity_chatbot layout. The layout has no variables.
 */
public abstract class ActivityChatbotBinding extends ViewDataBinding {
  @NonNull
  public final WebView chatbotWebView;

  @NonNull
  public final ImageView closeImageView;

  @NonNull
  public final ImageView loadingImageView;

  @NonNull
  public final TextView loadingMainMsgLabel;

  @NonNull
  public final TextView loadingSubMsgLabel;

  protected ActivityChatbotBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView chatbotWebView, ImageView closeImageView, ImageView loadingImageView,
      TextView loadingMainMsgLabel, TextView loadingSubMsgLabel) {
    // _localFieldCount is the number of observable fields the subclass watches; the concrete class
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.chatbotWebView = chatbotWebView;
    this.closeImageView = closeImageView;
    this.loadingImageView = loadingImageView;
    this.loadingMainMsgLabel = loadingMainMsgLabel;
    this.loadingSubMsgLabel = loadingSubMsgLabel;
  }

  @NonNull
  public static ActivityChatbotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component, which stays null unless one has been set
    // through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityChatbotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the generated subclass through the data
    // binding mapper. attachToRoot works as it does in LayoutInflater.
    return ViewDataBinding.<ActivityChatbotBinding>inflateInternal(inflater, R.layout.activity_chatbot, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityChatbotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityChatbotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with no attach means the view is inflated detached, with no parent layout params
    // applied.
    return ViewDataBinding.<ActivityChatbotBinding>inflateInternal(inflater, R.layout.activity_chatbot, null, false, component);
  }

  /**
   * Binds an existing view. The mapper requires the root tag "layout/activity_chatbot_0".
   */
  public static ActivityChatbotBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityChatbotBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up a binding by this layout's id. The cast holds because the mapper builds the
    // concrete subclass for that id.
    return (ActivityChatbotBinding)bind(component, view, R.layout.activity_chatbot);
  }
}
