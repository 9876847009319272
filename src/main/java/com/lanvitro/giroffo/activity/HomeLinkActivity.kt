/*
 * Runs a home screen that starts and stops a VPN tunnel and manages a free one-hour trial. initUI
 * builds the views and click handlers. initData fetches the top message and promo banner, checks
 * storage permission and then the app version, registers on the event bus, builds the dialogs and
 * asks the server about the free claim. Each onResume binds a new VPNConnector whose onUpdate
 * copies the service state into mConnectState and repaints through updateUI, and onPause unbinds
 * it. The click logic reads the shared preference keys freeTime, end_time, vip_type_code and
 * freereceive, which the trial dialog and the user-info refresh write.
 */
package com.lanvitro.giroffo.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.norveren.log.LogUtils
import com.norveren.util.NetworkUtils
import com.norveren.util.StringUtils
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseActivity
import com.lanvitro.giroffo.dialog.AppCheckDialog
import com.lanvitro.giroffo.dialog.MessageDialog
import com.lanvitro.giroffo.event.EventConstants
import com.lanvitro.giroffo.local.bean.SharedKey
import com.lanvitro.giroffo.net.HttpSubscriber
import com.lanvitro.giroffo.net.HttpUtils
import com.lanvitro.giroffo.net.bean.AppCheck
import com.lanvitro.giroffo.net.bean.BaseBean
import com.lanvitro.giroffo.net.bean.HotBean
import com.lanvitro.giroffo.net.bean.ShareBean
import com.lanvitro.giroffo.net.bean.TopMessage
import com.lanvitro.giroffo.net.bean.UserInfo
import com.lanvitro.giroffo.openconnect.core.OpenVpnService
import com.lanvitro.giroffo.openconnect.core.VPNConnector
import com.lanvitro.giroffo.util.AppManager
import com.lanvitro.giroffo.util.ShareUtils
import com.lanvitro.giroffo.util.SharedPreferenceUtil

import org.jetbrains.anko.toast
import org.simple.eventbus.Subscriber

import rx.Subscription

class HomeLinkActivity : BaseActivity() {

    /**
     * Set true only when the trial dialog's positive button is pressed. Cleared in freereceive's
     * non-402 failure branch, and otherwise read only through its getter.
     */
    private var mProbationHour = false //全局赠送的1小时试用

    private var mDialogTips: MessageDialog? = null  //赠送1小时的对话框
    private var mDialogPrivate: MessageDialog? = null  //公告的对话框
    private var mDialogNetError: MessageDialog? = null  //软件内网络异常的对话框

    /**
     * Filled by checkVersion when ret is 1, then read by updateApk.
     */
    private var mAppCheck: AppCheck? = null
    private var mMessageData: TopMessage? = null

    /**
     * Replaced with a new connector on every onResume and unbound in onPause. It stays null until
     * the first resume, so every use goes through safe calls.
     */
    private var mConn: VPNConnector? = null
    /**
     * Copy of the service's connectionState from the latest onUpdate. The start value 0 matches no
     * branch of updateUI, so the UI keeps its layout look until the first update arrives.
     */
    private var mConnectState: Int = 0
    /**
     * Every connect() call sets this to true. The connect button resets it to false after its
     * second call, so presses alternate between its two branches.
     */
    private var mOpenVpn: Boolean = false

