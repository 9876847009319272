/*
 * Shows the signed-in account's saved details, read from SharedPreferenceUtil, and offers links to
 * the about screen and, for some VIP levels, to MoveCodeActivity. It registers with
 * UserInfoDataLisitener while alive. A refresh callback or a PayActivity.pay result calls the host
 * TvHomeActivity's onPaySucc, so this fragment must live in that activity.
 */
package com.lanvitro.giroffo.fragment

import android.content.Intent
import android.util.Log
import android.view.View

import com.norveren.util.StringUtils
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.MoveCodeActivity
import com.lanvitro.giroffo.activity.PayActivity
import com.lanvitro.giroffo.activity.TvHomeActivity
import com.lanvitro.giroffo.activity.base.BaseFragment
import com.lanvitro.giroffo.local.bean.SharedKey
import com.lanvitro.giroffo.net.UserInfoDataLisitener
import com.lanvitro.giroffo.util.SharedPreferenceUtil

import kotlinx.android.synthetic.main.act_user_tv.*

class UserFragment : BaseFragment(), UserInfoDataLisitener.OnUserInfoListener {
    var back: UserInfoBackListener ?= null

    override fun getUI(): Int {
        return R.layout.act_user_tv
    }

    override fun initData() {
    }

    override fun initUI() {
        // This registration is undone in onDestroy, so later user-info refreshes stop reaching a
        // destroyed fragment.
        UserInfoDataLisitener.addListener(this)
        updateData()
        view_kefu.setOnClickListener {
            this@UserFragment.activity.startActivity(Intent(activity, KefuFragment::class.java))
        }
        // Both buttons swap the focused drawable and white text for the plain drawable and grey
        // text as focus moves.
        view_kefu.setOnFocusChangeListener{ view, hasFocus ->
            if (!hasFocus) {
                view_kefu.setBackgroundResource(R.drawable.user_btn); view_kefu.setTextColor(resources.getColor(R.color.color_808080))
            } else {
                view_kefu.setBackgroundResource(R.drawable.user_btn_focus); view_kefu.setTextColor(resources.getColor(R.color.white))
            }
        }

        view_code_move.setOnFocusChangeListener{ view, hasFocus ->
            if (!hasFocus) {
                view_code_move.setBackgroundResource(R.drawable.user_btn); view_code_move.setTextColor(resources.getColor(R.color.color_808080))
            } else {
                view_code_move.setBackgroundResource(R.drawable.user_btn_focus); view_code_move.setTextColor(resources.getColor(R.color.white))
            }
        }
        setCodeStatus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the request code is checked, so any result for PayActivity.pay, whatever its
        // resultCode, triggers onPaySucc.
        if(requestCode == PayActivity.pay){ (activity as TvHomeActivity).onPaySucc() }
    }

    override fun userInfoRefresh() {
        (activity as TvHomeActivity).onPaySucc()
    }

    override fun onDestroy() {
        super.onDestroy()
        UserInfoDataLisitener.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        Log.i("devtag", "UserFragment onResume")
    }

    // Only the two listed vip_status values reveal the button and attach its listener. Any other
    // value, including the empty default, leaves the button as the layout set it.
    fun setCodeStatus(){
        var vip_status = SharedPreferenceUtil.getString(SharedKey.vip_status, "")
        if( vip_status == "标清会员" || vip_status == "超清会员")    {
            view_code_move.visibility = View.VISIBLE
            view_code_move.setOnClickListener({
                var intent = Intent(activity, MoveCodeActivity::class.java)
                // The request is started from the activity, so Android delivers its result to the
                // activity's onActivityResult, not straight to this fragment.
                activity.startActivityForResult(intent, PayActivity.pay)
            })
        }
    }

    fun updateData(){
        // end_time is stored in seconds and converted to milliseconds: 86,400 becomes 86,400,000.
        // A missing value defaults to 1 second, which is 1,000 ms.
        val dateTime: String = StringUtils.parseEndTime(SharedPreferenceUtil.getInt(SharedKey.end_time, 1)*1000L)
        tvuser.setText(SharedPreferenceUtil.getString(SharedKey.user,""))
        tvpwd.setText(SharedPreferenceUtil.getString(SharedKey.pwd,""))
        // unique_id is saved as an Int, so a missing value shows as "0".
        tv_id.setText(SharedPreferenceUtil.getInt(SharedKey.unique_id, 0).toString())
        tvprname.setText(SharedPreferenceUtil.getString(SharedKey.vip_desc,""))
        tvendtime.setText(dateTime)
        tvcreatetime.setText(SharedPreferenceUtil.getString(SharedKey.create_time,""))
        setCodeStatus()
    }
}
