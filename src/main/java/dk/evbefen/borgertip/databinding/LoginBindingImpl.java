/*
 * Two-way binds the login form to an AccountViewModel. The email field, passphrase field and
 * remember checkbox mirror the view model's login, passphrase and isChecked ObservableFields, and
 * the create-account text forwards clicks to onGoToCreateNewAccountClicked. Inbound changes arrive
 * through setViewmodel and the three registered observables; each raises its own bit in
 * mDirtyFlags, and executeBindings reads only the values whose bits are set and pushes them into
 * the views. Outbound changes go through three InverseBindingListeners, attached whenever the
 * full-refresh bit 0x10 is set, which copy a view's current text or checked state into the
 * matching ObservableField.
 */
package dk.evbefen.borgertip.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import dk.evbefen.borgertip.BR;
import dk.evbefen.borgertip.R;

public class LoginBindingImpl extends LoginBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ten views are found by id into slots 5 to 14. Slots 0 to 4 hold the root layout, the
        // email field, the passphrase field, the checkbox and the create-account text; these are
        // found through layout tags, and they are the views that receive bound values.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bt_switch_environment, 5);
        sViewsWithIds.put(dk.borgertip.ishoj.R.id.loginWebview, 6);
        sViewsWithIds.put(dk.borgertip.ishoj.R.id.clLoginParent, 7);
        sViewsWithIds.put(dk.borgertip.ishoj.R.id.loginEditTextWrapper, 8);
        sViewsWithIds.put(dk.borgertip.ishoj.R.id.passphraseEditTextWrapper, 9);
        sViewsWithIds.put(dk.borgertip.ishoj.R.id.passwordVisible, 10);
        sViewsWithIds.put(dk.borgertip.ishoj.R.id.forgotPassword, 11);
        sViewsWithIds.put(R.id.bt_switch_environment2, 12);
        sViewsWithIds.put(dk.borgertip.ishoj.R.id.ll_Anonymous, 13);
        sViewsWithIds.put(dk.borgertip.ishoj.R.id.loginButton, 14);
    }
    // listeners
    private OnClickListenerImpl mViewmodelOnGoToCreateNewAccountClickedAndroidViewViewOnClickListener;

    public LoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the total number of slots, indexes 0 to 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private LoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The three local fields are the ObservableFields that executeBindings registers through
        // updateRegistration under ids 0, 1 and 2.
        super(bindingComponent, root, 3
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[11]
            , (br.com.simplepass.loadingbutton.customViews.CircularProgressButton) bindings[13]
            , (br.com.simplepass.loadingbutton.customViews.CircularProgressButton) bindings[14]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (android.webkit.WebView) bindings[6]
            , (android.widget.RelativeLayout) bindings[0]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.CheckBox) bindings[3]
            );
        this.createNewAccount.setTag(null);
        this.loginEmailEditText.setTag(null);
        this.mainContent.setTag(null);
        this.passphraseEditText.setTag(null);
        this.rememberPassword.setTag(null);
        setRootTag(root);
        // The inverse listeners were already created by their field initializers before this body
        // runs, so the first executeBindings can attach them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The 0x10 bit alone is enough, because every mask in executeBindings includes it.
                // One bit therefore refreshes every view and also attaches the text and check
                // watchers.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewmodel variable is accepted; any other id returns false.
        if (BR.viewmodel == variableId) {
            setViewmodel((dk.evbefen.borgertip.account.AccountViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewmodel(@Nullable dk.evbefen.borgertip.account.AccountViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x8 is part of masks 0x18, 0x19, 0x1a and 0x1c, so a new view model causes every
            // field to be re-read and all three observables to be re-registered.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id that executeBindings gave to updateRegistration: 0 for
        // passphrase, 1 for login and 2 for isChecked. Returning true tells the base class that a
        // rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelPassphrase((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewmodelLogin((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewmodelIsChecked((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelPassphrase(androidx.databinding.ObservableField<java.lang.String> ViewmodelPassphrase, int fieldId) {
        // Only field id 0 counts, which is the id an ObservableField reports when its value is
        // set; any other id leaves the flags unchanged and returns false.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelLogin(androidx.databinding.ObservableField<java.lang.String> ViewmodelLogin, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelIsChecked(androidx.databinding.ObservableField<java.lang.Boolean> ViewmodelIsChecked, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears the flags under the lock, so bits raised by a change during
            // this pass survive for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads mViewmodel once into a local, so every branch of this pass works on the same
        // object.
        dk.evbefen.borgertip.account.AccountViewModel viewmodel = mViewmodel;
        boolean viewmodelIsCheckedJavaLangObjectNull = false;
        androidx.databinding.ObservableField<java.lang.String> viewmodelLogin = null;
        androidx.databinding.ObservableField<java.lang.Boolean> viewmodelIsChecked = null;
        OnClickListenerImpl viewmodelOnGoToCreateNewAccountClickedAndroidViewViewOnClickListener = null;
        java.lang.Boolean viewmodelIsCheckedGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelPassphrase = null;
        java.lang.String viewmodelPassphraseGet = null;
        java.lang.String viewmodelLoginGet = null;

        // 0x1f matches any of the five bits; the inner blocks then narrow the check to each field.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is the passphrase bit (0x1) plus the view model bit (0x8) plus the full-refresh
            // bit (0x10). Registering id 0 with the current field, or with null, detaches the
            // change listener from the previous view model's field.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.passphrase
                        viewmodelPassphrase = viewmodel.getPassphrase();
                    }
                    updateRegistration(0, viewmodelPassphrase);


                    if (viewmodelPassphrase != null) {
                        // read viewmodel.passphrase.get()
                        viewmodelPassphraseGet = viewmodelPassphrase.get();
                    }
            }
            // 0x18 leaves out the three field bits, because the click target depends only on which
            // view model is set. With a null view model the local stays null, and createNewAccount
            // loses its click listener.
            if ((dirtyFlags & 0x18L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel::onGoToCreateNewAccountClicked
                        viewmodelOnGoToCreateNewAccountClickedAndroidViewViewOnClickListener = ((mViewmodelOnGoToCreateNewAccountClickedAndroidViewViewOnClickListener == null) ? (mViewmodelOnGoToCreateNewAccountClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewmodelOnGoToCreateNewAccountClickedAndroidViewViewOnClickListener).setValue(viewmodel);
                    }
            }
            // 0x1a adds the login bit 0x2 and follows the same order as the passphrase block:
            // register first, then read.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.login
                        viewmodelLogin = viewmodel.getLogin();
                    }
                    updateRegistration(1, viewmodelLogin);


                    if (viewmodelLogin != null) {
                        // read viewmodel.login.get()
                        viewmodelLoginGet = viewmodelLogin.get();
                    }
            }
            // 0x1c adds the isChecked bit 0x4. safeUnbox turns a null Boolean into false, whether
            // the null comes from a missing view model or an unset field, so the box shows
            // unchecked.
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isChecked
                        viewmodelIsChecked = viewmodel.isChecked();
                    }
                    updateRegistration(2, viewmodelIsChecked);


                    if (viewmodelIsChecked != null) {
                        // read viewmodel.isChecked.get()
                        viewmodelIsCheckedGet = viewmodelIsChecked.get();
                    }


                    // read safeUnbox(viewmodel.isChecked.get())
                    viewmodelIsCheckedJavaLangObjectNull = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsCheckedGet);
            }
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.createNewAccount.setOnClickListener(viewmodelOnGoToCreateNewAccountClickedAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // TextViewBindingAdapter.setText skips the update when the shown text already matches,
            // so text that came from the user's own typing is not pushed back into the field.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.loginEmailEditText, viewmodelLoginGet);
        }
        // Runs only on a full refresh. The listeners read mViewmodel at the moment of each change,
        // so replacing the view model later needs no reattaching.
        if ((dirtyFlags & 0x10L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.loginEmailEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, loginEmailEditTextandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passphraseEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passphraseEditTextandroidTextAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.rememberPassword, (android.widget.CompoundButton.OnCheckedChangeListener)null, rememberPasswordandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passphraseEditText, viewmodelPassphraseGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // CompoundButtonBindingAdapter.setChecked changes the box only when its state differs,
            // so a value the user just set is not applied a second time.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rememberPassword, viewmodelIsCheckedJavaLangObjectNull);
        }
    }
    // Inverse binding listeners: write view changes back into the view model
    private InverseBindingListener loginEmailEditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodel.login.get()
            //         is viewmodel.login.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(loginEmailEditText);
            // localize variables for thread safety
            // viewmodel.login
            androidx.databinding.ObservableField<java.lang.String> viewmodelLogin = null;
            // viewmodel.login != null
            boolean viewmodelLoginJavaLangObjectNull = false;
            // viewmodel
            dk.evbefen.borgertip.account.AccountViewModel viewmodel = mViewmodel;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;



            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {




                viewmodelLogin = viewmodel.getLogin();

                viewmodelLoginJavaLangObjectNull = (viewmodelLogin) != (null);
                if (viewmodelLoginJavaLangObjectNull) {




                    viewmodelLogin.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same path for the passphrase field: the text goes into viewmodel.passphrase, which raises
     * bit 0x1 on the next change callback.
     */
    private InverseBindingListener passphraseEditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodel.passphrase.get()
            //         is viewmodel.passphrase.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passphraseEditText);
            // localize variables for thread safety
            // viewmodel.passphrase
            androidx.databinding.ObservableField<java.lang.String> viewmodelPassphrase = null;
            // viewmodel
            dk.evbefen.borgertip.account.AccountViewModel viewmodel = mViewmodel;
            // viewmodel.passphrase != null
            boolean viewmodelPassphraseJavaLangObjectNull = false;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;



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
     * Reads isChecked() as a primitive and stores it boxed, so after a user tap the field holds
     * TRUE or FALSE rather than null.
     */
    private InverseBindingListener rememberPasswordandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewmodel.isChecked.get()
            //         is viewmodel.isChecked.set((java.lang.Boolean) callbackArg_0)
            boolean callbackArg_0 = rememberPassword.isChecked();
            // localize variables for thread safety
            // viewmodel
            dk.evbefen.borgertip.account.AccountViewModel viewmodel = mViewmodel;
            // viewmodel.isChecked
            androidx.databinding.ObservableField<java.lang.Boolean> viewmodelIsChecked = null;
            // viewmodel.isChecked != null
            boolean viewmodelIsCheckedJavaLangObjectNull = false;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;



            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {




                viewmodelIsChecked = viewmodel.isChecked();

                viewmodelIsCheckedJavaLangObjectNull = (viewmodelIsChecked) != (null);
                if (viewmodelIsCheckedJavaLangObjectNull) {




                    viewmodelIsChecked.set(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    // callback impls
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private dk.evbefen.borgertip.account.AccountViewModel value;
        /**
         * Returns null for a null view model, so the view receives no listener instead of one with
         * nothing to call; otherwise it returns itself for direct use in setOnClickListener.
         */
        public OnClickListenerImpl setValue(dk.evbefen.borgertip.account.AccountViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is read at click time, so after setValue the next click goes to the new view
            // model.
            this.value.onGoToCreateNewAccountClicked(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.passphrase
        flag 1 (0x2L): viewmodel.login
        flag 2 (0x4L): viewmodel.isChecked
        flag 3 (0x8L): viewmodel
        flag 4 (0x10L): null
    flag mapping end*/
}
