/*
 * Declares the typed handle for the activity_phone_book layout: cancel, recommend and search-clear
 * TextViews, a search EditText, a RecyclerView list and a ProgressBar, plus a PhoneBookActivity
 * variable. inflate builds the tree from the layout resource, and bind wraps a tree that already
 * exists. Each path routes through ViewDataBinding, which returns the concrete subclass that sets
 * up click handling. The fields are final and filled once by the constructor, so callers read them
 * directly instead of looking views up by id.
 */
package kr.belravik.caregiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import kr.belravik.caregiver.R;
import kr.belravik.caregiver.ui.PhoneBookActivity;

/**
 * Abstract binding for the activity_phone_book layout. mActivity is the only bound variable.
 */
public abstract class ActivityPhoneBookBinding extends ViewDataBinding {
  @NonNull
  public final TextView phoneBookCancel;

  @NonNull
  public final RecyclerView phoneBookList;

  @NonNull
  public final ProgressBar phoneBookProgress;

  @NonNull
  public final TextView phoneBookRecommend;

  @NonNull
  public final EditText phoneBookSearch;

  @NonNull
  public final TextView phoneBookSearchClear;

  @Bindable
  protected PhoneBookActivity mActivity;

  /**
   * The subclass casts each view from its bindings slot and passes it in exactly this order. The
   * parameter list and the subclass call must therefore change together.
   */
  protected ActivityPhoneBookBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView phoneBookCancel, RecyclerView phoneBookList, ProgressBar phoneBookProgress,
      TextView phoneBookRecommend, EditText phoneBookSearch, TextView phoneBookSearchClear) {
    super(_bindingComponent, _root, _localFieldCount);
    this.phoneBookCancel = phoneBookCancel;
    this.phoneBookList = phoneBookList;
    this.phoneBookProgress = phoneBookProgress;
    this.phoneBookRecommend = phoneBookRecommend;
    this.phoneBookSearch = phoneBookSearch;
    this.phoneBookSearchClear = phoneBookSearchClear;
  }

  /**
   * The subclass's version only marks the activity dirty and schedules a rebind. The listener work
   * happens later, in executeBindings.
   */
  public abstract void setActivity(@Nullable PhoneBookActivity activity);

  @Nullable
  public PhoneBookActivity getActivity() {
    // Returns whatever was last set, or null before any call to setActivity.
    return mActivity;
  }

  @NonNull
  public static ActivityPhoneBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Resolves the default component on each call and forwards to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPhoneBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPhoneBookBinding>inflateInternal(inflater, R.layout.activity_phone_book, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPhoneBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPhoneBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root is detached and the caller must place it into a
    // window or container itself.
    return ViewDataBinding.<ActivityPhoneBookBinding>inflateInternal(inflater, R.layout.activity_phone_book, null, false, component);
  }

  /**
   * Binds an existing view. The mapper requires the root tag "layout/activity_phone_book_0".
   */
  public static ActivityPhoneBookBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPhoneBookBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id chooses the concrete class, and the cast assumes the mapper returns a binding
    // for this layout.
    return (ActivityPhoneBookBinding)bind(component, view, R.layout.activity_phone_book);
  }
}
