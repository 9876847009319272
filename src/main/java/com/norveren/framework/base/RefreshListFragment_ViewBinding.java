/*
 * Looks up a RefreshListFragment's pull-to-refresh layout and list view in the given root view,
 * assigns them to its fields, and nulls both again in unbind.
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

public class RefreshListFragment_ViewBinding implements Unbinder {
  private RefreshListFragment target;

  @UiThread
  public RefreshListFragment_ViewBinding(RefreshListFragment target, View source) {
    this.target = target;

    // The layout may omit ptrFrameLayout, in which case this field is set to null.
    target.mPtrFrameLayout = Utils.findOptionalViewAsType(source, R.id.ptrFrameLayout, "field 'mPtrFrameLayout'", PtrFrameLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'mRecycleView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RefreshListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind throw instead of touching a released
    // fragment.
    this.target = null;

    target.mPtrFrameLayout = null;
    target.mRecycleView = null;
  }
}
