/*
 * Concrete binding for the tip-details screen that keeps the names column and the values column in
 * step with the view model. It finds its views by binding tag or by id, then tracks stale parts in
 * a bit set: 0x1 when presentationInfoName changes, 0x2 when presentationInfoValue changes, 0x4
 * when a new view model is set and 0x8 on a full invalidation. executeBindings takes and clears
 * those bits and re-reads only what they cover. It also moves its listeners onto the current two
 * observable fields and passes each list, with its row layout, to setPresentationInfo.
 */
package dk.evbefen.borgertip.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import dk.evbefen.borgertip.BR;
import dk.borgertip.ishoj.R;

public class ActivityTipDetailsBindingImpl extends ActivityTipDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 3 to 7 of the bindings array; slots 0 to 2 are the views carrying
        // binding tags, which the data expressions write to.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.addCommentBottomSheet, 3);
        sViewsWithIds.put(R.id.tipDetailsActionControl, 4);
        sViewsWithIds.put(dk.evbefen.borgertip.R.id.tipDetailsTop, 5);
        sViewsWithIds.put(R.id.listSwipeRefresh, 6);
        sViewsWithIds.put(R.id.additionalInfoList, 7);
    }

    public ActivityTipDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 8 slots, one per view index cast below, before the private
        // constructor assigns them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityTipDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots: 0 for presentationInfoName and 1 for presentationInfoValue,
        // matching the cases in onFieldChange and the updateRegistration calls.
        super(bindingComponent, root, 2
            , (android.view.View) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[6]
            , (android.view.View) bindings[4]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (com.google.android.material.appbar.AppBarLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            );
        // Clears the binding tags on the three data-bound views once the lookup has found them.
        this.tipDetailsContentView.setTag(null);
        this.tipDetailsNames.setTag(null);
        this.tipDetailsValues.setTag(null);
        // Stores this binding on the root, so a later bind on the same view returns this instance.
        setRootTag(root);
        // Marks everything stale, so the first pass fills both columns.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs: 0x8 alone is enough, because the name mask 0xd and
                // the value mask 0xe both contain it, so both columns are rebuilt.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work; the starting all-ones value also
            // counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only tipDetailsVM belongs to this layout; any other id returns false to say the variable
        // was not taken.
        if (BR.tipDetailsVM == variableId) {
            setTipDetailsVM((dk.evbefen.borgertip.tip.details.TipDetailsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTipDetailsVM(@Nullable dk.evbefen.borgertip.tip.details.TipDetailsViewModel TipDetailsVM) {
        // The new model sets 0x4, which both 0xd and 0xe contain, so both columns and both field
        // registrations are redone, even when the same object is set again.
        this.mTipDetailsVM = TipDetailsVM;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Notifies observers of this binding's tipDetailsVM property before the rebind is
        // scheduled.
        notifyPropertyChanged(BR.tipDetailsVM);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration, so 0 is the name field and 1 is
        // the value field; any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeTipDetailsVMPresentationInfoName((androidx.databinding.ObservableField<java.util.List<java.lang.String>>) object, fieldId);
            case 1 :
                return onChangeTipDetailsVMPresentationInfoValue((androidx.databinding.ObservableField<java.util.List<java.lang.String>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTipDetailsVMPresentationInfoName(androidx.databinding.ObservableField<java.util.List<java.lang.String>> TipDetailsVMPresentationInfoName, int fieldId) {
        // Only fieldId 0, the whole-value notification an ObservableField sends from set, marks
        // the names column stale; other ids report false.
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
    private boolean onChangeTipDetailsVMPresentationInfoValue(androidx.databinding.ObservableField<java.util.List<java.lang.String>> TipDetailsVMPresentationInfoValue, int fieldId) {
        // Same rule for the values column, which uses bit 0x2.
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a change arriving while the views are
            // written sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.List<java.lang.String> tipDetailsVMPresentationInfoNameGet = null;
        dk.evbefen.borgertip.tip.details.TipDetailsViewModel tipDetailsVM = mTipDetailsVM;
        androidx.databinding.ObservableField<java.util.List<java.lang.String>> tipDetailsVMPresentationInfoValue = null;
        java.util.List<java.lang.String> tipDetailsVMPresentationInfoValueGet = null;
        androidx.databinding.ObservableField<java.util.List<java.lang.String>> tipDetailsVMPresentationInfoName = null;

        // 0xf covers all four bits; if none is set, nothing is read and the locals stay null.
        if ((dirtyFlags & 0xfL) != 0) {


            // Example: after only the name field changes, the flags are 0x1; 0x1 & 0xd is nonzero
            // but 0x1 & 0xe is zero, so only the name list is re-read.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (tipDetailsVM != null) {
                        // read tipDetailsVM.presentationInfoName
                        tipDetailsVMPresentationInfoName = tipDetailsVM.getPresentationInfoName();
                    }
                    // Moves slot 0's listener onto the current field; with a null model the field
                    // is null and the old registration is dropped.
                    updateRegistration(0, tipDetailsVMPresentationInfoName);


                    if (tipDetailsVMPresentationInfoName != null) {
                        // read tipDetailsVM.presentationInfoName.get()
                        tipDetailsVMPresentationInfoNameGet = tipDetailsVMPresentationInfoName.get();
                    }
            }
            if ((dirtyFlags & 0xeL) != 0) {

                    if (tipDetailsVM != null) {
                        // read tipDetailsVM.presentationInfoValue
                        tipDetailsVMPresentationInfoValue = tipDetailsVM.getPresentationInfoValue();
                    }
                    // Same for slot 1 and the value field.
                    updateRegistration(1, tipDetailsVMPresentationInfoValue);


                    if (tipDetailsVMPresentationInfoValue != null) {
                        // read tipDetailsVM.presentationInfoValue.get()
                        tipDetailsVMPresentationInfoValueGet = tipDetailsVMPresentationInfoValue.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {

            // A null model or a null field passes a null list to the adapter, together with the
            // names row layout.
            dk.evbefen.borgertip.utils.EntryBindingAdapterKt.setPresentationInfo(this.tipDetailsNames, tipDetailsVMPresentationInfoNameGet, dk.evbefen.borgertip.R.layout.tip_details_presentationinfo_name);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Same adapter for the values column, with its own row layout.
            dk.evbefen.borgertip.utils.EntryBindingAdapterKt.setPresentationInfo(this.tipDetailsValues, tipDetailsVMPresentationInfoValueGet, dk.evbefen.borgertip.R.layout.tip_details_presentationinfo_value);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
