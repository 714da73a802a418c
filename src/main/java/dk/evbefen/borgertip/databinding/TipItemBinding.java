/*
 * Base type for a tip row's binding. It keeps the title view, the two linear layouts for names and
 * values, and the bound model, whose setter the subclass supplies. bind attaches to an already
 * inflated tip_item view using the default component.
 */
package dk.evbefen.borgertip.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import dk.evbefen.borgertip.R;
import dk.evbefen.borgertip.tip.TipItemModel;

/**
 * Holds the views of one tip row and its bound TipItemModel.
 */
public abstract class TipItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout tipNames;

  @NonNull
  public final TextView tipTitle;

  @NonNull
  public final LinearLayout tipValues;

  @Bindable
  protected TipItemModel mTip;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass watches.
   */
  protected TipItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout tipNames, TextView tipTitle, LinearLayout tipValues) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tipNames = tipNames;
    this.tipTitle = tipTitle;
    this.tipValues = tipValues;
  }

  public abstract void setTip(@Nullable TipItemModel tip);

  @Nullable
  public TipItemModel getTip() {
    return mTip;
  }

  /**
   * The cast holds only when the view was inflated from tip_item, since the binding class is
   * chosen from that layout id.
   */
  public static TipItemBinding bind(@NonNull View view) {
    return (TipItemBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.tip_item);
  }
}
