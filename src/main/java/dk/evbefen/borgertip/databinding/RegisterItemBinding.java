/*
 * Declares the binding type for the register_item layout, which holds one PopupAheadEditText and a
 * bindable RegistrationItem whose setter subclasses supply. Every static inflate and bind overload
 * ends in ViewDataBinding's inflateInternal or bind with R.layout.register_item. The overloads
 * without a component argument use DataBindingUtil's default component. RegisterBindingImpl passes
 * this same layout id to setRegistrationForm when it builds the registration form.
 */
package dk.evbefen.borgertip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import dk.evbefen.borgertip.R;
import dk.evbefen.borgertip.account.model.RegistrationItem;
import dk.evbefen.borgertip.view.PopupAheadEditText;

public abstract class RegisterItemBinding extends ViewDataBinding {
  @NonNull
  public final PopupAheadEditText registrationItemEditText;

  @Bindable
  protected RegistrationItem mRegisteritem;

  /**
   * _localFieldCount is the number of observables the concrete binding tracks;
   * RegisterBindingImpl, for comparison, passes 5 for its own.
   */
  protected RegisterItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PopupAheadEditText registrationItemEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.registrationItemEditText = registrationItemEditText;
  }

  public abstract void setRegisteritem(@Nullable RegistrationItem registeritem);

  @Nullable
  public RegistrationItem getRegisteritem() {
    return mRegisteritem;
  }

  @NonNull
  public static RegisterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, a non-null root still supplies layout params without adding the
    // view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RegisterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RegisterItemBinding>inflateInternal(inflater, R.layout.register_item, root, attachToRoot, component);
  }

  @NonNull
  public static RegisterItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RegisterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment: the item view is inflated standalone, for the caller to add.
    return ViewDataBinding.<RegisterItemBinding>inflateInternal(inflater, R.layout.register_item, null, false, component);
  }

  public static RegisterItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RegisterItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view against the register_item layout id.
    return (RegisterItemBinding)bind(component, view, R.layout.register_item);
  }
}
