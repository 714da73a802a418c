/*
 * Binds a profile screen to an AccountViewModel. The view model's profile item list is rendered
 * into a LinearLayout through setRegistrationForm, and the delete-account and update-profile
 * buttons get click listeners that forward to the view model. Each change sets a bit in
 * mDirtyFlags under the object's lock: bit 0 for the observed profile items field, bit 1 for the
 * view model itself and bit 2 for a full invalidate. requestRebind schedules executeBindings,
 * which takes and clears the bits and updates only the views whose inputs changed. The profile
 * items field is registered as local field 0, so its changes come back through onFieldChange.
 */
package dk.evbefen.borgertip.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import dk.evbefen.borgertip.BR;
import dk.evbefen.borgertip.R;

public class ProfileBindingImpl extends ProfileBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps views that have ids but no binding expressions to their slots in the bindings
        // array: app_name to 4, app_version to 5 and the progress indicator to 6. Slots 0 to 3
        // hold the views the bindings act on.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_name, 4);
        sViewsWithIds.put(dk.borgertip.ishoj.R.id.app_version, 5);
        sViewsWithIds.put(dk.borgertip.ishoj.R.id.progressIndicator, 6);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // listeners
    private OnClickListenerImpl mViewmodelOnDeleteAccountClickAndroidViewViewOnClickListener;
    /**
     * Listener objects kept across rebinds; each is created on first bind and then pointed at the
     * current view model.
     */
    private OnClickListenerImpl1 mViewmodelOnUpdateProfileClickedAndroidViewViewOnClickListener;

    /**
     * Starts with every bit set, so bindings count as pending until invalidateAll narrows the
     * flags.
     */
    private long mDirtyFlags = -1L;
    public ProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the total number of view slots: four bound views (0 to 3) plus the three mapped in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed local fields, matching the single registration with id 0 in
        // executeBindings.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (br.com.simplepass.loadingbutton.customViews.CircularProgressButton) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (me.zhanghai.android.materialprogressbar.MaterialProgressBar) bindings[6]
            , (br.com.simplepass.loadingbutton.customViews.CircularProgressButton) bindings[2]
            );
        // Tags that were used to find the bound views during mapping are cleared once the views
        // are held in fields.
        this.btnDeleteAccount.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.profileItems.setTag(null);
        this.updateProfileButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x4 alone matches both the 0x6 and 0x7 masks in
                // executeBindings, so every view is rebound.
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
        // Only the viewmodel variable is known here. Any other id returns false, so the caller can
        // tell the value was not applied.
        if (BR.viewmodel == variableId) {
            setViewmodel((dk.evbefen.borgertip.account.AccountViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable dk.evbefen.borgertip.account.AccountViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x2 lies inside both the 0x6 and 0x7 masks, so a new view model rebinds the
            // listeners and the list.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the profileItems ObservableField registered in executeBindings.
                return onChangeViewmodelProfileItems((androidx.databinding.ObservableField<java.util.List<dk.evbefen.borgertip.account.model.RegistrationItem>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelProfileItems(androidx.databinding.ObservableField<java.util.List<dk.evbefen.borgertip.account.model.RegistrationItem>> ViewmodelProfileItems, int fieldId) {
        // Only BR._all marks the list dirty; that is the id an ObservableField reports when its
        // value is set. Other ids return false and cause no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A change that arrives during
            // binding then sets fresh bits and leads to another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.List<dk.evbefen.borgertip.account.model.RegistrationItem> viewmodelProfileItemsGet = null;
        dk.evbefen.borgertip.account.AccountViewModel viewmodel = mViewmodel;
        androidx.databinding.ObservableField<java.util.List<dk.evbefen.borgertip.account.model.RegistrationItem>> viewmodelProfileItems = null;
        dk.evbefen.borgertip.databinding.ProfileBindingImpl.OnClickListenerImpl viewmodelOnDeleteAccountClickAndroidViewViewOnClickListener = null;
        dk.evbefen.borgertip.databinding.ProfileBindingImpl.OnClickListenerImpl1 viewmodelOnUpdateProfileClickedAndroidViewViewOnClickListener = null;

        // Example: a profileItems change sets only 0x1. This block then re-reads the list, but the
        // 0x6 listener block below is skipped.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewmodel != null) {
                    // read viewmodel.profileItems
                    viewmodelProfileItems = viewmodel.getProfileItems();
                }
                // This runs even with null, so the observer on a previous view model's field is
                // dropped.
                updateRegistration(0, viewmodelProfileItems);

                if (viewmodelProfileItems != null) {
                    // read viewmodel.profileItems.get()
                    viewmodelProfileItemsGet = viewmodelProfileItems.get();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

                // With a null view model, both listeners stay null and the buttons receive null
                // listeners, which removes their click handling.
                if (viewmodel != null) {
                    // read viewmodel::onDeleteAccountClick
                    viewmodelOnDeleteAccountClickAndroidViewViewOnClickListener = ((mViewmodelOnDeleteAccountClickAndroidViewViewOnClickListener == null) ? (mViewmodelOnDeleteAccountClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewmodelOnDeleteAccountClickAndroidViewViewOnClickListener).setValue(viewmodel);
                    // read viewmodel::onUpdateProfileClicked
                    viewmodelOnUpdateProfileClickedAndroidViewViewOnClickListener = ((mViewmodelOnUpdateProfileClickedAndroidViewViewOnClickListener == null) ? (mViewmodelOnUpdateProfileClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mViewmodelOnUpdateProfileClickedAndroidViewViewOnClickListener).setValue(viewmodel);
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            this.btnDeleteAccount.setOnClickListener(viewmodelOnDeleteAccountClickAndroidViewViewOnClickListener);
            this.updateProfileButton.setOnClickListener(viewmodelOnUpdateProfileClickedAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The list is null when the view model or its field is null. The register_item layout
            // id is passed along with it.
            dk.evbefen.borgertip.utils.EntryBindingAdapterKt.setRegistrationForm(this.profileItems, viewmodelProfileItemsGet, R.layout.register_item);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * View model that clicks are forwarded to.
         */
        private dk.evbefen.borgertip.account.AccountViewModel value;
        public OnClickListenerImpl setValue(dk.evbefen.borgertip.account.AccountViewModel value) {
            this.value = value;
            // Returning null for a null view model means the caller installs no listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // setValue hands out this instance only when value is non-null.
            this.value.onDeleteAccountClick(arg0);
        }
    }
    /**
     * Same pattern as OnClickListenerImpl, but it forwards to onUpdateProfileClicked.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private dk.evbefen.borgertip.account.AccountViewModel value;
        public OnClickListenerImpl1 setValue(dk.evbefen.borgertip.account.AccountViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onUpdateProfileClicked(arg0);
        }
    }
    // flag mapping
        // flag 0 (0x1L): viewmodel.profileItems
        // flag 1 (0x2L): viewmodel
        // flag 2 (0x4L): invalidate all
    // [end] flag mapping
}
