/*
 * Gives typed access to the views of the profile layout, together with an AccountViewModel slot.
 * The views are two text views, two CircularProgressButtons, the profileItems LinearLayout and a
 * MaterialProgressBar. Every inflate overload reaches ViewDataBinding.inflateInternal with
 * R.layout.profile, and the overloads without a component supply
 * DataBindingUtil.getDefaultComponent(); bind wraps a view that was already inflated from that
 * layout. The view model is set through the abstract setViewmodel, and getViewmodel returns
 * whatever that setter stored in mViewmodel.
 */
package dk.evbefen.borgertip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import dk.evbefen.borgertip.R;
import dk.evbefen.borgertip.account.AccountViewModel;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public abstract class ProfileBinding extends ViewDataBinding {
  @NonNull
  public final TextView appName;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final CircularProgressButton btnDeleteAccount;

  @NonNull
  public final LinearLayout profileItems;

  @NonNull
  public final MaterialProgressBar progressIndicator;

  @NonNull
  public final CircularProgressButton updateProfileButton;

  @Bindable
  protected AccountViewModel mViewmodel;

  /**
   * The two TextView parameters and the two CircularProgressButton parameters share types, so they
   * must be passed in exactly the listed order; a swap compiles but binds the wrong field.
   */
  protected ProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView appName, TextView appVersion, CircularProgressButton btnDeleteAccount,
      LinearLayout profileItems, MaterialProgressBar progressIndicator,
      CircularProgressButton updateProfileButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appName = appName;
    this.appVersion = appVersion;
    this.btnDeleteAccount = btnDeleteAccount;
    this.profileItems = profileItems;
    this.progressIndicator = progressIndicator;
    this.updateProfileButton = updateProfileButton;
  }

  public abstract void setViewmodel(@Nullable AccountViewModel viewmodel);

  @Nullable
  public AccountViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot go straight to the inflater; with attachToRoot false the tree is not
    // added to root even when root is given.
    return ViewDataBinding.<ProfileBinding>inflateInternal(inflater, R.layout.profile, root, attachToRoot, component);
  }

  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the layout is never attached and no parent supplies layout
    // params.
    return ViewDataBinding.<ProfileBinding>inflateInternal(inflater, R.layout.profile, null, false, component);
  }

  public static ProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // view must come from the profile layout, since the result is cast to ProfileBinding.
    return (ProfileBinding)bind(component, view, R.layout.profile);
  }
}
