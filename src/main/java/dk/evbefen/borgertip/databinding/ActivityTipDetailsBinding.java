/*
 * Typed handle on the tip-details screen layout: it exposes that layout's views as final fields
 * and holds the TipDetailsViewModel that drives them. Callers get one from inflate, which inflates
 * R.layout.activity_tip_details, or from bind, which wraps a view already inflated from that
 * layout. The concrete subclass implements setTipDetailsVM, and setting the model there is what
 * schedules the views to be refilled.
 */
package dk.evbefen.borgertip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import dk.evbefen.borgertip.R;
import dk.evbefen.borgertip.tip.details.TipDetailsViewModel;

public abstract class ActivityTipDetailsBinding extends ViewDataBinding {
  @NonNull
  public final View addCommentBottomSheet;

  @NonNull
  public final RecyclerView additionalInfoList;

  @NonNull
  public final SwipeRefreshLayout listSwipeRefresh;

  @NonNull
  public final View tipDetailsActionControl;

  @NonNull
  public final CoordinatorLayout tipDetailsContentView;

  @NonNull
  public final LinearLayout tipDetailsNames;

  @NonNull
  public final AppBarLayout tipDetailsTop;

  @NonNull
  public final LinearLayout tipDetailsValues;

  /**
   * Set through setTipDetailsVM in the subclass and returned by getTipDetailsVM, so it stays null
   * until a model is set.
   */
  @Bindable
  protected TipDetailsViewModel mTipDetailsVM;

  /**
   * Receives views the subclass has already looked up; _localFieldCount is the number of
   * observable listener slots the superclass reserves.
   */
  protected ActivityTipDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View addCommentBottomSheet, RecyclerView additionalInfoList,
      SwipeRefreshLayout listSwipeRefresh, View tipDetailsActionControl,
      CoordinatorLayout tipDetailsContentView, LinearLayout tipDetailsNames,
      AppBarLayout tipDetailsTop, LinearLayout tipDetailsValues) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addCommentBottomSheet = addCommentBottomSheet;
    this.additionalInfoList = additionalInfoList;
    this.listSwipeRefresh = listSwipeRefresh;
    this.tipDetailsActionControl = tipDetailsActionControl;
    this.tipDetailsContentView = tipDetailsContentView;
    this.tipDetailsNames = tipDetailsNames;
    this.tipDetailsTop = tipDetailsTop;
    this.tipDetailsValues = tipDetailsValues;
  }

  public abstract void setTipDetailsVM(@Nullable TipDetailsViewModel tipDetailsVM);

  @Nullable
  public TipDetailsViewModel getTipDetailsVM() {
    return mTipDetailsVM;
  }

  /**
   * Uses the default binding component; when attachToRoot is false, root only supplies layout
   * parameters and the result is not added to it.
   */
  @NonNull
  public static ActivityTipDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTipDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityTipDetailsBinding>inflateInternal(inflater, R.layout.activity_tip_details, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must place the returned root view
   * in a hierarchy itself.
   */
  @NonNull
  public static ActivityTipDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTipDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityTipDetailsBinding>inflateInternal(inflater, R.layout.activity_tip_details, null, false, component);
  }

  /**
   * Wraps an existing view hierarchy inflated from activity_tip_details instead of inflating a new
   * one.
   */
  public static ActivityTipDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTipDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityTipDetailsBinding)bind(component, view, R.layout.activity_tip_details);
  }
}
