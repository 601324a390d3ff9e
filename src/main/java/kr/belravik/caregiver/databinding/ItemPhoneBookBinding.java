/*
 * Gives a phone book row typed access to its checkbox and three text views, which are labelled by
 * the code as name, pn and tel. All four are final fields fixed by the constructor. inflate builds
 * a row from R.layout.item_phone_book, and bind wraps a row view already inflated from that
 * layout. The overloads without a component pass DataBindingUtil's default component, and all of
 * them go through ViewDataBinding's factory to obtain the concrete subclass.
 */
package kr.belravik.caregiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kr.belravik.caregiver.R;

/**
 * Abstract binding for the item_phone_book layout. The layout has no variables.
 */
public abstract class ItemPhoneBookBinding extends ViewDataBinding {
  /**
   * Final and non-null for the binding's life, so a list holder can reuse it across rows it
   * rebinds.
   */
  @NonNull
  public final CheckBox itemPhoneBookCheckbox;

  @NonNull
  public final TextView itemPhoneBookName;

  @NonNull
  public final TextView itemPhoneBookPn;

  @NonNull
  public final TextView itemPhoneBookTel;

  /**
   * _localFieldCount sizes the observed-field table; the concrete subclass passes 0.
   */
  protected ItemPhoneBookBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox itemPhoneBookCheckbox, TextView itemPhoneBookName, TextView itemPhoneBookPn,
      TextView itemPhoneBookTel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemPhoneBookCheckbox = itemPhoneBookCheckbox;
    this.itemPhoneBookName = itemPhoneBookName;
    this.itemPhoneBookPn = itemPhoneBookPn;
    this.itemPhoneBookTel = itemPhoneBookTel;
  }

  @NonNull
  public static ItemPhoneBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // For list rows, attachToRoot false lets root supply layout params while the caller adds the
    // view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPhoneBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemPhoneBookBinding>inflateInternal(inflater, R.layout.item_phone_book, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPhoneBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPhoneBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the row's own layout params are not resolved against a
    // container.
    return ViewDataBinding.<ItemPhoneBookBinding>inflateInternal(inflater, R.layout.item_phone_book, null, false, component);
  }

  /**
   * Binds an existing view. The mapper requires the root tag "layout/item_phone_book_0".
   */
  public static ItemPhoneBookBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemPhoneBookBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of an item_phone_book inflation.
    return (ItemPhoneBookBinding)bind(component, view, R.layout.item_phone_book);
  }
}
