/*
 * Binds one registration item to a text input row: the outer input layout shows the item's
 * displayName as its hint, and the edit text shows and edits its valueChange field. Dirty bits
 * record what changed, and requestRebind schedules executeBindings, which reads the item once,
 * moves the watch to the current valueChange and pushes only the affected values to the views.
 * Edits flow back through the inverse listener into valueChange, which marks the text bit again.
 */
package dk.evbefen.borgertip.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import dk.evbefen.borgertip.BR;

public class RegisterItemBindingImpl extends RegisterItemBinding  {

    // views
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView0;

    public RegisterItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 slots: the root input layout and its edit text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }
    private RegisterItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable field is watched: registeritem.valueChange as local field 0.
        super(bindingComponent, root, 1
            , (dk.evbefen.borgertip.view.PopupAheadEditText) bindings[1]
            );
        this.mboundView0 = (com.google.android.material.textfield.TextInputLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.registrationItemEditText.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit, so the first pass fills the hint and the text and installs
        // the watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x4 rather than adding it, because the full-refresh bit already falls
                // under both the 0x7 and the 0x6 masks and so refreshes everything the other bits
                // would.
                mDirtyFlags = 0x4L;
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
        // 2 is the id of the registeritem variable. Any other id returns false.
        if (BR.registeritem == variableId) {
            setRegisteritem((dk.evbefen.borgertip.account.model.RegistrationItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Marks the model bit 0x2, so the next pass reads displayName and valueChange again; the text
     * watcher is not reinstalled.
     */
    public void setRegisteritem(@Nullable dk.evbefen.borgertip.account.model.RegistrationItem Registeritem) {
        this.mRegisteritem = Registeritem;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.registeritem);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeRegisteritemValueChange((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, the whole-field notice that ObservableField.set sends, marks the text bit
     * 0x1; any other id reports no change.
     */
    private boolean onChangeRegisteritemValueChange(androidx.databinding.ObservableField<java.lang.String> RegisteritemValueChange, int fieldId) {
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

    @Override
    protected void executeBindings() {
        // The flags are read and reset under the lock, so a change made during this pass is kept
        // for the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads the model once so the whole pass uses a single item.
        dk.evbefen.borgertip.account.model.RegistrationItem registeritem = mRegisteritem;
        java.lang.String registeritemDisplayName = null;
        androidx.databinding.ObservableField<java.lang.String> registeritemValueChange = null;
        java.lang.String registeritemValueChangeGet = null;

        // A valueChange set alone leaves 0x1, so only the text is refreshed; a new item leaves
        // 0x2, which refreshes both hint and text.
        if ((dirtyFlags & 0x7L) != 0) {


            // 0x6 is the model (0x2) or a full invalidate (0x4).
            if ((dirtyFlags & 0x6L) != 0) {

                    if (registeritem != null) {
                        // read registeritem.displayName
                        registeritemDisplayName = registeritem.getDisplayName();
                    }
            }

                if (registeritem != null) {
                    // read registeritem.valueChange
                    registeritemValueChange = registeritem.getValueChange();
                }
                // Moves the change listener to the current valueChange, or drops it when there is
                // none, so edits to a replaced item's field no longer mark this row.
                updateRegistration(0, registeritemValueChange);


                if (registeritemValueChange != null) {
                    // read registeritem.valueChange.get()
                    registeritemValueChangeGet = registeritemValueChange.get();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            this.mboundView0.setHint(registeritemDisplayName);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The adapter skips text equal to what is shown, so the inverse listener's own write
            // coming back does not reset the cursor.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.registrationItemEditText, registeritemValueChangeGet);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The watcher is installed only on a full refresh, since the listener reads
            // mRegisteritem at each edit and never needs replacing.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.registrationItemEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, registrationItemEditTextandroidTextAttrChanged);
        }
    }
    // Inverse binding listener: writes the edited text into registeritem.valueChange
    private InverseBindingListener registrationItemEditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the current text and writes it into the bound item's field; with no item or no
            // field, the edit stays only in the view.
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(registrationItemEditText);
            dk.evbefen.borgertip.account.model.RegistrationItem registeritem = mRegisteritem;
            if (registeritem != null && registeritem.getValueChange() != null) {
                registeritem.getValueChange().set(callbackArg_0);
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): registeritem.valueChange
        flag 1 (0x2L): registeritem
        flag 2 (0x4L): null
    flag mapping end*/
}
