/*
 * Binds a RefreshListDialogFragment's pull-to-refresh layout and list view from an inflated view
 * on construction, and clears both fields on unbind; unbind can succeed only once, because it
 * nulls the held target.
 */
package com.norveren.framework.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norveren.framework.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class RefreshListDialogFragment_ViewBinding implements Unbinder {
  private RefreshListDialogFragment target;

  @UiThread
  public RefreshListDialogFragment_ViewBinding(RefreshListDialogFragment target, View source) {
    this.target = target;

    // Optional lookup: if the layout has no ptrFrameLayout, the field is left null instead of
    // failing.
    target.mPtrFrameLayout = Utils.findOptionalViewAsType(source, R.id.ptrFrameLayout, "field 'mPtrFrameLayout'", PtrFrameLayout.class);
    // Required lookup: a missing recycleView makes construction throw.
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'mRecycleView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RefreshListDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPtrFrameLayout = null;
    target.mRecycleView = null;
  }
}
