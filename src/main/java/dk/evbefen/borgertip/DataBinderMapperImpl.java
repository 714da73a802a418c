/*
 * Maps this module's nine layouts to their generated binding classes and resolves binding ids back
 * to names. getDataBinder turns a layout resource id into a private index through
 * INTERNAL_LAYOUT_ID_LOOKUP, checks that the root view's tag names that same layout, and then
 * builds the matching binding. getLayoutId works the other way, from tag string to layout id,
 * through InnerLayoutIdLookup. convertBrIdToString reads the names that InnerBrLookup holds for
 * the BR constants. collectDependencies supplies the base-adapter mapper and the forms mapper,
 * which handle bindings outside this module.
 */
package dk.evbefen.borgertip;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import dk.evbefen.borgertip.databinding.ActivityTipDetailsBindingImpl;
import dk.evbefen.borgertip.databinding.AdditionalInfoItemTechnicalBindingImpl;
import dk.evbefen.borgertip.databinding.AdditionalInfoMessageBindingImpl;
import dk.evbefen.borgertip.databinding.FormItemBindingImpl;
import dk.evbefen.borgertip.databinding.LoginBindingImpl;
import dk.evbefen.borgertip.databinding.ProfileBindingImpl;
import dk.evbefen.borgertip.databinding.RegisterBindingImpl;
import dk.evbefen.borgertip.databinding.RegisterItemBindingImpl;
import dk.evbefen.borgertip.databinding.TipItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Private indices 1 to 9, used only as switch cases in getDataBinder; they are not resource
     * ids.
     */
    private static final int LAYOUT_ACTIVITYTIPDETAILS = 1;
    private static final int LAYOUT_ADDITIONALINFOITEMTECHNICAL = 2;
    private static final int LAYOUT_ADDITIONALINFOMESSAGE = 3;
    private static final int LAYOUT_FORMITEM = 4;
    private static final int LAYOUT_LOGIN = 5;
    private static final int LAYOUT_PROFILE = 6;
    private static final int LAYOUT_REGISTER = 7;
    private static final int LAYOUT_REGISTERITEM = 8;
    private static final int LAYOUT_TIPITEM = 9;
    /**
     * SparseIntArray.get returns 0 for a missing key, so the indices start at 1. A layout not
     * listed here reads as 0 and falls through to null.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tip_details, LAYOUT_ACTIVITYTIPDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.additional_info_item_technical, LAYOUT_ADDITIONALINFOITEMTECHNICAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.additional_info_message, LAYOUT_ADDITIONALINFOMESSAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.form_item, LAYOUT_FORMITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login, LAYOUT_LOGIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.profile, LAYOUT_PROFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.register, LAYOUT_REGISTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.register_item, LAYOUT_REGISTERITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tip_item, LAYOUT_TIPITEM);
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For example, R.layout.login yields 5 and selects LAYOUT_LOGIN, while a layout from
        // another module yields 0 and skips the whole block.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            // A known layout whose root view has no tag cannot be checked against the expected
            // variant, so this fails loudly instead of returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYTIPDETAILS:
                    // Only the exact tag string is accepted; a tag naming some other layout throws
                    // IllegalArgumentException even though the layout id matched.
                    if (!"layout/activity_tip_details_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_tip_details is invalid. Received: " + tag);
                    }
                    return new ActivityTipDetailsBindingImpl(component, view);
                case LAYOUT_ADDITIONALINFOITEMTECHNICAL:
                    if (!"layout/additional_info_item_technical_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for additional_info_item_technical is invalid. Received: " + tag);
                    }
                    return new AdditionalInfoItemTechnicalBindingImpl(component, view);
                case LAYOUT_ADDITIONALINFOMESSAGE:
                    if (!"layout/additional_info_message_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for additional_info_message is invalid. Received: " + tag);
                    }
                    return new AdditionalInfoMessageBindingImpl(component, view);
                case LAYOUT_FORMITEM:
                    if (!"layout/form_item_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for form_item is invalid. Received: " + tag);
                    }
                    return new FormItemBindingImpl(component, view);
                case LAYOUT_LOGIN:
                    if (!"layout/login_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for login is invalid. Received: " + tag);
                    }
                    return new LoginBindingImpl(component, view);
                case LAYOUT_PROFILE:
                    if (!"layout/profile_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for profile is invalid. Received: " + tag);
                    }
                    return new ProfileBindingImpl(component, view);
                case LAYOUT_REGISTER:
                    if (!"layout/register_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for register is invalid. Received: " + tag);
                    }
                    return new RegisterBindingImpl(component, view);
                case LAYOUT_REGISTERITEM:
                    if (!"layout/register_item_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for register_item is invalid. Received: " + tag);
                    }
                    return new RegisterItemBindingImpl(component, view);
                case LAYOUT_TIPITEM:
                    if (!"layout/tip_item_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for tip_item is invalid. Received: " + tag);
                    }
                    return new TipItemBindingImpl(component, view);
            }
        }
        // Returned for every layout id missing from INTERNAL_LAYOUT_ID_LOOKUP.
        return null;
    }

    /**
     * Multi-root variant. None of this module's layouts is built from several roots, so the only
     * outcomes are null or an exception.
     */
    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Returns null for a null or empty array, an unknown layout, or a first view that carries
        // a tag. It throws only when the layout is known and views[0] has no tag.
        if (views == null || views.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // Looks the tag up in InnerLayoutIdLookup, so "layout/login_0" gives R.layout.login. A
        // null or unlisted tag gives 0.
        if (tag == null || (tmpVal = InnerLayoutIdLookup.sKeys.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // Returns null for any id outside 0 to 6, because SparseArray.get yields null for an
        // absent key.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // Builds a new list on each call; capacity 2 matches the two mappers added below.
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new dk.evbefen.obrovex.android.forms.DataBinderMapperImpl());
        return result;
    }

    /**
     * Keys and names here must stay in step with the BR constants. A mismatch would report the
     * wrong variable name for an id.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<>(7);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "form");
            sKeys.put(2, "registeritem");
            sKeys.put(3, "techicalInfo");
            sKeys.put(4, "tip");
            sKeys.put(5, "tipDetailsVM");
            sKeys.put(6, "viewmodel");
        }
    }

    /**
     * These tag strings must equal the ones checked in getDataBinder. Adding a layout therefore
     * needs an entry here, an entry in INTERNAL_LAYOUT_ID_LOOKUP, and a switch case.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<>(9);

        static {
            sKeys.put("layout/activity_tip_details_0", R.layout.activity_tip_details);
            sKeys.put("layout/additional_info_item_technical_0", R.layout.additional_info_item_technical);
            sKeys.put("layout/additional_info_message_0", R.layout.additional_info_message);
            sKeys.put("layout/form_item_0", R.layout.form_item);
            sKeys.put("layout/login_0", R.layout.login);
            sKeys.put("layout/profile_0", R.layout.profile);
            sKeys.put("layout/register_0", R.layout.register);
            sKeys.put("layout/register_item_0", R.layout.register_item);
            sKeys.put("layout/tip_item_0", R.layout.tip_item);
        }
    }
}
