/*
 * Base for the app's activities. onCreate runs the subclass hooks in a fixed order and relaunches
 * the whole app when the activity is being recreated from saved state. The other methods read and
 * write login and VPN values through SharedPreferenceUtil, so all subclasses share one stored
 * session. saveVpnData copies the ip that saveUserInfo stored, so it expects saveUserInfo to have
 * run first.
 */
package com.lanvitro.giroffo.activity.base

import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.local.bean.SharedKey
import com.lanvitro.giroffo.net.bean.UserInfo
import com.lanvitro.giroffo.openconnect.api.VpnConstant
import com.lanvitro.giroffo.util.SharedPreferenceUtil

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means Android is recreating this activity. The app is then relaunched
        // from its launch screen instead of restoring state.
        if (savedInstanceState != null){
            Log.i("devtag"," savedInstanceState  ")
            restartApplication()
        }
        // initUI comes before initData because subclasses set the content view there, and initData
        // then uses its views.
        initUI()
        initStatusBar()
        initData()
    }

    private fun restartApplication() {
        // The !! throws if the package has no launch intent. CLEAR_TOP drops activities above the
        // launched one, and killing the current process ends this instance.
        val i = packageManager.getLaunchIntentForPackage(packageName)
        i!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
        Process.killProcess(Process.myPid())
    }

    protected abstract fun initUI()

    protected abstract fun initData()

    open fun getEndTime(): String{
        return SharedPreferenceUtil.getString(SharedKey.end_time,"")
    }

    open fun getToken(): String{
        return SharedPreferenceUtil.getString(SharedKey.token,"")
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
        // The value is multiplied by 1000 as a Long, so 90 is stored as 90000 without Int
        // overflow.
        SharedPreferenceUtil.putLong(SharedKey.freeTime,t.data.free_time * 1000L)
        SharedPreferenceUtil.putString(SharedKey.vip_desc,t.data.vip_desc)
    }

    open fun saveVpnData(user: String, pwd: String){

        // The address comes from the ip key, or is an empty string if saveUserInfo has not stored
        // one.
        SharedPreferenceUtil.putString(VpnConstant.addres,SharedPreferenceUtil.getString(SharedKey.ip,""))
        SharedPreferenceUtil.putString(VpnConstant.host,user)
        SharedPreferenceUtil.putString(VpnConstant.password,pwd)
        SharedPreferenceUtil.putString(VpnConstant.type,"DefaultVpnGroup")
        SharedPreferenceUtil.putString(VpnConstant.name,"horesVpn")
    }

    /**
     * 沉浸式状态栏
     */
    open fun initStatusBar() {
        com.norveren.util.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.random_add_friend_overlay), 0)
    }


}
