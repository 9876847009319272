/*
 * Base for the app's fragments. onCreateView inflates the layout id returned by getUI, and
 * onViewCreated then runs initUI, initStatusBar and initData in that order. The session helpers
 * read and write the same SharedPreferenceUtil keys as BaseActivity, so a login stored by one can
 * be read by the other.
 */
package com.lanvitro.giroffo.activity.base

import android.app.Fragment
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.local.bean.SharedKey
import com.lanvitro.giroffo.net.bean.UserInfo
import com.lanvitro.giroffo.openconnect.api.VpnConstant
import com.lanvitro.giroffo.util.SharedPreferenceUtil

abstract class BaseFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    protected abstract fun getUI(): Int

    protected abstract fun initUI()

    protected abstract fun initData()

    open fun getToken(): String{
        return SharedPreferenceUtil.getString(SharedKey.token,"")
    }

    open fun isFreeUser(): Boolean{
        // True only when the stored vip_type is 3. With nothing stored, the default 0 makes this
        // false.
        return SharedPreferenceUtil.getInt(SharedKey.vip_type,0) == 3
    }

    open fun getVipType(): Int{
        return SharedPreferenceUtil.getInt(SharedKey.vip_type_code,0)
    }


    open fun saveUserInfo(t : UserInfo){
        SharedPreferenceUtil.putString(SharedKey.token,t.data.token)
        SharedPreferenceUtil.putInt(SharedKey.expire_time,t.data.expire_time)
        SharedPreferenceUtil.putInt(SharedKey.end_time,t.data.end_time)
        SharedPreferenceUtil.putString(SharedKey.create_time,t.data.creationdate)
        SharedPreferenceUtil.putString(SharedKey.ip,t.data.ip)
        SharedPreferenceUtil.putString(SharedKey.user,t.data.username)
        SharedPreferenceUtil.putString(SharedKey.pwd,t.data.password)
        SharedPreferenceUtil.putInt(SharedKey.unique_id,t.data.unique_ident)
        SharedPreferenceUtil.putInt(SharedKey.vip_type,t.data.vip_type)
        SharedPreferenceUtil.putString(SharedKey.vip_status,t.data.vip_status)
        // The value is multiplied by 1000 as a Long before storing, so 90 becomes 90000.
        SharedPreferenceUtil.putLong(SharedKey.freeTime,t.data.free_time * 1000L)
        SharedPreferenceUtil.putString(SharedKey.vip_desc,t.data.vip_desc)
    }


    open fun saveVpnData(user: String, pwd: String){

        // Copies the ip stored by saveUserInfo, or "" if none, so call this after saveUserInfo.
        SharedPreferenceUtil.putString(VpnConstant.addres,SharedPreferenceUtil.getString(SharedKey.ip,""))
        SharedPreferenceUtil.putString(VpnConstant.host,user)
        SharedPreferenceUtil.putString(VpnConstant.password,pwd)
        SharedPreferenceUtil.putString(VpnConstant.type,"DefaultVpnGroup")
        SharedPreferenceUtil.putString(VpnConstant.name,"horesVpn")
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null inflater yields a null view, and the fragment then has no view to set up.
        return inflater?.inflate(getUI(),container,false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // This runs once the inflated view exists, so subclasses can look up views inside initUI.
        initUI()
        initStatusBar()
        initData()
    }

    open fun initStatusBar() {
        // Uses the host activity, so the fragment must be attached when this runs, which holds
        // during onViewCreated.
        com.norveren.util.StatusBarUtil.setColor(activity, ContextCompat.getColor(activity, R.color.random_add_friend_overlay), 0)
    }

}
