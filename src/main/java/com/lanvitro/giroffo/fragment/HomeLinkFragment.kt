/*
 * Runs a TV home screen that starts and stops a VPN through a VPNConnector. The connector is built
 * in onResume and unbound in onPause, and each state it reports redraws the connect button and
 * status labels. Pressing connect posts a free-claim request, then runs checkFirst,
 * checkUserDueto, connect and getVpnPermissions, and onActivityResult finally starts
 * OpenVpnService. Dialogs built in createDialog can interrupt that chain for the first-run notice,
 * an expired membership or a VPN failure. SharedPreferences hold the membership type, status and
 * remaining free time, which choose the banner text and whether the countdown timer runs.
 */
package com.lanvitro.giroffo.fragment

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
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
import android.util.Log
import android.view.View

import com.norveren.log.LogUtils
import com.norveren.util.NetworkUtils
import com.norveren.util.StringUtils
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.PrivacyActivity
import com.lanvitro.giroffo.activity.TvHomeActivity
import com.lanvitro.giroffo.activity.WhiteWebActivity
import com.lanvitro.giroffo.activity.base.BaseFragment
import com.lanvitro.giroffo.application.MeApplication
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
import com.lanvitro.giroffo.util.SharedPreferenceUtil
import com.lanvitro.giroffo.util.ShareUtils
import com.lanvitro.giroffo.util.Utils

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.act_home_link.*
import org.jetbrains.anko.toast
import org.simple.eventbus.Subscriber

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class HomeLinkFragment : BaseFragment() {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so both places
     * must keep using this same field.
     */
    var REQUEST_CODE_REQUEST_PERMISSION: Int = 1

    /**
     * Only the background drawable changes with D-pad focus; the text stays white whether focused
     * or not.
     */
    fun viewFocus() {
        tv_free.setOnFocusChangeListener { view, b ->
            if (!b) {
                tv_free.setBackgroundResource(R.drawable.img_home_public_btn)
                tv_free.setTextColor(this.getResources().getColor(R.color.white))
            } else {
                tv_free.setBackgroundResource(R.drawable.img_public_btn_focus)
                tv_free.setTextColor(this.getResources().getColor(R.color.white))
            }
        }
    }

    override fun getUI(): Int {
        return R.layout.act_home_link
    }

    /**
     * Recreated on every onResume and released in onPause, so it is null before the first resume.
     * Every use goes through ?., so calls made before then do nothing.
     */
    private var mConn: VPNConnector? = null
    var isConnection = false
    var mHuodongUrl: String? = null
    var mTopUrl: String? = null
    var mAppCheck: AppCheck? = null
    /**
     * Last connection state reported by onUpdate; updateUI maps 5, 8, 4 and 6 to UI states and
     * ignores any other value.
     */
    var mConnectState: Int = 0
    var mOpenVpn = false
    var mTimeReco = 1
    var mHourTime = 1000 * 60 * 60
    var sub: Subscription? = null
    var timeTips: ObjectAnimator? = null
    /**
     * Remaining free time in milliseconds, read from the freeTime preference and reduced by 1000
     * on each countdown tick.
     */
    var time = 0L



    companion object {
        var uploadApkFilePath: String = "baima.apk"
        var aliPayCode = 6
    }

    /**
     * checkVersion runs here only when storage permission is already granted; the denied branches
     * end with a toast or a system prompt.
     */
    private fun insertDataToSDCard() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is true only after an earlier denial: then a
            // toast asks for the permission. Otherwise the system request is made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                activity.toast("请开启白马需要的权限")
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), this@HomeLinkFragment.REQUEST_CODE_REQUEST_PERMISSION)
            }
        } else {
            checkVersion()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // isNotEmpty guards against a cancelled request, which returns empty results; only index 0
        // is checked because exactly one permission is requested.
        if (requestCode == this@HomeLinkFragment.REQUEST_CODE_REQUEST_PERMISSION && grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            activity.toast("关闭此权限白马将无法继续为您服务")
        }
    }

    override fun shouldShowRequestPermissionRationale(permission: String?): Boolean {
        return super.shouldShowRequestPermissionRationale(permission)
    }

    var mMessageData: TopMessage? = null
    var mDialogTips: MessageDialog? = null
    var mDialogDueTo: MessageDialog? = null
    var mDialogNetError: MessageDialog? = null
    var mDialogFirst: MessageDialog? = null
    var mDialogVPNError: MessageDialog? = null
    var mDialogPrivate: MessageDialog? = null
    /**
     * Becomes true on the first connected update, so countdownTime starts at most once per
     * fragment even though onUpdate reports state 5 repeatedly.
     */
    var dialogPrivate: Boolean? = false
    /**
     * Registers with EventBus here; onDestroy unregisters. createDialog runs last, so every dialog
     * field stays null until this method finishes, and ?. calls made before then are skipped.
     */
    override fun initData() {
        time = SharedPreferenceUtil.getLong(SharedKey.freeTime, 0)
        getTopMessage()
        getHuodonggress()
        org.simple.eventbus.EventBus.getDefault().register(this)
        insertDataToSDCard()
        // The end time is stored in seconds. The Long literal keeps the product from overflowing
        // Int: 86,400 s becomes 86,400,000 ms, and anything above about 2.1 million seconds would
        // wrap as Int. The default of 1 gives 1000 ms.
        val endTime = SharedPreferenceUtil.getInt(SharedKey.end_time, 1) * 1000L
        val endTimeStr = StringUtils.parseEndTime(endTime)
        tv_endtime.text = "到期时间:$endTimeStr"
        createDialog()
    }

    fun createDialog() {
        // Stores the answer in freereceive, true for no and false for yes; only yes continues into
        // checkFirst.
        mDialogTips = MessageDialog.Builder(activity)
                .setMessage(R.string.tv_getfree)
                .setNegative(R.string.tv_no, DialogInterface.OnClickListener { dialog, which ->
                    mDialogTips?.dismiss()
                    SharedPreferenceUtil.putBoolean(SharedKey.freereceive, true)
                }).setPositive(R.string.tv_yes, DialogInterface.OnClickListener { dialog, which ->
                    mDialogTips?.dismiss()
                    SharedPreferenceUtil.putBoolean(SharedKey.freereceive, false)
                    checkFirst()
                }).build(1)

        // The positive button casts the host to TvHomeActivity, so hosting this fragment in any
        // other activity throws ClassCastException on that click.
        mDialogDueTo = MessageDialog.Builder(activity)
                .setTitle("会员到期提醒")
                .setMessage(R.string.tv_home_dueto)
                .setNegative(R.string.tv_no, DialogInterface.OnClickListener { dialog, which ->
                    mDialogDueTo?.dismiss()
                }).setPositive(R.string.tv_yes, DialogInterface.OnClickListener { dialog, which ->
                    mDialogDueTo?.dismiss()
                    (activity as TvHomeActivity).changePay()
                }).build(8)

        mDialogNetError = MessageDialog.Builder(activity)
                .setMessage(R.string.tv_net_error)
                .setNegative(R.string.tv_no, DialogInterface.OnClickListener { dialog, which ->
                    mDialogNetError?.dismiss()
                }).setPositive(R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                    mDialogNetError?.dismiss()
                }).build(1)
        // No message is set, and its only button calls connect directly, so the first-run path
        // skips the membership check in checkUserDueto.
        mDialogFirst = MessageDialog.Builder(activity)
                .setTitle("提示")
                .setPositive("知道了", DialogInterface.OnClickListener { dialog, which ->
                    mDialogFirst?.dismiss()
                    connect()
                }).build(7)

        // The button ends the whole process with System.exit(0) rather than returning to the
        // screen.
        mDialogVPNError = MessageDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(R.string.tv_vpn_disconnecting)
                .setPositive("点击关闭", DialogInterface.OnClickListener { dialog, which ->
                    mDialogVPNError?.dismiss()
                    System.exit(0)
                }).build(5)
    }

    /**
     * Shows the network dialog only while offline and sets its title again each time it appears.
     */
    fun checkNet() {
        if (!NetworkUtils.isConnected(activity)) {
            mDialogNetError?.setTitle(getString(R.string.tv_net_error))
            mDialogNetError?.show()
        }
    }

    /**
     * The first flag is written before the dialog appears, so every later call goes straight to
     * checkUserDueto however the dialog is closed.
     */
    fun checkFirst() {
        if (SharedPreferenceUtil.getBoolean(SharedKey.first, false)) {
            checkUserDueto()
        } else {
            SharedPreferenceUtil.putBoolean(SharedKey.first, true)
            mDialogFirst?.show()
        }
    }

    /**
     * For example, vip_type 2 with status "普通会员" connects, and vip_type 2 with any other status
     * shows the expiry dialog. vip_type 3, or any other type, connects.
     */
    fun checkUserDueto() {
        val vipStatus = SharedPreferenceUtil.getString(SharedKey.vip_status, "")
        val vipType = SharedPreferenceUtil.getInt(SharedKey.vip_type, 0)
        if (vipType == 2 && vipStatus != "普通会员") {
            mDialogDueTo?.show()
        } else {
            connect()
        }
    }


    /**
     * Only a response with ret == 1 is stored and passed to updateApk; errors fall through to
     * HttpSubscriber's default handling.
     */
    fun checkVersion() {
        HttpUtils.instance().checkVp()!!.subscribe(object : HttpSubscriber<AppCheck>() {
            override fun onError(e: Throwable) {
                super.onError(e)
            }

            override fun onNext(t: AppCheck) {
                super.onNext(t)
                if (t.ret == 1) {
                    mAppCheck = t
                    updateApk()
                }
            }
        })
    }

    /**
     * When the connector or its service is null, the comparison null != 6 is true, but stopVPN is
     * also skipped, so nothing happens. A connected or connecting service is stopped, which makes
     * the button act as a toggle.
     */
    fun connect() {
        mOpenVpn = true
        // 6 为未连接状态，此时申请 VPN 权限，否则先断开
        if (mConn?.service?.connectionState != 6)
            mConn?.service?.stopVPN()
        else
            getVpnPermissions()
    }

    /**
     * Pairs with onResume, which builds a fresh connector, so no binding outlives the visible
     * fragment.
     */
    override fun onPause() {
        super.onPause()
        mConn?.unbind()
        mConn?.stop()
    }

    /**
     * VpnService.prepare returns null once consent already exists. In that case onActivityResult
     * is called directly with RESULT_OK, so both paths start the service the same way. Any failure
     * shows the VPN error dialog.
     */
    fun getVpnPermissions() {
        val intent: Intent?
        try {
            intent = VpnService.prepare(activity)
        } catch (e: Exception) {
            mDialogVPNError?.show()
            return
        }
        if (intent == null) {
            this.onActivityResult(0, Activity.RESULT_OK, null)
        } else {
            try {
                this.startActivityForResult(intent, 0)
            } catch (ane: Exception) {
                mDialogVPNError?.show()
            }
        }

    }

    /**
     * Sets up focus styling, click handlers and the free-time banner; the host activity is also
     * registered with AppManager.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initUI() {
        viewFocus()
        AppManager.getAppManager().addActivity(activity)
        showSendFreeTips()
        tv_privat.setOnClickListener {
            startActivity(Intent(activity, PrivacyActivity::class.java))
        }
        tv_privat.setOnFocusChangeListener { view, b ->
            if (!b) {
                tv_privat.setBackgroundResource(R.drawable.connect_btn_privacy)
                tv_privat.setTextColor(Color.parseColor("#f9e63c"))
            } else {
                tv_privat.setBackgroundResource(R.drawable.connect_btn_privacy_focus)
                tv_privat.setTextColor(Color.parseColor("#FF000000"))
            }
        }
        // Offline presses stop at a toast. Otherwise freereceive runs, and both of its outcomes
        // continue into checkFirst.
        img_connect.setOnClickListener {
            if (!NetworkUtils.isConnected(activity)) {
                activity.toast("无网络连接，请检查您的网络环境！")
                return@setOnClickListener
            }
            freereceive()
        }
        // mTopUrl stays null until getTopMessage succeeds, so an early click passes a null url
        // extra.
        tvmessage.setOnClickListener {
            var intent = Intent(activity, WhiteWebActivity::class.java)
            intent.putExtra("url", mTopUrl)
            startActivity(intent)

        }
        layout3.setOnClickListener {
            var intent = Intent(activity, WhiteWebActivity::class.java)
            intent.putExtra("url", mHuodongUrl)
            startActivity(intent)
        }

        // Requests a share link with the current token and opens the share sheet only when
        // checkStatus passes; a null response makes t!! throw.
        layout_share.setOnClickListener {
            HttpUtils.instance().share(getToken())?.subscribe(object : HttpSubscriber<ShareBean>() {
                override fun onNext(t: ShareBean?) {
                    super.onNext(t)
                    if (t!!.checkStatus())
                        ShareUtils.share(activity, t.share_url)
                }
            })
        }
    }


    /**
     * Runs when EventBus posts EV_STOP_VPN; the tag argument is not read.
     */
    @Subscriber(tag = EventConstants.EV_STOP_VPN)
    fun evStopVpn(tag: String) {
        mConn?.service?.stopVPN()
    }

    /**
     * Both outcomes call checkFirst. On success, vip_type is set to 3 and the host's onPaySucc
     * runs first, so the gifted status is already stored when checkUserDueto reads it. A null
     * ANDROID_ID throws before any request is made.
     */
    fun freereceive() {
        var token = SharedPreferenceUtil.getString(SharedKey.token, "")
        HttpUtils.instance().freereceive(token, MeApplication.ANDROID_ID!!)!!.subscribe(object : HttpSubscriber<BaseBean>() {
            override fun onNext(t: BaseBean) {
                super.onNext(t)
                if (t.checkStatus()) {
                    //领取成功后记为赠送会员
                    SharedPreferenceUtil.putInt(SharedKey.vip_type, 3)
                    (activity as TvHomeActivity).onPaySucc()
                    checkFirst()
                } else {
                    checkFirst()
                }
            }
        })

    }

    override fun onResume() {
        super.onResume()
        checkNet()
        updateInfo()
        // onUpdate throws NullPointerException if the service or its state is null, and otherwise
        // stores the state and redraws through updateUI.
        mConn = object : VPNConnector(activity, true) {
            override fun onUpdate(service: OpenVpnService?) {
                mConnectState = service?.connectionState ?: throw NullPointerException()
                LogUtils.tag("newStats").i(mConn?.newStats)
                LogUtils.tag("ipInfo").i(service.ipInfo)
                LogUtils.tag("STATE_CONNECTED").i(mConnectState)
                updateUI()
            }
        }
    }

    fun setConnectStatus(res: Int, str: String) {
        (activity as TvHomeActivity).setConnectStatus(res, str)
    }

    /**
     * Only states 5 and 4 change isConnection. State 8 leaves the side status label untouched, and
     * any unlisted state changes nothing.
     */
    fun updateUI() {
        // 5 已连接，8 正在断开，4 正在连接，6 未连接
        when (mConnectState) {
            5 -> {
                isConnection = true
                // The countdown starts only for a free user and only before dialogPrivate is set,
                // which the next line does on every connected update.
                if (isFreeUser() && dialogPrivate == false) {
                    countdownTime()
                }
                dialogPrivate = true

                tv_free_tip.visibility = View.GONE
                setConnectStatus(R.drawable.leftnav_connect_state02, "已连接")
                img_connect.setBackgroundResource(R.drawable.bg_home_linke_yes)
                tv_connect_tip.text = resources.getText(R.string.tv_connect_done)
                tv_connect_tip.setTextColor(Color.parseColor("#3EB5E1"))
            }
            8 -> {
                img_connect.setBackgroundResource(R.drawable.connect_off_linking)
                tv_connect_tip.text = resources.getText(R.string.tv_disconnecting)
                tv_connect_tip.setTextColor(Color.parseColor("#3EB5E1"))
            }
            4 -> {
                isConnection = false
                setConnectStatus(R.drawable.leftnav_connect_state04, "正在检测")
                img_connect.setBackgroundResource(R.drawable.bg_home_linke_linking)
                tv_connect_tip.text = resources.getText(R.string.tv_connecting)
                tv_connect_tip.setTextColor(Color.parseColor("#B46868"))
            }
            6 -> {
                setConnectStatus(R.drawable.leftnav_connect_state01, "未连接")
                img_connect.setBackgroundResource(R.drawable.bg_home_linke_defulet)
                tv_connect_tip.text = resources.getText(R.string.tv_connect)
                tv_connect_tip.setTextColor(Color.parseColor("#B46868"))
            }
        }
    }


    /**
     * Returns early only when the update is not forced and the server reports "1.1". For example,
     * fc_update 0 with now_vp "1.2" still shows the dialog. A null mAppCheck or fc_update throws
     * when the bundle is filled.
     */
    fun updateApk() {
        if (mAppCheck?.fc_update != 1 && mAppCheck?.now_vp == "1.1")
            return
        val checkDialog = AppCheckDialog()
        val bundle = Bundle()
        bundle.putString("info", mAppCheck?.info)
        bundle.putInt("fc_update", mAppCheck?.fc_update ?: throw NullPointerException())
        bundle.putString("url", mAppCheck?.download)
        checkDialog.arguments = bundle
        checkDialog.show(fragmentManager, "dialog")
    }

    /**
     * Unregisters from EventBus and stops the VPN, the fading animation and the countdown
     * subscription, so no tick touches views after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        org.simple.eventbus.EventBus.getDefault().unregister(this)
        mConn?.service?.stopVPN()
        timeTips?.cancel()
        sub?.unsubscribe()
        Log.i("jdoe", "tvhome destroy")
    }

    /**
     * vip_type 2 with that exact status shows a welcome line, and vip_type 3 shows a gift line;
     * both fade in once over 3 s. vip_type 1 hides the banner and cancels any running animation
     * and timer. Other values leave it as it is.
     */
    fun showSendFreeTips() {
        if (SharedPreferenceUtil.getInt(SharedKey.vip_type, 0) == 2 && SharedPreferenceUtil.getString(SharedKey.vip_status, "") == "普通会员") {
            tv_free.visibility = View.VISIBLE
            tv_free.text = "欢迎您!白马精灵TV新用户!点击连接按钮可获赠24小时免费会员体验"
            val animator = ObjectAnimator.ofFloat(tv_free, "alpha", 0f, 1f)
            animator.duration = 3000
            animator.start()
        } else {
            when {
                SharedPreferenceUtil.getInt(SharedKey.vip_type, 0) == 3 -> {
                    tv_free.visibility = View.VISIBLE
                    tv_free.text = "感谢您使用白马精灵TV，已赠送您24小时会员时长可直接点击连接体验"
                    val animator = ObjectAnimator.ofFloat(tv_free, "alpha", 0f, 1f)
                    animator.duration = 3000
                    animator.start()
                }
                SharedPreferenceUtil.getInt(SharedKey.vip_type, 0) == 1 -> {
                    tv_free.visibility = View.GONE
                    if (timeTips != null)
                        timeTips?.cancel()
                    if (sub != null)
                        sub?.unsubscribe()
                }
            }
        }

    }

    /**
     * startActivity throws ActivityNotFoundException when no app can handle the VIEW intent for
     * this URL.
     */
    fun startWeb(url: String) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val content_url = Uri.parse(url)
        intent.data = content_url
        startActivity(intent)
    }

    var subscribe: Subscription? = null
    /**
     * The banner layout3 is shown only when checkStatus passes and code equals 1; otherwise it
     * keeps its layout visibility.
     */
    fun getHuodonggress() {
        HttpUtils.instance().huodonggress(getToken())!!.subscribe(object : HttpSubscriber<HotBean>() {
            override fun onCompleted() {
                super.onCompleted()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }

            override fun onNext(t: HotBean) {
                super.onNext(t)
                if (t.checkStatus() && t.code == 1) {
                    mHuodongUrl = t.http
                    layout3.visibility = View.VISIBLE
                    tvhot.text = t.message
                }
            }
        })
    }

    /**
     * On success, fills the top message text and stores the link that a tvmessage click opens.
     */
    fun getTopMessage() {
        HttpUtils.instance().topmessage(getToken())!!.subscribe(object : HttpSubscriber<TopMessage>() {
            override fun onCompleted() {
                super.onCompleted()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }

            override fun onNext(t: TopMessage) {
                super.onNext(t)
                if (t.checkStatus()) {
                    mTopUrl = t.urladdress
                    tvmessage.text = t.result
                }

            }
        })
    }

    /**
     * requestCode is not checked, so any OK result starts OpenVpnService. That includes the direct
     * call made from getVpnPermissions, which passes null data. resultCode is also forwarded to
     * the host through setResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activity.setResult(resultCode)
        if (resultCode == Activity.RESULT_OK) {
            val intent = Intent(activity, OpenVpnService::class.java)
            activity.startService(intent)
        }
    }

    /**
     * Reloads the saved free time and runs only when it is positive, cancelling any earlier ticker
     * before creating a new one. For example, 5000 ms ticks to 4000, 3000, 2000 and then 1000,
     * where it stops after four seconds.
     */
    fun countdownTime() {
        //获取剩余时间，然后开启定时器
        if (isFreeUser()) {
            time = SharedPreferenceUtil.getLong(SharedKey.freeTime, 0)
            if (time > 0) {
                if (sub != null)
                    sub?.unsubscribe()
                timeTips = ObjectAnimator.ofFloat(tv_free, "alpha", 0f, 1f)
                timeTips?.repeatMode = ObjectAnimator.REVERSE
                // With REVERSE the tip fades in over 3 s, fades out over 3 s, and repeats until
                // cancelled.
                timeTips?.repeatCount = ObjectAnimator.INFINITE
                timeTips?.duration = 3000
                timeTips?.start()
                // interval emits off the main thread, and observeOn moves each tick onto the main
                // thread before views are touched.
                sub = Observable.interval(1000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            time -= 1000
                            val endStr = Utils.formatTimeNumber2(time)
                            tv_free.visibility = View.VISIBLE
                            tv_free.text = "您已经开始使用赠送会员时长\n剩余" + endStr
                            Log.i("jdoe", " 计算 free time = $time   end str= $endStr")
                            if (time == 1000L) {
                                tv_free.visibility = View.GONE
                                sub?.unsubscribe()
                                timeTips?.cancel()
                                // Demotes the user to vip_type 2 and then calls checkUserDueto,
                                // which shows the expiry dialog unless the status is "普通会员".
                                SharedPreferenceUtil.putInt(SharedKey.vip_type, 2)
                                checkUserDueto()
                            }
                        }
            }

        }


    }

    /**
     * Called on every resume; a response that passes checkStatus is saved through saveUserInfo,
     * and a null response throws at t!!.
     */
    fun updateInfo() {
        HttpUtils.instance().userInfoForTv(getToken())?.subscribe(object : HttpSubscriber<UserInfo>() {
            override fun onNext(t: UserInfo?) {
                super.onNext(t)
                if (t!!.checkStatus()) {
                    saveUserInfo(t)
                }
            }
        })
    }


}
