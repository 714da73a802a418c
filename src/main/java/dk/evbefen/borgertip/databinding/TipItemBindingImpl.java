/*
 * Binds one TipItemModel to a tip card: the title goes into a TextView, and the presentation-info
 * keys and values go into two LinearLayout columns through setPresentationInfo. setTip or
 * setVariable stores the model, sets a dirty bit and asks for a rebind. executeBindings later
 * takes and clears the dirty bits, then writes all three views. mDirtyFlags is the state the
 * setters and executeBindings share, and it is only read or written inside synchronized(this).
 */
package dk.evbefen.borgertip.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import dk.evbefen.borgertip.BR;

public class TipItemBindingImpl extends TipItemBinding  {

    // views
    @NonNull
    private final com.google.android.material.card.MaterialCardView mboundView0;

    public TipItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root card, the title and the two presentation-info columns.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }
    /**
     * The slots of the bindings array match the casts below: 0 is the root card, 1 the title, 2
     * the names column and 3 the values column.
     */
    private TipItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[3]
            );
        this.mboundView0 = (com.google.android.material.card.MaterialCardView) bindings[0];
        // Clearing the tags removes the markers that mapBindings used to find these views.
        this.mboundView0.setTag(null);
        this.tipNames.setTag(null);
        this.tipTitle.setTag(null);
        this.tipValues.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings writes the views even before a tip
        // is set; with mTip still null, the title is set to null and both columns get null lists.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means "everything". executeBindings tests the mask 0x3, so this bit
                // alone causes a full write.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, that is, after a setTip or invalidateAll that no
            // executeBindings has consumed yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is the id of the tip variable. Any other id returns false.
        if (BR.tip == variableId) {
            setTip((dk.evbefen.borgertip.tip.TipItemModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTip(@Nullable dk.evbefen.borgertip.tip.TipItemModel Tip) {
        this.mTip = Tip;
        synchronized(this) {
            // OR keeps a pending invalidate bit: with 0x2 already set, the flags become 0x2 | 0x1
            // = 0x3.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.tip);
        // Several setTip calls before the rebind runs lead to one executeBindings, which reads
        // whatever mTip holds at that moment.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never marks this binding dirty.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared in one locked step. A setTip arriving after this sets its bit
        // again and gets its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        dk.evbefen.borgertip.tip.TipItemModel tip = mTip;
        java.lang.String tipTitle = null;
        dk.evbefen.borgertip.tip.TipItemModel.PresentationInfo tipPresentationInfo = null;
        java.util.ArrayList<java.lang.String> tipPresentationInfoKeys = null;
        java.util.ArrayList<java.lang.String> tipPresentationInfoValues = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null tip leaves the title, the presentation info and both lists null, and all
                // three views are still written with those nulls.
                if (tip != null) {
                    // read tip.title
                    tipTitle = tip.getTitle();
                    // read tip.presentationInfo
                    tipPresentationInfo = tip.getPresentationInfo();
                }
                if (tipPresentationInfo != null) {
                    // read tip.presentationInfo.keys
                    tipPresentationInfoKeys = tipPresentationInfo.getKeys();
                    // read tip.presentationInfo.values
                    tipPresentationInfoValues = tipPresentationInfo.getValues();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tipTitle, tipTitle);
            // Keys and values go to separate columns, each inflated with its own row layout: names
            // in tipNames, values in tipValues.
            dk.evbefen.borgertip.utils.EntryBindingAdapterKt.setPresentationInfo(this.tipNames, tipPresentationInfoKeys, dk.evbefen.borgertip.R.layout.tip_details_presentationinfo_name);
            dk.evbefen.borgertip.utils.EntryBindingAdapterKt.setPresentationInfo(this.tipValues, tipPresentationInfoValues, dk.evbefen.borgertip.R.layout.tip_details_presentationinfo_value);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): tip
        flag 1 (0x2L): null
    flag mapping end*/
}
