/*
 * Binding type for the register layout. It holds final references to the layout's views, the
 * bindable AccountViewModel field, and static factories that either inflate R.layout.register or
 * bind a view already inflated from it. A concrete subclass supplies setViewmodel and the binding
 * logic, and the view references are assigned once in the constructor.
 */
package dk.evbefen.borgertip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dk.evbefen.borgertip.R;
import dk.evbefen.borgertip.account.AccountViewModel;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public abstract class RegisterBinding extends ViewDataBinding {
  @NonNull
  public final TextView goBackToLogin;

  @NonNull
  public final CircularProgressButton llAnonymousReg;

  @NonNull
  public final TextInputEditText loginEditText;

  @NonNull
  public final TextInputLayout loginEditTextWrapper;

  @NonNull
  public final TextInputEditText passphraseEditText;

  @NonNull
  public final TextInputLayout passphraseEditTextWrapper;

  @NonNull
  public final ImageView passwordVisible;

  @NonNull
  public final MaterialProgressBar progressIndicator;

  @NonNull
  public final CircularProgressButton registerAccountButton;

  @NonNull
  public final LinearLayout registrationItems;

  @NonNull
  public final LinearLayout termsHolder;

  @NonNull
  public final Barrier topBarrier;

  /**
   * Returned by getViewmodel and written by the subclass's setViewmodel, so it stays null until a
   * view model is set.
   */
  @Bindable
  protected AccountViewModel mViewmodel;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks. Each view argument
   * comes from the slots of the layout's mapped bindings.
   */
  protected RegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView goBackToLogin, CircularProgressButton llAnonymousReg,
      TextInputEditText loginEditText, TextInputLayout loginEditTextWrapper,
      TextInputEditText passphraseEditText, TextInputLayout passphraseEditTextWrapper,
      ImageView passwordVisible, MaterialProgressBar progressIndicator,
      CircularProgressButton registerAccountButton, LinearLayout registrationItems,
      LinearLayout termsHolder, Barrier topBarrier) {
    super(_bindingComponent, _root, _localFieldCount);
    this.goBackToLogin = goBackToLogin;
    this.llAnonymousReg = llAnonymousReg;
    this.loginEditText = loginEditText;
    this.loginEditTextWrapper = loginEditTextWrapper;
    this.passphraseEditText = passphraseEditText;
    this.passphraseEditTextWrapper = passphraseEditTextWrapper;
    this.passwordVisible = passwordVisible;
    this.progressIndicator = progressIndicator;
    this.registerAccountButton = registerAccountButton;
    this.registrationItems = registrationItems;
    this.termsHolder = termsHolder;
    this.topBarrier = topBarrier;
  }

  public abstract void setViewmodel(@Nullable AccountViewModel viewmodel);

  @Nullable
  public AccountViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static RegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Overloads without a component argument fall back to DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated view is added to root.
    return ViewDataBinding.<RegisterBinding>inflateInternal(inflater, R.layout.register, root, attachToRoot, component);
  }

  @NonNull
  public static RegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller must add the returned root view
    // itself.
    return ViewDataBinding.<RegisterBinding>inflateInternal(inflater, R.layout.register, null, false, component);
  }

  /**
   * Binds a view already inflated from the register layout, using the default component.
   */
  public static RegisterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RegisterBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding class to create for the view.
    return (RegisterBinding)bind(component, view, R.layout.register);
  }
}
