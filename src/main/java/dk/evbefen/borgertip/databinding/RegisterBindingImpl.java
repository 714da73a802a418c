/*
 * Keeps the registration screen's views and an AccountViewModel in sync in both directions. Five
 * observable fields of the view model (passphrase, register items, login, disclaimer, terms flag)
 * each own one bit in mDirtyFlags, a view-model swap owns 0x20 and a full invalidation owns 0x40.
 * Field callbacks and setters only set bits and request a rebind. executeBindings later takes and
 * clears the bits and pushes just the affected values into the views. Text typed into the two edit
 * fields and checkbox toggles flow back into the same fields through three
 * InverseBindingListeners, while click listeners are cached and pointed at the current view model
 * on each rebind.
 */
package dk.evbefen.borgertip.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import dk.evbefen.borgertip.BR;
import dk.borgertip.ishoj.R;

public class RegisterBindingImpl extends RegisterBinding {

  /**
   * Null, so mapBindings resolves no included layouts.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  /**
   * Views found by id rather than by tag, mapped to their slot in the array mapBindings fills:
   * slots 9 to 15 here, while slots 0 to 8 are the tagged views whose tags the constructor clears.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.loginEditTextWrapper, 9);
    sViewsWithIds.put(R.id.passphraseEditTextWrapper, 10);
    sViewsWithIds.put(R.id.passwordVisible, 11);
    sViewsWithIds.put(dk.evbefen.borgertip.R.id.ll_Anonymous_reg, 12);
    sViewsWithIds.put(dk.evbefen.borgertip.R.id.topBarrier, 13);
    sViewsWithIds.put(R.id.termsHolder, 14);
    sViewsWithIds.put(R.id.progressIndicator, 15);
  }

  /**
   * Views held by this class rather than the base: slot 0 is the root FrameLayout, 1 a
   * ConstraintLayout, 5 the checkbox bound to termsChecked and 6 the text bound to the disclaimer.
   */
  private final android.widget.FrameLayout mboundView0;
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
  private final android.widget.CheckBox mboundView5;
  private final android.widget.TextView mboundView6;
  /**
   * Listener instances reused across rebinds; each is created on first use in executeBindings and
   * then pointed at the current view model through setValue.
   */
  private OnClickListenerImpl3 mViewmodelOnGoToLoginClickedAndroidViewViewOnClickListener;
  private OnClickListenerImpl2 mViewmodelOnCreateNewAccountClickedAndroidViewViewOnClickListener;
  private OnClickListenerImpl mViewmodelShowTermUIAndroidViewViewOnClickListener;
  private OnClickListenerImpl1 mViewmodelOnTermsClickedAndroidViewViewOnClickListener;

