/*
 * Typed handle on the additional_info_item_technical layout: it exposes the icon, message,
 * timestamp and title views and holds the AdditionalInfo entry they show. It is created through
 * inflate, which inflates that layout, or through bind, which wraps an existing view. The
 * subclass's setTechicalInfo stores the entry and schedules the views to be refilled from it.
 */
package dk.evbefen.borgertip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import dk.evbefen.borgertip.R;
import dk.evbefen.borgertip.network.model.GetTipDetailsResult;
import dk.evbefen.borgertip.view.HTMLTextView;

public abstract class AdditionalInfoItemTechnicalBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final HTMLTextView message;

  @NonNull
  public final TextView timestamp;

  @NonNull
  public final TextView title;

  /**
   * Entry currently shown; it is null until setTechicalInfo is called and can be read back through
   * getTechicalInfo.
   */
  @Bindable
  protected GetTipDetailsResult.Tip.AdditionalInfo mTechicalInfo;

  /**
   * The views arrive already looked up; _localFieldCount is the number of observable listener
   * slots to reserve.
   */
  protected AdditionalInfoItemTechnicalBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView icon, HTMLTextView message, TextView timestamp,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.message = message;
    this.timestamp = timestamp;
    this.title = title;
  }

  public abstract void setTechicalInfo(@Nullable GetTipDetailsResult.Tip.AdditionalInfo techicalInfo);

  @Nullable
  public GetTipDetailsResult.Tip.AdditionalInfo getTechicalInfo() {
    return mTechicalInfo;
  }

  /**
   * Inflates with the default binding component; root supplies layout parameters, and attachToRoot
   * decides whether the result is added to it.
   */
  @NonNull
  public static AdditionalInfoItemTechnicalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdditionalInfoItemTechnicalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdditionalInfoItemTechnicalBinding>inflateInternal(inflater, R.layout.additional_info_item_technical, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent and unattached; the caller places the returned root.
   */
  @NonNull
  public static AdditionalInfoItemTechnicalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdditionalInfoItemTechnicalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AdditionalInfoItemTechnicalBinding>inflateInternal(inflater, R.layout.additional_info_item_technical, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new one.
   */
  public static AdditionalInfoItemTechnicalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdditionalInfoItemTechnicalBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (AdditionalInfoItemTechnicalBinding)bind(component, view, R.layout.additional_info_item_technical);
  }
}
