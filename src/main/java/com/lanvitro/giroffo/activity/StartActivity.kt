/*
 * Splash screen that registers the device and then moves on to the TV home screen. initData builds
 * the no-network dialog and starts a 2 s timer. When the timer fires, the network check either
 * shows that dialog or calls login. A successful registration stores the user and VPN data, opens
 * TvHomeActivity and finishes the splash.
 */
package com.lanvitro.giroffo.activity

import android.content.DialogInterface
import android.content.Intent

import com.norveren.util.NetworkUtils
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseActivity
import com.lanvitro.giroffo.application.MeApplication
import com.lanvitro.giroffo.dialog.MessageDialog
import com.lanvitro.giroffo.local.bean.SharedKey
import com.lanvitro.giroffo.net.HttpSubscriber
import com.lanvitro.giroffo.net.HttpUtils
import com.lanvitro.giroffo.net.bean.UserInfo
import com.lanvitro.giroffo.util.AppManager
import com.lanvitro.giroffo.util.SharedPreferenceUtil

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.toast

import rx.Observable
import rx.Subscription
import rx.functions.Action1

class StartActivity : BaseActivity() {
    override fun initUI() {
        setContentView(R.layout.act_start)
    }

    /**
     * Built in initData before the timer starts, so it is ready when the timer finds no
     * connection.
     */
    var mNetDialog: MessageDialog? = null
    var sub: Subscription? = null
    override fun initData() {
        onCreateDialog()
        AppManager.getAppManager().addActivity(this)
        SharedPreferenceUtil.getInt(SharedKey.expire_time, 0)

        // Wait 2 s on the splash screen. The timer fires off the main thread, so the dialog and
        // login are posted back with runOnUiThread. Leaving the splash first cancels it in onDestroy.
        sub = Observable.timer(2000, TimeUnit.MILLISECONDS).subscribe(object : Action1<Long> {
            override fun call(t: Long?) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        if (!NetworkUtils.isConnected(applicationContext)) {
                            mNetDialog?.show()
                        } else {
                            login()
                        }
                    }
                })
            }
        })

    }

    fun login() {
        // Registers the device by its ANDROID_ID, with a fixed second argument of "1".
        val loginSub = HttpUtils.instance().registForTv(MeApplication.ANDROID_ID!!, 1.toString())
        loginSub?.subscribe(object : HttpSubscriber<UserInfo>() {
            override fun onError(e: Throwable?) {
                super.onError(e)
            }

            override fun onNext(t: UserInfo?) {
                super.onNext(t)
                val checkStatus = t?.checkStatus()
                if (t == null || checkStatus == null) {
                    throw NullPointerException()
                }
                // A failed status only shows the server's message. The splash stays open and no
                // retry follows.
                if (!checkStatus) {
                    toast(t.msg)
                } else {
                    // User and VPN data are saved before TvHomeActivity starts. finish then takes
                    // the splash off the back stack, so back does not return to it.
                    saveUserInfo(t)
                    saveVpnData(t.data.username, t.data.password)
                    startActivity(Intent(applicationContext, TvHomeActivity::class.java))
                    finish()
                }
            }

        })
    }

    fun onCreateDialog() {
        mNetDialog = MessageDialog
            .Builder(this)
            .setTitle("提示")
            // 内容
            .setMessage(R.string.tv_no_net_wifi)
            .setPositive("点击关闭", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    finish()
                }
            })
            .build(5)
    }

    override fun onDestroy() {
        super.onDestroy()
        sub?.unsubscribe()
    }


}
