/*
 * Keeps the text of one TextView in step with the name of a FormItemModel. setForm stores the
 * model, raises bit 0x1 in mDirtyFlags and requests a rebind; executeBindings later takes and
 * clears the flags under the object's lock and writes form.getName() into the text view. The
 * constructor raises bit 0x2 through invalidateAll, so the first pass runs even when no model was
 * set. No observables are registered, so a later change to the model's name is only picked up once
 * setForm or invalidateAll runs again.
 */
package dk.evbefen.borgertip.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import dk.evbefen.borgertip.BR;
import dk.evbefen.borgertip.R;

public class FormItemBindingImpl extends FormItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array; slots 0 and 1 are absent because the root
        // card and the text view are found through their layout tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.backgroundCardView, 2);
        sViewsWithIds.put(dk.borgertip.ishoj.R.id.formIcon, 3);
        sViewsWithIds.put(dk.borgertip.ishoj.R.id.main_icon, 4);
    }
    // views
    @NonNull
    private final android.widget.TextView mboundView1;

    public FormItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree and fills a five-slot array indexed by the slot numbers
        // above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FormItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields, because this binding watches no observables; this matches the
        // empty switch in onFieldChange.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (com.google.android.material.card.MaterialCardView) bindings[0]
            , (android.widget.ImageView) bindings[4]
            );
        // Clears the tags that mapBindings used to find these views, so the tags no longer hold
        // binding markers.
        this.formItemContainer.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing into them, because the 0x2 bit alone
                // already makes executeBindings refresh everything.
                mDirtyFlags = 0x2L;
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
        // Only the form variable belongs to this layout; any other id returns false so the caller
        // can tell the value was not applied.
        if (BR.form == variableId) {
            setForm((dk.evbefen.borgertip.form.FormItemModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setForm(@Nullable dk.evbefen.borgertip.form.FormItemModel Form) {
        this.mForm = Form;
        synchronized(this) {
            // The OR keeps any bits that are already pending from earlier calls.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.form);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a bit raised by another thread during
            // this pass is kept for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        dk.evbefen.borgertip.form.FormItemModel form = mForm;
        java.lang.String formName = null;

        // Mask 0x3 covers both the form bit and the full-refresh bit; with a null model, formName
        // stays null and the text view is cleared.
        if ((dirtyFlags & 0x3L) != 0) {



                if (form != null) {
                    // read form.name
                    formName = form.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, formName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): form
        flag 1 (0x2L): null
    flag mapping end*/
}
