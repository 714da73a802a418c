/*
 * Typed handle on the additional_info_message layout: it exposes the icon, message, web view, card
 * wrapper, timestamp and title views and holds the AdditionalInfo entry those views show. inflate
 * builds the layout, and bind wraps one that is already inflated. The subclass setter stores the
 * entry and schedules a refill.
 */
package dk.evbefen.borgertip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import dk.evbefen.borgertip.R;
import dk.evbefen.borgertip.network.model.GetTipDetailsResult;
import dk.evbefen.borgertip.view.HTMLTextView;

public abstract class AdditionalInfoMessageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final HTMLTextView message;

  /**
   * Looked up by id and never written by the binding pass.
   */
  @NonNull
  public final WebView messageUrl;

  /**
   * Card around the message, also found by id and not written during a rebind.
   */
  @NonNull
  public final MaterialCardView messageWrapper;

  @NonNull
  public final TextView timestamp;

  @NonNull
  public final TextView title;

  /**
   * Entry currently shown; it is null until set and can be read back with getTechicalInfo.
   */
  @Bindable
  protected GetTipDetailsResult.Tip.AdditionalInfo mTechicalInfo;

  /**
   * Receives the six views the subclass found, in the order it casts them.
   */
  protected AdditionalInfoMessageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView icon, HTMLTextView message, WebView messageUrl,
      MaterialCardView messageWrapper, TextView timestamp, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.message = message;
    this.messageUrl = messageUrl;
    this.messageWrapper = messageWrapper;
    this.timestamp = timestamp;
    this.title = title;
  }

  public abstract void setTechicalInfo(@Nullable GetTipDetailsResult.Tip.AdditionalInfo techicalInfo);

  @Nullable
  public GetTipDetailsResult.Tip.AdditionalInfo getTechicalInfo() {
    return mTechicalInfo;
  }

  /**
   * Inflates with the default component; when attachToRoot is false, root only lends layout
   * parameters.
   */
  @NonNull
  public static AdditionalInfoMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdditionalInfoMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdditionalInfoMessageBinding>inflateInternal(inflater, R.layout.additional_info_message, root, attachToRoot, component);
  }

  /**
   * Inflates detached, with no parent; the caller places the returned root.
   */
  @NonNull
  public static AdditionalInfoMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdditionalInfoMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AdditionalInfoMessageBinding>inflateInternal(inflater, R.layout.additional_info_message, null, false, component);
  }

  /**
   * Wraps an existing view from this layout instead of inflating a new one.
   */
  public static AdditionalInfoMessageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdditionalInfoMessageBinding bind(@NonNull View view, @Nullable Object component) {
    return (AdditionalInfoMessageBinding)bind(component, view, R.layout.additional_info_message);
  }
}