  /**
   * Runs when the login field's text changes, once setTextWatcher has installed it on a full
   * invalidation, and copies the text into viewmodel.login. If the view model or its login field
   * is null, the edit is dropped. The set then reaches onFieldChange as local id 2, marking bit
   * 0x4 so the field is rebound.
   */
  private InverseBindingListener loginEditTextandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewmodel.login.get()
      //         is viewmodel.login.set((java.lang.String) callbackArg_0)
      java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter
          .getTextString(loginEditText);
      dk.evbefen.borgertip.account.AccountViewModel viewmodel = mViewmodel;
      boolean viewmodelLoginJavaLangObjectNull = false;
      viewmodelLoginJavaLangObjectNull = (viewmodel) != (null);
      if (viewmodelLoginJavaLangObjectNull) {

        androidx.databinding.ObservableField<java.lang.String> viewmodelLogin = viewmodel
            .getLogin();

        viewmodelLoginJavaLangObjectNull = (viewmodelLogin) != (null);
        if (viewmodelLoginJavaLangObjectNull) {
          viewmodelLogin.set(((java.lang.String) (callbackArg_0)));
        }
      }
    }
  };
  /**
   * Copies the checkbox state into viewmodel.termsChecked when the user toggles it, skipping a
   * null view model or field. The set comes back as local id 4 (bit 0x10), which reselects the
   * register button's listener in executeBindings.
   */
  private InverseBindingListener mboundView5androidCheckedAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewmodel.termsChecked.get()
      //         is viewmodel.termsChecked.set((java.lang.Boolean) callbackArg_0)
      boolean callbackArg_0 = mboundView5.isChecked();
      dk.evbefen.borgertip.account.AccountViewModel viewmodel = mViewmodel;
      // viewmodel.termsChecked != null
      boolean viewmodelTermsCheckedJavaLangObjectNull = false;
      // viewmodel != null
      boolean viewmodelJavaLangObjectNull = false;
      // viewmodel.termsChecked
      androidx.databinding.ObservableField<java.lang.Boolean> viewmodelTermsChecked = null;
      viewmodelJavaLangObjectNull = (viewmodel) != (null);
      if (viewmodelJavaLangObjectNull) {


        viewmodelTermsChecked = viewmodel.getTermsChecked();

        viewmodelTermsCheckedJavaLangObjectNull = (viewmodelTermsChecked) != (null);
        if (viewmodelTermsCheckedJavaLangObjectNull) {
          viewmodelTermsChecked.set(((boolean) (callbackArg_0)));
        }
      }
    }
  };
  /**
   * Same flow as the login listener, for the passphrase field: text goes into viewmodel.passphrase
   * and returns as local id 0 (bit 0x1).
   */
  private InverseBindingListener passphraseEditTextandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewmodel.passphrase.get()
      //         is viewmodel.passphrase.set((java.lang.String) callbackArg_0)
      java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter
          .getTextString(passphraseEditText);
      // viewmodel.passphrase != null
      boolean viewmodelPassphraseJavaLangObjectNull = false;
      dk.evbefen.borgertip.account.AccountViewModel viewmodel = mViewmodel;
      // viewmodel != null
      boolean viewmodelJavaLangObjectNull = false;
      // viewmodel.passphrase
      androidx.databinding.ObservableField<java.lang.String> viewmodelPassphrase = null;
      viewmodelJavaLangObjectNull = (viewmodel) != (null);
      if (viewmodelJavaLangObjectNull) {


        viewmodelPassphrase = viewmodel.getPassphrase();

        viewmodelPassphraseJavaLangObjectNull = (viewmodelPassphrase) != (null);
        if (viewmodelPassphraseJavaLangObjectNull) {
          viewmodelPassphrase.set(((java.lang.String) (callbackArg_0)));
        }
      }
    }
  };
  /**
   * Starts with every bit set until the constructor's invalidateAll replaces the value with 0x40.
   */
  private long mDirtyFlags = -1L;

  /**
   * mapBindings walks root and fills a 16-slot array (indices 0 to 15) with views found by tag or
   * by the sViewsWithIds table.
   */
  public RegisterBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root,
        mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }

  private RegisterBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // 5 is the number of observable local fields, ids 0 to 4, that updateRegistration and
    // onFieldChange use.
    super(bindingComponent, root, 5
        , (android.widget.TextView) bindings[8]
        , (br.com.simplepass.loadingbutton.customViews.CircularProgressButton) bindings[12]
        , (com.google.android.material.textfield.TextInputEditText) bindings[3]
        , (com.google.android.material.textfield.TextInputLayout) bindings[9]
        , (com.google.android.material.textfield.TextInputEditText) bindings[4]
        , (com.google.android.material.textfield.TextInputLayout) bindings[10]
        , (android.widget.ImageView) bindings[11]
        , (me.zhanghai.android.materialprogressbar.MaterialProgressBar) bindings[15]
        , (br.com.simplepass.loadingbutton.customViews.CircularProgressButton) bindings[7]
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.LinearLayout) bindings[14]
        , (androidx.constraintlayout.widget.Barrier) bindings[13]
    );
    // The tags were only needed to locate these views, so they are cleared once the views are held
    // in fields.
    this.goBackToLogin.setTag(null);
    this.loginEditText.setTag(null);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView5 = (android.widget.CheckBox) bindings[5];
    this.mboundView5.setTag(null);
    this.mboundView6 = (android.widget.TextView) bindings[6];
    this.mboundView6.setTag(null);
    this.passphraseEditText.setTag(null);
    this.registerAccountButton.setTag(null);
    this.registrationItems.setTag(null);
    // setRootTag links root to this binding, and invalidateAll schedules the first full bind.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns rather than ORs. 0x40 is part of every mask that executeBindings tests against the
      // stored bits, so it forces every part to rebind. It is also the only bit that installs the
      // text watchers and the checkbox listener.
      mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Only BR.viewmodel is accepted; any other id changes nothing and returns false.
    boolean variableSet = true;
    if (BR.viewmodel == variableId) {
      setViewmodel((dk.evbefen.borgertip.account.AccountViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewmodel(@Nullable dk.evbefen.borgertip.account.AccountViewModel Viewmodel) {
    // Bit 0x20 makes the next executeBindings re-read every view-model field and point the cached
    // click listeners at the new model.
    this.mViewmodel = Viewmodel;
    synchronized (this) {
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(BR.viewmodel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the id given to updateRegistration in executeBindings: 0 passphrase, 1
    // register items, 2 login, 3 disclaimer, 4 terms flag. A true result means the binding has
    // been marked dirty; an unknown id returns false.
    switch (localFieldId) {
      case 0:
        return onChangeViewmodelPassphrase((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
      case 1:
        return onChangeViewmodelRegisterItems((androidx.databinding.ObservableField<java.util.List<dk.evbefen.borgertip.account.model.RegistrationItem>>) object, fieldId);
      case 2:
        return onChangeViewmodelLogin((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
      case 3:
        return onChangeViewmodelDisclaimer((androidx.databinding.ObservableField<android.text.Spanned>) object, fieldId);
      case 4:
        return onChangeViewmodelTermsChecked((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }

  /**
   * Only a whole-value change (BR._all, which ObservableField.set reports) marks bit 0x1. Other
   * property ids return false and cause no rebind.
   */
  private boolean onChangeViewmodelPassphrase(androidx.databinding.ObservableField<java.lang.String> ViewmodelPassphrase, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  /**
   * Same rule as above with bit 0x2, which rebuilds the registration form.
   */
  private boolean onChangeViewmodelRegisterItems(androidx.databinding.ObservableField<java.util.List<dk.evbefen.borgertip.account.model.RegistrationItem>> ViewmodelRegisterItems, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  /**
   * Same rule with bit 0x4, which refreshes the login text.
   */
  private boolean onChangeViewmodelLogin(androidx.databinding.ObservableField<java.lang.String> ViewmodelLogin, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  /**
   * Same rule with bit 0x8, which refreshes the disclaimer text.
   */
  private boolean onChangeViewmodelDisclaimer(androidx.databinding.ObservableField<android.text.Spanned> ViewmodelDisclaimer, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  /**
   * Same rule with bit 0x10, which refreshes the checkbox and the register button's listener
   * together.
   */
  private boolean onChangeViewmodelTermsChecked(androidx.databinding.ObservableField<java.lang.Boolean> ViewmodelTermsChecked, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // The pending bits are taken and cleared under the lock. A change flagged while the views are
    // being updated sets fresh bits for another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String viewmodelPassphraseGet = null;
    java.lang.String viewmodelLoginGet = null;
    android.text.Spanned viewmodelDisclaimerGet = null;
    boolean viewmodelTermsCheckedBoolean0Viewmodel0ViewmodelTermsCheckedBoolean1Viewmodel1 = false;
    dk.evbefen.borgertip.account.AccountViewModel viewmodel = mViewmodel;
    java.lang.Boolean viewmodelTermsCheckedGet = null;
    java.util.List<dk.evbefen.borgertip.account.model.RegistrationItem> viewmodelRegisterItemsGet = null;
    androidx.databinding.ObservableField<java.lang.String> viewmodelPassphrase = null;
    OnClickListenerImpl3 viewmodelOnGoToLoginClickedAndroidViewViewOnClickListener = null;
    androidx.databinding.ObservableField<java.lang.String> viewmodelLogin = null;
    OnClickListenerImpl2 viewmodelOnCreateNewAccountClickedAndroidViewViewOnClickListener = null;
    androidx.databinding.ObservableField<java.util.List<dk.evbefen.borgertip.account.model.RegistrationItem>> viewmodelRegisterItems = null;
    android.view.View.OnClickListener viewmodelShowTermUIAndroidViewViewOnClickListener = null;
    OnClickListenerImpl1 viewmodelOnTermsClickedAndroidViewViewOnClickListener = null;
    androidx.databinding.ObservableField<android.text.Spanned> viewmodelDisclaimer = null;
    androidx.databinding.ObservableField<java.lang.Boolean> viewmodelTermsChecked = null;

    // 0x7f covers bits 0x1 through 0x40; the derived bits 0x80 and 0x100 are set only inside this
    // block.
    if ((dirtyFlags & 0x7fL) != 0) {


      // 0x61 means the passphrase changed, the view model was swapped, or there was a full
      // invalidation. updateRegistration(0, ...) moves the observation for local id 0 onto
      // whichever field instance is current, so a new view model's field is watched.
      if ((dirtyFlags & 0x61L) != 0) {
        // read viewmodel.passphrase
        viewmodelPassphrase = null;
        if ((viewmodel != null)) {
          viewmodelPassphrase = viewmodel.getPassphrase();
        }
        updateRegistration(0, viewmodelPassphrase);


        if ((viewmodelPassphrase != null)) {
          // read viewmodel.passphrase.get()
          viewmodelPassphraseGet = viewmodelPassphrase.get();
        }
      }
      // These two listeners depend only on the view model, so only 0x20 or 0x40 rebuild them. With
      // a null view model both stay null and the views get no listener.
      if (((dirtyFlags & 0x60L) != 0) && (viewmodel != null)) {
        // read viewmodel::onGoToLoginClicked
        viewmodelOnGoToLoginClickedAndroidViewViewOnClickListener = (((mViewmodelOnGoToLoginClickedAndroidViewViewOnClickListener == null) ? (mViewmodelOnGoToLoginClickedAndroidViewViewOnClickListener = new OnClickListenerImpl3()) : mViewmodelOnGoToLoginClickedAndroidViewViewOnClickListener).setValue(viewmodel));
        // read viewmodel::onTermsClicked
        viewmodelOnTermsClickedAndroidViewViewOnClickListener = (((mViewmodelOnTermsClickedAndroidViewViewOnClickListener == null) ? (mViewmodelOnTermsClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mViewmodelOnTermsClickedAndroidViewViewOnClickListener).setValue(viewmodel));
      }
      // 0x62 re-reads the register items; a null view model or field leaves the list null for
      // setRegistrationForm.
      if ((dirtyFlags & 0x62L) != 0) {
        // read viewmodel.registerItems
        viewmodelRegisterItems = null;
        if ((viewmodel != null)) {
          viewmodelRegisterItems = viewmodel.getRegisterItems();
        }
        updateRegistration(1, viewmodelRegisterItems);


        if ((viewmodelRegisterItems != null)) {
          // read viewmodel.registerItems.get()
          viewmodelRegisterItemsGet = viewmodelRegisterItems.get();
        }
      }
      if ((dirtyFlags & 0x64L) != 0) {
        // read viewmodel.login
        viewmodelLogin = null;
        if ((viewmodel != null)) {
          viewmodelLogin = viewmodel.getLogin();
        }
        updateRegistration(2, viewmodelLogin);


        if ((viewmodelLogin != null)) {
          // read viewmodel.login.get()
          viewmodelLoginGet = viewmodelLogin.get();
        }
      }
      if ((dirtyFlags & 0x68L) != 0) {
        // read viewmodel.disclaimer
        viewmodelDisclaimer = null;
        if ((viewmodel != null)) {
          viewmodelDisclaimer = viewmodel.getDisclaimer();
        }
        updateRegistration(3, viewmodelDisclaimer);


        if ((viewmodelDisclaimer != null)) {
          // read viewmodel.disclaimer.get()
          viewmodelDisclaimerGet = viewmodelDisclaimer.get();
        }
      }
      // safeUnbox turns a null Boolean into false, so a missing flag counts as not accepted.
      // Example: termsChecked holds true, so 0x100 is added and the create-account listener is
      // built below; it holds false or null, so 0x80 is added and the show-terms listener is built
      // instead.
      if ((dirtyFlags & 0x70L) != 0) {
        // read viewmodel.termsChecked
        viewmodelTermsChecked = null;
        if ((viewmodel != null)) {
          viewmodelTermsChecked = viewmodel.getTermsChecked();
        }
        updateRegistration(4, viewmodelTermsChecked);


        if ((viewmodelTermsChecked != null)) {
          // read viewmodel.termsChecked.get()
          viewmodelTermsCheckedGet = viewmodelTermsChecked.get();
        }


        viewmodelTermsCheckedBoolean0Viewmodel0ViewmodelTermsCheckedBoolean1Viewmodel1 = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelTermsCheckedGet);
        // 0x100: terms accepted, 0x80: terms not accepted
        if ((dirtyFlags & 0x70L) != 0) {
          if (viewmodelTermsCheckedBoolean0Viewmodel0ViewmodelTermsCheckedBoolean1Viewmodel1) {
                  dirtyFlags |= 0x100L;
          }
          else {
                  dirtyFlags |= 0x80L;
          }
        }
      }
    }
    // Exactly one of 0x80 and 0x100 can be set in a pass, so only the listener matching the
    // checkbox state is built.
    if ((dirtyFlags & 0x80L) != 0) {

      if (viewmodel != null) {
        viewmodelShowTermUIAndroidViewViewOnClickListener = ((mViewmodelShowTermUIAndroidViewViewOnClickListener == null) ? (mViewmodelShowTermUIAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewmodelShowTermUIAndroidViewViewOnClickListener).setValue(viewmodel);
      }
    }
    if ((dirtyFlags & 0x100L) != 0) {

      if (viewmodel != null) {
        viewmodelOnCreateNewAccountClickedAndroidViewViewOnClickListener = ((mViewmodelOnCreateNewAccountClickedAndroidViewViewOnClickListener == null) ? (mViewmodelOnCreateNewAccountClickedAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mViewmodelOnCreateNewAccountClickedAndroidViewViewOnClickListener).setValue(viewmodel);
      }
    }

    // Chooses the register button's listener. Accepted terms route to onCreateNewAccountClicked;
    // otherwise the showTermUI listener built above stays. Outside 0x70 the value is nulled, but
    // it is not applied, because the button is updated only under 0x70.
    if ((dirtyFlags & 0x70L) != 0) {

      if (viewmodelTermsCheckedBoolean0Viewmodel0ViewmodelTermsCheckedBoolean1Viewmodel1) {
              viewmodelShowTermUIAndroidViewViewOnClickListener = viewmodelOnCreateNewAccountClickedAndroidViewViewOnClickListener;
      }
    } else {
      viewmodelShowTermUIAndroidViewViewOnClickListener = null;
    }
    if ((dirtyFlags & 0x60L) != 0) {

      // Clicks on the go-back control go to onGoToLoginClicked, and clicks on the disclaimer text
      // go to onTermsClicked.
      this.goBackToLogin.setOnClickListener(viewmodelOnGoToLoginClickedAndroidViewViewOnClickListener);
      this.mboundView6.setOnClickListener(viewmodelOnTermsClickedAndroidViewViewOnClickListener);
    }
    if ((dirtyFlags & 0x64L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.loginEditText, viewmodelLoginGet);
    }
    // Only a full invalidation installs the inverse listeners. They stay attached through later
    // passes and carry user edits back to the view model.
    if ((dirtyFlags & 0x40L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.loginEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, loginEditTextandroidTextAttrChanged);
      androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mboundView5, (android.widget.CompoundButton.OnCheckedChangeListener)null, mboundView5androidCheckedAttrChanged);
      androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passphraseEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passphraseEditTextandroidTextAttrChanged);
    }
    if ((dirtyFlags & 0x70L) != 0) {

      // The checkbox state and the button's listener are applied under the same mask, so the
      // button's behaviour always matches what the box shows.
      androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView5, viewmodelTermsCheckedBoolean0Viewmodel0ViewmodelTermsCheckedBoolean1Viewmodel1);
      this.registerAccountButton.setOnClickListener(viewmodelShowTermUIAndroidViewViewOnClickListener);
    }
    if ((dirtyFlags & 0x68L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, viewmodelDisclaimerGet);
    }
    if ((dirtyFlags & 0x61L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passphraseEditText, viewmodelPassphraseGet);
    }
    if ((dirtyFlags & 0x62L) != 0) {

        // Passes the register items and the register_item layout id to setRegistrationForm, which
        // fills the registrationItems container.
        dk.evbefen.borgertip.utils.EntryBindingAdapterKt.setRegistrationForm(this.registrationItems, viewmodelRegisterItemsGet, dk.evbefen.borgertip.R.layout.register_item);
    }
  }
  /**
   * Forwards a click to showTermUI on the wrapped view model. setValue returns null for a null
   * model, so the view gets no listener rather than one whose onClick would dereference null.
   */
  public static class OnClickListenerImpl implements android.view.View.OnClickListener{
    private dk.evbefen.borgertip.account.AccountViewModel value;
    public OnClickListenerImpl setValue(dk.evbefen.borgertip.account.AccountViewModel value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      this.value.showTermUI(arg0); 
    }
  }
  /**
   * Same pattern, forwarding clicks to onTermsClicked.
   */
  public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
    private dk.evbefen.borgertip.account.AccountViewModel value;
    public OnClickListenerImpl1 setValue(dk.evbefen.borgertip.account.AccountViewModel value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      this.value.onTermsClicked(arg0); 
    }
  }
  /**
   * Same pattern, forwarding clicks to onCreateNewAccountClicked; it is used only when the terms
   * are accepted.
   */
  public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
    private dk.evbefen.borgertip.account.AccountViewModel value;
    public OnClickListenerImpl2 setValue(dk.evbefen.borgertip.account.AccountViewModel value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      this.value.onCreateNewAccountClicked(arg0); 
    }
  }
  /**
   * Same pattern, forwarding clicks to onGoToLoginClicked.
   */
  public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
    private dk.evbefen.borgertip.account.AccountViewModel value;
    public OnClickListenerImpl3 setValue(dk.evbefen.borgertip.account.AccountViewModel value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      this.value.onGoToLoginClicked(arg0); 
    }
  }
}
