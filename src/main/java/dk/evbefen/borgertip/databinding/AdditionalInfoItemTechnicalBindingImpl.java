/*
 * Concrete binding that fills one technical AdditionalInfo row. It has no observable fields, so
 * updates come only from setTechicalInfo, which sets bit 0x1, or from invalidateAll, which sets
 * 0x2. executeBindings then reads the title, text, formatted date, icon resource and timestamp
 * visibility from the entry in one pass and writes all the bound views together. Because the entry
 * is read once per pass, later changes inside the same object appear only after the entry is set
 * again or the binding is invalidated.
 */
package dk.evbefen.borgertip.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import dk.evbefen.borgertip.BR;

public class AdditionalInfoItemTechnicalBindingImpl extends AdditionalInfoItemTechnicalBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts and no views found only by id: every view used here is found by its
        // binding tag.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public AdditionalInfoItemTechnicalBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root layout at 0 and the four bound views at 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AdditionalInfoItemTechnicalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots, since nothing here is watched for change.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (dk.evbefen.borgertip.view.HTMLTextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        this.icon.setTag(null);
        // The root has no public field, so it is held here to clear its tag.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.message.setTag(null);
        this.timestamp.setTag(null);
        this.title.setTag(null);
        // Registers this binding on the root, so bind on the same view returns it.
        setRootTag(root);
        // Schedules the first fill of the views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 alone is enough, because the single 0x3 mask in executeBindings includes it.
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
        // Only techicalInfo is known here; any other id returns false.
        if (BR.techicalInfo == variableId) {
            setTechicalInfo((dk.evbefen.borgertip.network.model.GetTipDetailsResult.Tip.AdditionalInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTechicalInfo(@Nullable dk.evbefen.borgertip.network.model.GetTipDetailsResult.Tip.AdditionalInfo TechicalInfo) {
        this.mTechicalInfo = TechicalInfo;
        synchronized(this) {
            // Every new entry, null included, sets 0x1 and so repaints all the bound views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.techicalInfo);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch is empty, so no field change is ever reported.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are taken and cleared under the lock, so a set arriving mid-pass leaves new
            // bits for the next pass.
            mDirtyFlags = 0;
        }
        dk.evbefen.borgertip.network.model.GetTipDetailsResult.Tip.AdditionalInfo techicalInfo = mTechicalInfo;
        int techicalInfoIconRes = 0;
        java.lang.String techicalInfoTitle = null;
        int techicalInfoIsTimestampVisible = 0;
        java.lang.String techicalInfoFormattedDate = null;
        java.lang.String techicalInfoText = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null entry the defaults stay: icon resource 0, null texts and visibility
                // 0, which is View.VISIBLE, so the timestamp view stays shown but blank.
                if (techicalInfo != null) {
                    // read techicalInfo.title
                    techicalInfoTitle = techicalInfo.getTitle();
                    // read techicalInfo.isTimestampVisible
                    techicalInfoIsTimestampVisible = techicalInfo.isTimestampVisible();
                    // read techicalInfo.iconRes
                    techicalInfoIconRes = techicalInfo.getIconRes();
                    // read techicalInfo.formattedDate
                    techicalInfoFormattedDate = techicalInfo.getFormattedDate();
                    // read techicalInfo.text
                    techicalInfoText = techicalInfo.getText();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // The icon goes through the app's own adapter, while the texts use
            // TextViewBindingAdapter, which skips the write when the text has not changed.
            dk.evbefen.borgertip.utils.EntryBindingAdapterKt.setImageResource(this.icon, techicalInfoIconRes);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.message, techicalInfoText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timestamp, techicalInfoFormattedDate);
            // isTimestampVisible yields a View visibility constant, which is applied directly.
            this.timestamp.setVisibility(techicalInfoIsTimestampVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, techicalInfoTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