    private var mTimeTips: Int = 0
    private var mTimeReco: Int = 1
    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000). isFreeTime measures the time since
     * the trial was accepted against this value.
     */
    private var mHourTime: Int = 60 * 60 * 1000
    private var mHuodongUrl: String? = null

    /**
     * Lets updateUI build the connected-state dialog only once per connection. Set true on state 5
     * and false on state 6. updateUI unwraps it with !!, so it must never be set to null.
     */
    private var dialogPrivate: Boolean? = false

    private var mTopUrl: String? = null
    private var subscribe: Subscription? = null

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private var REQUEST_CODE_REQUEST_PERMISSION = 1

    companion object {
        var uploadApkFilePath: String = "baima.apk"

        var aliPayCode = 6
    }

    //申请sdcard权限
    private fun insertDataToSDCard() {
        // 先判断有没有权限
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // shouldShowRequestPermissionRationale is true only after an earlier denial: then the
            // toast asks for the permission. Otherwise the system request is made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                // This branch only shows a toast and makes no request, so checkVersion does not
                // run on this path.
                toast("请开启白马需要的权限")
            } else {
                // The answer arrives in onRequestPermissionsResult, which runs checkVersion only
                // if the permission is granted.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_CODE_REQUEST_PERMISSION
                )
            }
        } else {
            // The permission is already held, so the version check runs at once. The version check
            // therefore only happens once write access is granted.
            checkVersion()
        }
    }

    // true once more than mHourTime has passed since the free hour was taken
    private fun isFreeTime(): Boolean {
        // freeTime holds the epoch milliseconds at which the trial dialog was accepted. The
        // default 0 means the trial was never taken, and that case returns false.
        var hours = SharedPreferenceUtil.getLong(SharedKey.freeTime, 0)
        return if (hours > 0) {
            // Example: accepted at T, now T + 3,600,001 ms, the difference exceeds 3,600,000, so
            // the result is true. At exactly T + 3,600,000 the result is still false.
            if (System.currentTimeMillis() - hours > mHourTime)
                true
            else
                false
        } else
            false

    }

    /**
     * Does nothing while online. If createDialog has not yet built mDialogNetError, the safe calls
     * show nothing even when offline.
     */
    fun checkNet() {
        if (!NetworkUtils.isConnected(applicationContext)) {
            mDialogNetError?.setTitle(getString(R.string.tv_net_error))
            mDialogNetError?.show()
        }
    }

    fun checkVersion() {
        // The !! throws if checkVp returns null. Errors go only to the base subscriber's handling.
        HttpUtils.instance().checkVp()!!.subscribe(object : HttpSubscriber<AppCheck>() {
            override fun onError(e: Throwable) {
                super.onError(e)

            }

            override fun onNext(baseBean: AppCheck) {
                super.onNext(baseBean)
                // Any other ret value is ignored, so no update dialog appears.
                if (baseBean.ret == 1) {
                    mAppCheck = baseBean
                    updateApk()
                }
            }
        })

    }

    /**
     * Toggles the tunnel. If the service reports state 6, the app asks for VPN consent and starts
     * it; any other state stops it. With no bound service the state is null, which is not 6, so
     * the stop branch runs and the safe calls do nothing.
     */
    fun connect() {
        val state = mConn?.service?.connectionState
        // Set before either branch, so a stop request also leaves this flag true.
        mOpenVpn = true
        if (state != 6) {
            mConn?.service?.stopVPN()
        } else {
            getVpnPermissions()
        }
    }

    fun createDialog() {
        // Trial offer dialog. Its positive button records the trial and connects straight away.
        mDialogTips = MessageDialog.Builder(this)
            .setMessage(R.string.tv_getfree)
            .setNegative(R.string.tv_no, DialogInterface.OnClickListener { dialog, which ->
                mDialogTips?.dismiss()
            })
            .setPositive(R.string.tv_yes, DialogInterface.OnClickListener { dialog, which ->
                mDialogTips?.dismiss()
                mProbationHour = true
                findViewById<TextView>(R.id.tv_free_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_free_tip).text = "今日可使用"
                findViewById<TextView>(R.id.tv_free).text = "免费体验一小时"
                findViewById<TextView>(R.id.tv_free).visibility = View.VISIBLE
                // This timestamp starts the hour that isFreeTime and openFree measure.
                SharedPreferenceUtil.putLong(SharedKey.freeTime, System.currentTimeMillis())
                SharedPreferenceUtil.putString(SharedKey.products, "账户免费体验中")
                SharedPreferenceUtil.putBoolean(SharedKey.freereceive, false)
                // Writing type 3 moves the user into the group the connect button checks with
                // openProbation and openFree, instead of the group checked through the freereceive
                // flag.
                SharedPreferenceUtil.putInt(SharedKey.vip_type_code, 3)
                connect()
            })
            .build(1)

        // Network error dialog. freereceive also reuses it, with a different title, when the daily
        // allowance is used up.
        mDialogNetError = MessageDialog.Builder(this)
            .setMessage(R.string.tv_net_error)
            .setPositive(R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                mDialogNetError?.dismiss()
            })
            .build(2)

    }

    fun createPrivateDialog() {
        // Built and shown when a connection reaches state 5 while dialogPrivate is false, so it
        // shows at most once per connected period.
        mDialogPrivate = MessageDialog.Builder(this)
            .setMessage(R.string.tv_connection_line_msg)
            .setTime(1)
            .setNegative(R.string.tv_connection_line_no,
                DialogInterface.OnClickListener { dialog, which ->
                    mDialogPrivate?.dismiss()
                    mDialogPrivate?.setTime(0)
                    toast("点击公告位置即可随时连接")
                })
            .setPositive("立即接入   3", DialogInterface.OnClickListener { dialog, which ->
                mTopUrl?.let { startWeb(it) }
                mDialogPrivate?.dismiss()
            })
            .build(1)
        // This listener opens the same mTopUrl when MessageDialog fires its start-web callback.
        mDialogPrivate?.setmListener(object : MessageDialog.onStartWebListener {
            override fun onStartWeb() {
                mTopUrl?.let { startWeb(it) }
            }

        })
        mDialogPrivate?.show()
    }

    /**
     * Delivered only while the activity is registered, which is from initData until onDestroy.
     */
    @Subscriber(tag = EventConstants.EV_STOP_VPN)
    fun evStopVpn(tag: String) {
        mConn?.service?.stopVPN()
    }

    @SuppressLint("MissingPermission")
    fun freereceive() {
        // Sends the stored token and the device id to the server, and the reply decides whether to
        // offer the trial.
        val manager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        HttpUtils.instance()
            .freereceive(SharedPreferenceUtil.getString(SharedKey.token, ""), manager.deviceId)!!
            .subscribe(object : HttpSubscriber<BaseBean>() {
                override fun onCompleted() {
                    super.onCompleted()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    findViewById<TextView>(R.id.tv_free_tip).text = "今日已使用"
                }

                override fun onNext(baseBean: BaseBean) {
                    super.onNext(baseBean)
                    // A successful status shows the trial dialog and sets freereceive to true. A
                    // failure without code 402 lets the local free hour decide. Code 402 only
                    // updates the two text views.
                    if (!baseBean.checkStatus()) {
                        if (!baseBean.code402()) {
                            // openFree is true when the trial was never taken or less than an hour
                            // has passed. Example: accepted 30 minutes ago gives true, so connect
                            // runs.
                            if (!openFree()) {
                                mDialogNetError?.setTitle("今天的资格已用完")
                                mDialogNetError?.show()
                            } else {
                                connect()
                            }
                            // Cleared in both outcomes of this branch.
                            mProbationHour = false
                        } else {
                            findViewById<TextView>(R.id.tv_free_tip).text = "您的设备已经领过免费1小时体验"
                            findViewById<TextView>(R.id.tv_free).text = "下周可再次领取"
                        }
                    } else {
                        // Only the dialog's positive button records the trial, so dismissing it
                        // leaves freeTime unchanged.
                        mDialogTips?.show()
                        SharedPreferenceUtil.putBoolean(SharedKey.freereceive, true)
                    }
                }

            })
    }

    fun getDialogPrivate(): Boolean? {
        return dialogPrivate;
    }

    fun getHuodonggress() {
        // Only a successful status with code 1 stores the promo URL and reveals layout3. Otherwise
        // layout3 keeps its visibility from the layout.
        HttpUtils.instance().huodonggress(getToken())!!.subscribe(object : HttpSubscriber<HotBean>() {
            override fun onCompleted() {
                super.onCompleted()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }

            override fun onNext(baseBean: HotBean) {
                super.onNext(baseBean)
                if (baseBean.checkStatus()) {
                    if (baseBean.code == 1) {
                        mHuodongUrl = baseBean.http
                        findViewById<RelativeLayout>(R.id.layout3).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvhot).setText(baseBean.message)

                    }
                }
            }
        })
    }

    fun getMAppCheck(): AppCheck? {
        return mAppCheck;
    }

    fun getMConnectState(): Int {
        return mConnectState;
    }

    fun getMDialogNetError(): MessageDialog? {
        return mDialogNetError;
    }

    fun getMDialogPrivate(): MessageDialog? {
        return mDialogPrivate;
    }

    fun getMDialogTips(): MessageDialog? {
        return mDialogTips;
    }

    fun getMHourTime(): Int {
        return mHourTime;
    }

    fun getMHuodongUrl(): String? {
        return mHuodongUrl;
    }

    fun getMMessageData(): TopMessage? {
        return mMessageData;
    }

    fun getMOpenVpn(): Boolean {
        return mOpenVpn;
    }

    fun getMProbationHour(): Boolean {
        return mProbationHour;
    }

    fun getMTimeReco(): Int {
        return mTimeReco;
    }

    fun getMTimeTips(): Int {
        return mTimeTips;
    }

    fun getMTopUrl(): String? {
        return mTopUrl;
    }

    fun getREQUEST_CODE_REQUEST_PERMISSION(): Int {
        return REQUEST_CODE_REQUEST_PERMISSION;
    }

    fun getSubscribe(): Subscription? {
        return subscribe;
    }

    fun getTopMessage() {
        // On success, stores the URL that the tvmessage click and the connected-state dialog open.
        HttpUtils.instance().topmessage(getToken())!!.subscribe(object : HttpSubscriber<TopMessage>() {
            override fun onCompleted() {
                super.onCompleted()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }

            override fun onNext(baseBean: TopMessage) {
                super.onNext(baseBean)
                if (baseBean.checkStatus()) {
                    mTopUrl = baseBean.urladdress
                    findViewById<TextView>(R.id.tvmessage).text = baseBean.result
                }
            }
        })
    }

    fun getUserInfo() {
        // Called on every resume. If userInfoForTv returns null, the safe call skips the request.
        // In onNext, the !! throws if t is null.
        HttpUtils.instance().userInfoForTv(getToken())?.subscribe(object : HttpSubscriber<UserInfo>() {
            override fun onError(e: Throwable?) {
                super.onError(e)
            }

            override fun onNext(t: UserInfo?) {
                super.onNext(t)
                if (t?.checkStatus()!!) {
                    t.data.let {
                        // end_time is stored as a count that readers multiply by 1000 and compare
                        // with currentTimeMillis, so it is treated as seconds.
                        SharedPreferenceUtil.putInt(SharedKey.end_time, t.data.end_time)
                        SharedPreferenceUtil.putInt(
                            SharedKey.vip_type_code,
                            t.data.vip_type
                        )
                        // Picks the products label by vip type. Types outside 1 to 4 leave the
                        // earlier label in place.
                        when (t.data.vip_type) {
                            1 -> SharedPreferenceUtil.putString(SharedKey.products, "付费")
                            2 -> SharedPreferenceUtil.putString(
                                SharedKey.products, "账户已到期"
                            )
                            3 -> SharedPreferenceUtil.putString(
                                SharedKey.products, "账户免费体验中"
                            )
                            4 -> SharedPreferenceUtil.putString(
                                SharedKey.products, "兑换码"
                            )
                        }
                        SharedPreferenceUtil.putString(
                            SharedKey.user,
                            t.data.username
                        )
                        SharedPreferenceUtil.putString(SharedKey.ip, t.data.ip)
                        SharedPreferenceUtil.putString(SharedKey.pwd, t.data.password)
                        SharedPreferenceUtil.putString(
                            SharedKey.ip,
                            t.data.ip
                        )
                        // A non-empty usetime replaces the label chosen by the when block above.
                        if (t.data.usetime.length > 0) {
                            SharedPreferenceUtil.putString(
                                SharedKey.products,
                                t.data.usetime + "天 个人用户版"
                            )
                        }
                        // Reads back the value just stored. The default 1 gives 1000 ms. Example:
                        // end_time 86,400 becomes 86,400,000 ms.
                        val endTime = SharedPreferenceUtil.getInt(SharedKey.end_time, 1).toLong() * 1000
                        findViewById<TextView>(R.id.tv_endtime).text = "到期时间:" + StringUtils.parseEndTime(endTime)
                        // Refreshes the trial texts to match the vip type just stored.
                        updateTipsText()
                    }
                }
            }
        })
    }

    /**
     * VpnService.prepare returns null when VPN consent is already held. In that case
     * onActivityResult is called directly with RESULT_OK. Otherwise the returned consent intent is
     * launched with request code 0. An exception from either step finishes the activity.
     */
    fun getVpnPermissions() {
        val r = try {
            VpnService.prepare(this)
        } catch (e: Exception) {
            finish()
            return
        }
        if (r == null) {
            onActivityResult(0, Activity.RESULT_OK, null)
        } else {
            try {
                startActivityForResult(r, 0)
            } catch (e: Exception) {
                finish()
            }
        }

    }

    /**
     * Runs the startup requests and setup in the order they are needed.
     */
    override fun initData() {
        getTopMessage()
        getHuodonggress()
        insertDataToSDCard()
        org.simple.eventbus.EventBus.getDefault().register(this)
        // Shows the cached end time at once, before getUserInfo replaces it on resume.
        val endTime = SharedPreferenceUtil.getInt(SharedKey.end_time, 1).toLong() * 1000
        findViewById<TextView>(R.id.tv_endtime).text =
            "到期时间:" + StringUtils.parseEndTime(endTime)
        // Must run before freereceive, because its callbacks show mDialogTips and mDialogNetError,
        // and the safe calls would show nothing if these were still null.
        createDialog()
        freereceive()

    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initUI() {
        setContentView(R.layout.act_home_link)
        AppManager.getAppManager().addActivity(this)
        findViewById<RelativeLayout>(R.id.toolbar).setBackgroundColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.colorfd4c46
            )
        )
        findViewById<LinearLayout>(R.id.layout_user).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_back).visibility = View.GONE

        // Presses are ignored while the state is 4. Otherwise the choice depends on mOpenVpn, the
        // stored vip type and the trial windows.
        findViewById<ImageView>(R.id.img_connect).setOnClickListener {
            if (mConnectState != 4) {
                if (!mOpenVpn) {
                    // openProbation is evaluated first and short-circuits, so openFree's text
                    // updates only run when the paid period has ended. If both checks fail, the
                    // server is asked again.
                    if (getVipType() == 1 || getVipType() == 4 || getVipType() == 3) {
                        if (openProbation() || openFree()) {
                            connect()
                        } else {
                            freereceive()
                        }
                    } else {
                        // For other types, the server is asked only until freereceive is true.
                        // After that, the trial dialog is shown directly.
                        if (!SharedPreferenceUtil.getBoolean(
                                SharedKey.freereceive,
                                false
                            )
                        ) {
                            freereceive()
                        } else {
                            mDialogTips?.show()
                        }
                    }
                } else {
                    // connect() sets the flag to true, so it must be cleared after the call to
                    // make the next press take the other branch.
                    connect()
                    mOpenVpn = false
                }
            }
        }

        // clicks on the user area do nothing
        findViewById<LinearLayout>(R.id.layout_user).setOnClickListener {
        }
        // Passes mTopUrl, which is still null if the top message has not loaded.
        findViewById<TextView>(R.id.tvmessage).setOnClickListener {
            val mintent = Intent(this, WhiteWebActivity::class.java)
            mintent.putExtra("url", mTopUrl)
            startActivity(mintent)
        }
        findViewById<RelativeLayout>(R.id.layout3).setOnClickListener {
            val mintent = Intent(this, WhiteWebActivity::class.java)
            mintent.putExtra("url", mHuodongUrl)
            startActivity(mintent)
        }
        // Asks the server for a share link and hands share_url to ShareUtils on success. In
        // onNext, the !! throws if t is null.
        findViewById<RelativeLayout>(R.id.layout_share).setOnClickListener {
            HttpUtils.instance().share(getToken())?.subscribe(object : HttpSubscriber<ShareBean>() {
                override fun onNext(t: ShareBean?) {
                    super.onNext(t)
                    if (t?.checkStatus()!!) {
                        ShareUtils.share(this@HomeLinkActivity, t.share_url)
                    }
                }
            })
        }

    }

    /**
     * Handles every request code. It is also called directly by getVpnPermissions. The result code
     * is forwarded to the caller, and only RESULT_OK starts OpenVpnService.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(resultCode)
        if (resultCode == android.app.Activity.RESULT_OK) {
            startService(Intent(baseContext, OpenVpnService::class.java))
        }

    }

    /**
     * Stops the tunnel when this screen is destroyed, after leaving the event bus.
     */
    override fun onDestroy() {
        super.onDestroy()
        org.simple.eventbus.EventBus.getDefault().unregister(this)
        mConn?.service?.stopVPN()
    }

    /**
     * Unbinding here stops state updates while the screen is hidden. onResume builds a fresh
     * connector.
     */
    override fun onPause() {
        super.onPause()
        mConn?.unbind()
        mConn?.stop()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSION) {
            // 拒绝时提示缺少权限
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                toast("关闭此权限白马将无法继续为您服务")
            } else {
                checkVersion()
            }
        }
    }

    /**
     * Checks the network, refreshes user info and binds a new connector on every resume.
     */
    override fun onResume() {
        super.onResume()
        checkNet()
        getUserInfo()
        mConn = object : VPNConnector(this, true) {
            override fun onUpdate(service: OpenVpnService?) {
                // The !! throws if onUpdate is given a null service.
                mConnectState = service?.connectionState!!.toInt()
                LogUtils.tag("newStats").i(mConn?.newStats)
                LogUtils.tag("ipInfo").i(service.ipInfo)
                LogUtils.tag("STATE_CONNECTED").i(mConnectState)

                // When the service has CSTP options, the free-trial texts are hidden and tv_free
                // is given the X-CSTP-DNS value.
                val hashMap = service.ipInfo?.CSTPOptions
                if (hashMap != null) {
                    val ip = service.ipInfo?.CSTPOptions!!.get("X-CSTP-DNS")
                    findViewById<TextView>(R.id.tv_free).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_free_tip).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_free).text = "当前IP:" + ip
                }
                // Repaints on every update, using the state copied above.
                updateUI()
            }
        }
    }

    /**
     * Returns true while the free hour is unused or still running. Both branches set the same
     * tv_free text and differ only in the tip text.
     */
    fun openFree(): Boolean {

        if (!isFreeTime()) {
            findViewById<TextView>(R.id.tv_free_tip).text = "今日可用"
            findViewById<TextView>(R.id.tv_free).text = "感谢您使用白马精灵TV，已赠送您一小时会员时长可直接点击连接体验"
            return true
        } else {
            findViewById<TextView>(R.id.tv_free_tip).text = "今日已使用"
            findViewById<TextView>(R.id.tv_free).text = "感谢您使用白马精灵TV，已赠送您一小时会员时长可直接点击连接体验"
            return false
        }

    }

    fun openProbation(): Boolean {
        // end_time in seconds times 1000 gives milliseconds. The default 1 gives 1000 ms, which is
        // in the past, so the result is false when no end time is stored.
        val endTime = SharedPreferenceUtil.getInt(SharedKey.end_time, 1).toLong() * 1000
        // An end time equal to now still counts as active.
        if ((endTime >= System.currentTimeMillis())) {
            findViewById<TextView>(R.id.tv_free_tip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_free).visibility = View.GONE
            return true
        } else {
            findViewById<TextView>(R.id.tv_free_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_free).visibility = View.VISIBLE

            return false
        }
    }


    fun setDialogPrivate(dialogPrivate: Boolean?) {
        this.dialogPrivate = dialogPrivate
    }

    fun setMAppCheck(mAppCheck: AppCheck?) {
        this.mAppCheck = mAppCheck
    }

    fun setMConnectState(mConnectState: Int) {
        this.mConnectState = mConnectState
    }

    fun setMDialogNetError(mDialogNetError: MessageDialog?) {
        this.mDialogNetError = mDialogNetError
    }

    fun setMDialogPrivate(mDialogPrivate: MessageDialog?) {
        this.mDialogPrivate = mDialogPrivate
    }

    fun setMDialogTips(mDialogTips: MessageDialog?) {
        this.mDialogTips = mDialogTips
    }

    fun setMHourTime(mHourTime: Int) {
        this.mHourTime = mHourTime
    }

    fun setMHuodongUrl(mHuodongUrl: String?) {
        this.mHuodongUrl = mHuodongUrl
    }

    fun setMMessageData(mMessageData: TopMessage?) {
        this.mMessageData = mMessageData
    }

    fun setMOpenVpn(mOpenVpn: Boolean) {
        this.mOpenVpn = mOpenVpn
    }

    fun setMProbationHour(mProbationHour: Boolean) {
        this.mProbationHour = mProbationHour
    }

    fun setMTimeReco(mTimeReco: Int) {
        this.mTimeReco = mTimeReco
    }

    fun setMTimeTips(mTimeTips: Int) {
        this.mTimeTips = mTimeTips
    }

    fun setMTopUrl(mTopUrl: String?) {
        this.mTopUrl = mTopUrl
    }

    fun setREQUEST_CODE_REQUEST_PERMISSION(i: Int) {
        REQUEST_CODE_REQUEST_PERMISSION = i
    }

    fun setSubscribe(subscribe: Subscription?) {
        this.subscribe = subscribe
    }

    fun startWeb(url: String) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val content_url = Uri.parse(url)
        intent.data = content_url
        startActivity(intent)
    }

    fun updateApk() {
        // Shows the update dialog when fc_update is 1 or now_vp differs from the literal "1.1". It
        // is reached only through checkVersion, after mAppCheck is set.
        if (mAppCheck?.fc_update == 1 || mAppCheck?.now_vp != "1.1") {
            val dialog = AppCheckDialog()
            var bundle = Bundle()
            bundle.putString("info", mAppCheck?.info)
            // The !! throws if mAppCheck or fc_update is null.
            bundle.putInt("fc_update", mAppCheck?.fc_update!!)
            bundle.putString("url", mAppCheck?.download)
            dialog.arguments = bundle
            dialog.show(fragmentManager, "dialog")

        }
    }

    /**
     * For types 1 and 4, openFree runs after openProbation, so its texts are always written, even
     * when openProbation has hidden those views.
     */
    fun updateTipsText() {
        if (getVipType() == 1 || getVipType() == 4) {
            openProbation()
            openFree()
        } else {
            openFree()
        }

    }

    /**
     * Repaints for states 5, 6, 4 and 8. Any other value, including the initial 0, leaves the UI
     * as it is.
     */
    fun updateUI() {
        when (mConnectState) {
            // connected
            5 -> {
                // The check comes before the flag is set, so later updates in state 5 do not
                // rebuild the dialog.
                if (!dialogPrivate!!) {
                    createPrivateDialog()
                }
                setDialogPrivate(true)
                findViewById<TextView>(R.id.tv_free_tip).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.toolbar).setBackgroundColor(
                    getResources().getColor(R.color.colord3586ff)
                )
                com.norveren.util.StatusBarUtil.setColor(
                    this@HomeLinkActivity,
                    ContextCompat.getColor(this@HomeLinkActivity, R.color.colord3586ff),
                    0
                )
                findViewById<RelativeLayout>(R.id.layout_connect).setBackgroundResource(R.drawable.connect_bac_done)
                findViewById<ImageView>(R.id.img_connect).setImageResource(R.drawable.connect_link_done)
                findViewById<TextView>(R.id.tv_connect_tip).text =
                    getResources().getText(R.string.tv_connect_done)
                findViewById<TextView>(R.id.tv_connect_tip).setTextColor(Color.parseColor("#3EB5E1"))
            }
            // disconnected
            6 -> {
                // Resetting the flag lets the next connection show the dialog again.
                setDialogPrivate(false)
                findViewById<RelativeLayout>(R.id.toolbar).setBackgroundColor(
                    getResources().getColor(R.color.colorfd4c46)
                )
                com.norveren.util.StatusBarUtil.setColor(
                    this@HomeLinkActivity,
                    ContextCompat.getColor(this@HomeLinkActivity, R.color.colorfd4c46),
                    0
                )
                // Restores the trial texts that the connected state hid.
                updateTipsText()
                findViewById<ImageView>(R.id.img_connect).setImageResource(R.drawable.connect_link_normal)
                findViewById<RelativeLayout>(R.id.layout_connect).setBackgroundResource(R.drawable.connect_bac_normal)

                findViewById<TextView>(R.id.tv_connect_tip).text =
                    getResources().getText(R.string.tv_connect)
                findViewById<TextView>(R.id.tv_connect_tip).setTextColor(Color.parseColor("#B46868"))
            }
            // connecting
            4 -> {
                findViewById<ImageView>(R.id.img_connect).setImageResource(R.drawable.connect_link_linking)
                findViewById<RelativeLayout>(R.id.toolbar).setBackgroundColor(
                    getResources().getColor(R.color.colorfd4c46)
                )
                com.norveren.util.StatusBarUtil.setColor(
                    this@HomeLinkActivity,
                    ContextCompat.getColor(this@HomeLinkActivity, R.color.colorfd4c46),
                    0
                )
                findViewById<TextView>(R.id.tv_connect_tip).text =
                    getResources().getText(R.string.tv_connecting)
                findViewById<TextView>(R.id.tv_connect_tip).setTextColor(Color.parseColor("#B46868"))
            }
            // disconnecting
            8 -> {
                findViewById<TextView>(R.id.tv_connect_tip).text =
                    getResources().getText(R.string.tv_disconnecting)
                findViewById<TextView>(R.id.tv_connect_tip).setTextColor(Color.parseColor("#3EB5E1"))
            }
        }
    }
}
