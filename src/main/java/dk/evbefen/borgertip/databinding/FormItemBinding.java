/*
 * Exposes the views of the form_item layout as typed fields, together with the FormItemModel that
 * is bound to them. Every static inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.form_item, while bind wraps a view that was already inflated from that layout. The
 * overloads without a component pass DataBindingUtil.getDefaultComponent(). A model is set through
 * the abstract setForm, and getForm reads back the field that setter writes.
 */
package dk.evbefen.borgertip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import dk.evbefen.borgertip.R;
import dk.evbefen.borgertip.form.FormItemModel;

public abstract class FormItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backgroundCardView;

  @NonNull
  public final ImageView formIcon;

  @NonNull
  public final MaterialCardView formItemContainer;

  @NonNull
  public final ImageView mainIcon;

  @Bindable
  protected FormItemModel mForm;

  /**
   * Subclasses pass the views they located in the inflated tree; _localFieldCount tells the base
   * class how many observable slots to reserve.
   */
  protected FormItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backgroundCardView, ImageView formIcon, MaterialCardView formItemContainer,
      ImageView mainIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundCardView = backgroundCardView;
    this.formIcon = formIcon;
    this.formItemContainer = formItemContainer;
    this.mainIcon = mainIcon;
  }

  public abstract void setForm(@Nullable FormItemModel form);

  @Nullable
  public FormItemModel getForm() {
    return mForm;
  }

  @NonNull
  public static FormItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FormItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot go straight to the inflater; with attachToRoot false the new tree is
    // not added to root even when root is given.
    return ViewDataBinding.<FormItemBinding>inflateInternal(inflater, R.layout.form_item, root, attachToRoot, component);
  }

  @NonNull
  public static FormItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FormItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the tree is never attached and no parent supplies layout params.
    return ViewDataBinding.<FormItemBinding>inflateInternal(inflater, R.layout.form_item, null, false, component);
  }

  public static FormItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FormItemBinding bind(@NonNull View view, @Nullable Object component) {
    // view must come from the form_item layout, since the result is cast to FormItemBinding.
    return (FormItemBinding)bind(component, view, R.layout.form_item);
  }
}
