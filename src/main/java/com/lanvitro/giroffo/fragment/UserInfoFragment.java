/*
 * Shows the account page. initData wires four rows to listeners that open the transfer-code,
 * language, customer-centre and FAQ screens. Each onResume reloads the username and membership
 * status from shared preferences into text views. Views are found through a lazy id-to-view cache
 * that onDestroyView empties, so a recreated view hierarchy is looked up afresh. While the host
 * activity is still running, onDetach also nulls the platform Fragment's private child fragment
 * manager by reflection.
 */
package com.lanvitro.giroffo.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norveren.util.TimeUtil;
import com.lanvitro.giroffo.R;
import com.lanvitro.giroffo.activity.ChangeLanguageActivity;
import com.lanvitro.giroffo.activity.CustomerCenterActivity;
import com.lanvitro.giroffo.activity.FaqActivity;
import com.lanvitro.giroffo.activity.TransferCodeActivity;
import com.lanvitro.giroffo.activity.base.BaseFragment;
import com.lanvitro.giroffo.local.bean.SharedKey;
import com.lanvitro.giroffo.util.SharedPreferenceUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

public final class UserInfoFragment extends BaseFragment {
   private HashMap findViewCache;

   public final void requestLanguageFocus() {
      this.findCachedViewById(R.id.ll_language).requestFocus();
   }

   public void clearFindViewByIdCache() {
      if (this.findViewCache != null) {
         this.findViewCache.clear();
      }

   }

   @Override
   protected int getUI() {
      return R.layout.fragment_userinfo;
   }

   public final void refreshUserInfo() {
      TextView usernameView = (TextView)this.findCachedViewById(R.id.tv_username);
      // Missing preferences fall back to an empty username and an end time of 0.
      String username = SharedPreferenceUtil.Companion.getString(SharedKey.Companion.getUser(), "");
      usernameView.setText(username);
      // Below, the end time is multiplied by 1000 in long arithmetic. A stored 2,000,000,000
      // becomes 2,000,000,000,000, which would wrap if it were computed as an int.
      int endTime = SharedPreferenceUtil.Companion.getInt(SharedKey.Companion.getEnd_time(), 0);
      // Types 1, 2 and 3 pick a label and show the formatted end time. Type 6 shows the new-user
      // label with dashes instead of a date. Any other value leaves both views showing their
      // previous text.
      switch(this.getVipType()) {
      case 1:
         ((TextView)this.findCachedViewById(R.id.tv_viptype)).setText(this.getResources().getText(R.string.vip_membership));
         ((TextView)this.findCachedViewById(R.id.tv_endtime)).setText(TimeUtil.formatTime((long)endTime * 1000L));
         break;
      case 2:
         ((TextView)this.findCachedViewById(R.id.tv_viptype)).setText(this.getResources().getText(R.string.vip_end));
         ((TextView)this.findCachedViewById(R.id.tv_endtime)).setText(TimeUtil.formatTime((long)endTime * 1000L));
         break;
      case 3:
         ((TextView)this.findCachedViewById(R.id.tv_viptype)).setText(this.getResources().getText(R.string.vip_disable));
         ((TextView)this.findCachedViewById(R.id.tv_endtime)).setText(TimeUtil.formatTime((long)endTime * 1000L));
         break;
      case 6:
         ((TextView)this.findCachedViewById(R.id.tv_viptype)).setText(this.getResources().getText(R.string.new_user));
         ((TextView)this.findCachedViewById(R.id.tv_endtime)).setText("------");
         break;
      default:
         break;
      }
   }

   @Override
   protected void initUI() {
   }

   @Override
   protected void initData() {
      // Each row id gets its own listener; all four extend OpenClickListener and differ only in
      // the activity class they start.
      this.findCachedViewById(R.id.ll_transfer).setOnClickListener(new UserInfoTransferClickListener(this));
      this.findCachedViewById(R.id.ll_language).setOnClickListener(new UserInfoLanguageClickListener(this));
      this.findCachedViewById(R.id.ll_service).setOnClickListener(new UserInfoServiceClickListener(this));
      this.findCachedViewById(R.id.ll_question).setOnClickListener(new UserInfoQuestionClickListener(this));
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Without this clearing, the cache would keep returning views from the destroyed hierarchy
      // after the fragment's view is recreated.
      this.clearFindViewByIdCache();
   }

   @Override
   public void onDetach() {
      super.onDetach();
      // This is skipped when there is no host activity or it is finishing. If the field is absent
      // or inaccessible on the running platform, the reflection failure is rethrown unchecked from
      // onDetach.
      if (this.getActivity() != null && !this.getActivity().isFinishing()) {
         // Reset the private child fragment manager through reflection
         try {
            Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);
            childFragmentManagerField.set(this, null);
         } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
         } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
         }
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Because this runs on each resume, the displayed values track whatever the preferences hold
      // at that moment.
      this.refreshUserInfo();
   }

   public View findCachedViewById(int viewId) {
      if (this.findViewCache == null) {
         this.findViewCache = new HashMap();
      }

      View view = (View)this.findViewCache.get(viewId);
      if (view == null) {
         // Before onCreateView or after onDestroyView there is no root view. In that case null is
         // returned without caching, so a later call can still succeed.
         View rootView = this.getView();
         if (rootView == null) {
            return null;
         }

         view = rootView.findViewById(viewId);
         this.findViewCache.put(viewId, view);
      }

      return view;
   }

   /**
    * Opens target from the fragment's activity; each named listener below picks its screen.
    */
   private static class OpenClickListener implements View.OnClickListener {
      private final WeakReference<UserInfoFragment> wrFragment;
      private final Class<?> target;

      OpenClickListener(UserInfoFragment fragment, Class<?> target) {
         this.wrFragment = new WeakReference<>(fragment);
         this.target = target;
      }

      @Override
      public void onClick(View view) {
         // If the fragment has been garbage-collected, the click does nothing. Otherwise the
         // intent is built against the fragment's current host activity.
         UserInfoFragment fragment = this.wrFragment.get();
         if (fragment != null) {
            fragment.startActivity(new Intent(fragment.getActivity(), this.target));
         }
      }
   }

   private static final class UserInfoTransferClickListener extends OpenClickListener {
      UserInfoTransferClickListener(UserInfoFragment fragment) { super(fragment, TransferCodeActivity.class); }
   }

   private static final class UserInfoLanguageClickListener extends OpenClickListener {
      UserInfoLanguageClickListener(UserInfoFragment fragment) { super(fragment, ChangeLanguageActivity.class); }
   }

   private static final class UserInfoServiceClickListener extends OpenClickListener {
      UserInfoServiceClickListener(UserInfoFragment fragment) { super(fragment, CustomerCenterActivity.class); }
   }

   private static final class UserInfoQuestionClickListener extends OpenClickListener {
      UserInfoQuestionClickListener(UserInfoFragment fragment) { super(fragment, FaqActivity.class); }
   }
}
