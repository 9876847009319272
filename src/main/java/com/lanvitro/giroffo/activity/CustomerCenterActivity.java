/*
 * Shows the customer-centre screen. initUI sets the layout and focuses the back control, and
 * initData wires the back and FAQ views to click listeners. Both lookups go through a per-activity
 * view cache. The back listener finishes the activity and the FAQ listener starts FaqActivity, and
 * each holds the activity only weakly. onResume and onPause bracket the visible period with Umeng
 * page and session tracking under a fixed page name.
 */
package com.lanvitro.giroffo.activity;

import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lanvitro.giroffo.R;
import com.lanvitro.giroffo.activity.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class CustomerCenterActivity extends BaseActivity {
   private HashMap findViewCache;

   public void clearFindViewByIdCache() {
      if (this.findViewCache != null) {
         this.findViewCache.clear();
      }

   }

   @Override
   protected void initData() {
      // This needs the layout from initUI to be set already; otherwise the lookup finds nothing
      // and setOnClickListener is called on null.
      this.findCachedViewById(R.id.view_back).setOnClickListener(new CustomerCenterBackClickListener(this));
      this.findCachedViewById(R.id.tv_faq).setOnClickListener(new CustomerCenterFaqClickListener(this));
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   protected void onPause() {
      super.onPause();
      // The page name must match the one passed to onPageStart in onResume so the two calls pair
      // up.
      MobclickAgent.onPageEnd("CustomerCenterActivity");
      MobclickAgent.onPause(this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      MobclickAgent.onPageStart("CustomerCenterActivity");
      MobclickAgent.onResume(this);
   }

   @Override
   protected void initUI() {
      this.setContentView(R.layout.act_customer);
      this.findCachedViewById(R.id.view_back).requestFocus();
   }

   public View findCachedViewById(int viewId) {
      if (this.findViewCache == null) {
         this.findViewCache = new HashMap();
      }

      // A miss falls through to findViewById, and so does a cached null. A null result is stored
      // but looked up again on every later call.
      View view = (View)this.findViewCache.get(viewId);
      if (view == null) {
         view = this.findViewById(viewId);
         this.findViewCache.put(viewId, view);
      }

      return view;
   }

   private static final class CustomerCenterBackClickListener implements View.OnClickListener {
      private final WeakReference<CustomerCenterActivity> wrActivity;

      CustomerCenterBackClickListener(CustomerCenterActivity activity) {
         this.wrActivity = new WeakReference<>(activity);
      }

      @Override
      public void onClick(View view) {
         // If the activity has already been garbage-collected, the click does nothing.
         CustomerCenterActivity activity = this.wrActivity.get();
         if (activity != null) {
            activity.finish();
         }
      }
   }

   private static final class CustomerCenterFaqClickListener implements View.OnClickListener {
      private final WeakReference<CustomerCenterActivity> wrActivity;

      CustomerCenterFaqClickListener(CustomerCenterActivity activity) {
         this.wrActivity = new WeakReference<>(activity);
      }

      @Override
      public void onClick(View view) {
         CustomerCenterActivity activity = this.wrActivity.get();
         if (activity != null) {
            activity.startActivity(new Intent(activity, FaqActivity.class));
         }
      }
   }
}
