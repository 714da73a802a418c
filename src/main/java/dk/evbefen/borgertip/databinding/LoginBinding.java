/*
 * Holds the views of the login layout and the AccountViewModel they display. Each inflate overload
 * ends in ViewDataBinding.inflateInternal with R.layout.login, and the overloads without a
 * component pass DataBindingUtil.getDefaultComponent(). bind wraps a view that was already
 * inflated from that layout. The view model is set through the abstract setViewmodel and read back
 * from mViewmodel by getViewmodel. The view fields are public and final, so callers reach the
 * views directly and the references never change for the life of the binding.
 */
package dk.evbefen.borgertip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dk.evbefen.borgertip.R;
import dk.evbefen.borgertip.account.AccountViewModel;

public abstract class LoginBinding extends ViewDataBinding {
  /**
   * Typed as a plain View, so only View methods such as visibility and click listeners are usable
   * without a cast; the same holds for btSwitchEnvironment2.
   */
  @NonNull
  public final View btSwitchEnvironment;

  @NonNull
  public final View btSwitchEnvironment2;

  @NonNull
  public final ConstraintLayout clLoginParent;

  @NonNull
  public final TextView createNewAccount;

  @NonNull
  public final TextView forgotPassword;

  @NonNull
  public final CircularProgressButton llAnonymous;

  @NonNull
  public final CircularProgressButton loginButton;

  @NonNull
  public final TextInputLayout loginEditTextWrapper;

  @NonNull
  public final TextInputEditText loginEmailEditText;

  @NonNull
  public final WebView loginWebview;

  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final TextInputEditText passphraseEditText;

  @NonNull
  public final TextInputLayout passphraseEditTextWrapper;

  @NonNull
  public final ImageView passwordVisible;

  @NonNull
  public final CheckBox rememberPassword;

  @Bindable
  protected AccountViewModel mViewmodel;

  /**
   * Views must arrive in exactly the listed order. Several parameters share a type (two Views, two
   * TextViews, two CircularProgressButtons, two TextInputLayouts and two TextInputEditTexts), so a
   * swapped argument compiles but wires the wrong field.
   */
  protected LoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View btSwitchEnvironment, View btSwitchEnvironment2, ConstraintLayout clLoginParent,
      TextView createNewAccount, TextView forgotPassword, CircularProgressButton llAnonymous,
      CircularProgressButton loginButton, TextInputLayout loginEditTextWrapper,
      TextInputEditText loginEmailEditText, WebView loginWebview, RelativeLayout mainContent,
      TextInputEditText passphraseEditText, TextInputLayout passphraseEditTextWrapper,
      ImageView passwordVisible, CheckBox rememberPassword) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btSwitchEnvironment = btSwitchEnvironment;
    this.btSwitchEnvironment2 = btSwitchEnvironment2;
    this.clLoginParent = clLoginParent;
    this.createNewAccount = createNewAccount;
    this.forgotPassword = forgotPassword;
    this.llAnonymous = llAnonymous;
    this.loginButton = loginButton;
    this.loginEditTextWrapper = loginEditTextWrapper;
    this.loginEmailEditText = loginEmailEditText;
    this.loginWebview = loginWebview;
    this.mainContent = mainContent;
    this.passphraseEditText = passphraseEditText;
    this.passphraseEditTextWrapper = passphraseEditTextWrapper;
    this.passwordVisible = passwordVisible;
    this.rememberPassword = rememberPassword;
  }

  public abstract void setViewmodel(@Nullable AccountViewModel viewmodel);

  @Nullable
  public AccountViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are handed to the inflater unchanged; with attachToRoot false the tree
    // is not added to root.
    return ViewDataBinding.<LoginBinding>inflateInternal(inflater, R.layout.login, root, attachToRoot, component);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the layout is never attached and no parent supplies layout
    // params.
    return ViewDataBinding.<LoginBinding>inflateInternal(inflater, R.layout.login, null, false, component);
  }

  public static LoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LoginBinding bind(@NonNull View view, @Nullable Object component) {
    // view must come from the login layout, since the result is cast to LoginBinding.
    return (LoginBinding)bind(component, view, R.layout.login);
  }
}
