/*
 * Shows the user's order and its payment state, and keeps it current by polling the server.
 * initData builds a confirmation dialog and loads the order once; onResume starts an RxJava
 * interval that reloads the order every 10 seconds while isVisibleTo is true. OrderCallback paints
 * the amount and button for an unpaid order (status 0, with a signed QR code) or a paid one
 * (status 1), and stops polling once update_at is more than 30 days old. Tapping ll_pay_top opens
 * the dialog; Yes sends the ed_code text as a transfer, and its success triggers another order
 * load.
 */
package com.lanvitro.giroffo.fragment

import android.app.Fragment
import android.content.DialogInterface
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norveren.util.TimeUtil
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseFragment
import com.lanvitro.giroffo.application.MeApplication
import com.lanvitro.giroffo.dialog.MessageDialog
import com.lanvitro.giroffo.local.bean.GetOrderBean
import com.lanvitro.giroffo.local.bean.SharedKey
import com.lanvitro.giroffo.local.bean.TransferBean
import com.lanvitro.giroffo.net.HttpSubscriber
import com.lanvitro.giroffo.net.HttpUtils
import com.lanvitro.giroffo.util.LanguageHelper
import com.lanvitro.giroffo.util.Md5Util
import com.lanvitro.giroffo.util.CodeUtils
import com.lanvitro.giroffo.util.SharedPreferenceUtil
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class BuyDetailFragment : BaseFragment()  {

    /**
     * Backing field for isVisibleTo. It starts false and changes through setUserVisibleHint, so
     * until a true hint arrives each tick just restarts the interval instead of loading.
     */
    private var visible = false
    /**
     * Last URL encoded into the QR code; showQrCode rebuilds it on every call.
     */
    var codeUrl = ""
    /**
     * The single polling interval. startPolling and stopOrder unsubscribe it before replacing or
     * ending it, and onDestroy unsubscribes it.
     */
    var subscription: Subscription? = null
    var dialog: MessageDialog? = null
    var permissionRequestCode = 11
    var isVisibleTo: Boolean
        get() = visible
        set(userVisibleFragment) {
            this.visible = userVisibleFragment
        }


    private class PollingFunc(fragment: BuyDetailFragment) : Action1<Long> {

        private val wrFragment: WeakReference<BuyDetailFragment> = WeakReference<BuyDetailFragment>(fragment)

        /**
         * Runs on each interval tick. A visible fragment reloads the order; otherwise startPolling
         * replaces this interval with a new one, so the next check again comes 10 seconds later.
         */
        override fun call(tick: Long?) {
            val fragment = wrFragment.get() ?: return
            if (fragment.isVisibleTo) {
                fragment.loadOrderInfo()
            } else {
                fragment.startPolling()
            }
        }
    }

    private class TransferCallback(fragment: BuyDetailFragment) : HttpSubscriber<TransferBean>() {

        private val wrFragment: WeakReference<BuyDetailFragment> = WeakReference<BuyDetailFragment>(fragment)

        /**
         * The transfer result itself is not read; success only triggers a fresh order load so the
         * screen reflects the new state.
         */
        override fun onNext(result: TransferBean) {
            val fragment = wrFragment.get() ?: return
            fragment.loadOrderInfo()
        }

    }

    private class OrderCallback(fragment: BuyDetailFragment) : HttpSubscriber<GetOrderBean>() {

        private val wrFragment: WeakReference<BuyDetailFragment> = WeakReference<BuyDetailFragment>(fragment)

        /**
         * Only statuses 0 and 1 change the views; any other value leaves the screen as it was.
         */
        override fun onNext(result: GetOrderBean) {
            val fragment = wrFragment.get() ?: return
            val status = result.status
            if (status == 0) {
                // 未缴费
                fragment.view?.findViewById<TextView>(R.id.tv_money)?.text =  result.dMoney.toString() + ""
                fragment.view?.findViewById<TextView>(R.id.but_commit)?.text = fragment.resources.getText(R.string.batch_pay)
                fragment.view?.findViewById<TextView>(R.id.tv_money)?.setTextColor(fragment.resources.getColor(R.color.red_normal))
                // The server's qr_code URL is signed and drawn into img_qr by showQrCode.
                fragment.showQrCode(result.qr_code)
            } else if (status == 1) {
                // 已缴费
                fragment.view?.findViewById<TextView>(R.id.tv_money)?.text =  result.dMoney.toString() + "";
                fragment.view?.findViewById<TextView>(R.id.tv_money)?.setTextColor(fragment.resources.getColor(R.color.green_normal))
                fragment.view?.findViewById<TextView>(R.id.but_commit)?.text = fragment.resources.getText(R.string.batch_already_paid)
                // Converted to seconds since the epoch, matching update_at, which the subtraction
                // below treats as seconds.
                val current = System.currentTimeMillis() / 1000
                // 超过30天停止请求
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 2592000 seconds is 30 days. For example, with update_at 1,000,000 and
                    // current 3,600,000 the gap is 2,600,000, which exceeds the limit, so polling
                    // stops. update_at must be non-null here or the !! throws.
                    if (current - result.update_at!! > 2592000L) {
                        fragment.stopOrder()
                    }
                }
            }
        }
    }


    private class PayTopClickListener(fragment: BuyDetailFragment) : View.OnClickListener {

        private val wrFragment: WeakReference<BuyDetailFragment> = WeakReference<BuyDetailFragment>(fragment)

        override fun onClick(view: View) {
            val fragment = wrFragment.get() ?: return

            // Opens the shared confirmation dialog; no request is sent until Yes is pressed.
            fragment.dialog?.show()
        }
    }

    private class YesClickListener(fragment: BuyDetailFragment) : DialogInterface.OnClickListener {

        private val wrFragment: WeakReference<BuyDetailFragment> = WeakReference<BuyDetailFragment>(fragment)

        override fun onClick(dialog: DialogInterface?, which: Int) {
            val fragment = wrFragment.get() ?: return
            fragment.dialog?.dismiss()
            // Yes closes the dialog first and then sends the transfer.
            fragment.requestTransfer()
        }
    }

    private class NoClickListener(fragment: BuyDetailFragment) : DialogInterface.OnClickListener {

        private val wrFragment: WeakReference<BuyDetailFragment> = WeakReference<BuyDetailFragment>(fragment)

        override fun onClick(dialog: DialogInterface?, which: Int) {
            val fragment = wrFragment.get() ?: return
            fragment.dialog?.dismiss()
        }
    }

    private class CommitClickListener(fragment: BuyDetailFragment) : View.OnClickListener {

        private val wrFragment: WeakReference<BuyDetailFragment> = WeakReference<BuyDetailFragment>(fragment)
        override fun onClick(view: View) {
            wrFragment.get() ?: return
        }

    }

    fun requestTransfer() {
        // Requires a user id and a created view, since both are forced with !!. The ed_code text
        // is sent as typed, even when empty.
        val observable = HttpUtils.instance().transfer(getToken(), MeApplication.getUserId()!! , view!!.findViewById<EditText>(R.id.ed_code).text.toString())
        // If transfer returns no observable, nothing is sent and no callback runs.
        observable?.subscribe(TransferCallback(this))

    }

    override fun initUI() {

        view!!.findViewById<LinearLayout>(R.id.ll_pay_top).setOnClickListener(PayTopClickListener(this))
        view!!.findViewById<TextView>(R.id.but_commit).setOnClickListener(CommitClickListener(this))

    }

    override fun getUI(): Int {
        return R.layout.fragment_pay
    }


    override fun initData() {
        // Built in initData and reused by every tap; Yes leads to requestTransfer, while No only
        // dismisses.
        dialog = MessageDialog.Builder(activity)
                .setTitle(resources.getText(R.string.tips))
                .setMessage(resources.getText(R.string.change_here))
                .setNegative(resources.getText(R.string.no).toString(), NoClickListener(this))
                .setPositive(resources.getText(R.string.yes).toString(), YesClickListener(this))
                .build(8)

        // The first load happens immediately; the polling started in onResume waits 10 seconds for
        // its first tick.
        this.loadOrderInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this.subscription != null) {
            this.subscription?.unsubscribe()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Runs only while the host activity is not finishing. Reflection sets the platform
        // Fragment's private mChildFragmentManager to null, and a missing or inaccessible field is
        // rethrown as a RuntimeException.
        if (activity != null && !activity!!.isFinishing) {
            try {
                val childFragmentManager = Fragment::class.java.getDeclaredField("mChildFragmentManager")
                childFragmentManager.isAccessible = true
                childFragmentManager.set(this, null)
            } catch (e: NoSuchFieldException) {
                throw RuntimeException(e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException(e)
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Polling starts only for a fragment that is added and not hidden; a hidden fragment gets
        // no interval until it is resumed again.
        if (isFragmentVisible()) {
            this.startPolling()
        }
    }

    fun isFragmentVisible() = isAdded && !isHidden

    fun startPolling() {
        // Any earlier interval is cancelled first, so at most one ticks at a time.
        if (this.subscription != null) {
            this.subscription?.unsubscribe()
        }
        val delay = 10000L
        // interval emits its first value after the full 10000 ms delay and then every 10000 ms,
        // each value going to PollingFunc.
        this.subscription = Observable.interval(delay, TimeUnit.MILLISECONDS).subscribe(PollingFunc(this))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Copies the visibility hint that PollingFunc reads on each tick.
        this.isVisibleTo = this.userVisibleHint
    }

    fun stopOrder() {
        Log.e("----stopOrder", "停止请求")
        // Cancels only the current interval; a later onResume on a visible fragment starts polling
        // again.
        if (this.subscription != null) {
            this.subscription?.unsubscribe()
        }
    }

    fun loadOrderInfo() {
        val observable = HttpUtils.instance().getOrder(this.getToken())
        observable?.subscribe(OrderCallback(this))
    }

    fun showQrCode(url: String) {
        // 显示二维码
        val buffer = StringBuffer()

        val token = getToken()
        // A missing user name falls back to the empty default, which then appears in both the sign
        // and the URL.
        val user = SharedPreferenceUtil.getString(SharedKey.user , "")
        val language = LanguageHelper().getLanguage(activity!!)
        val timestamp = TimeUtil.currentTimestamp()
        // The sign input joins language, token, user name, a fixed string and the timestamp in
        // exactly this order. Its MD5 becomes the sign parameter, so changing the order or any
        // value changes the signature.
        val sign = buffer.append(language).append(token).append(user).append("SIGN_SECRET_PLACEHOLDER").append(timestamp).toString()
        codeUrl = url + "?token=" + token + "&user_name=" + user + "&language=" + language + "&timestamp=" + timestamp + "&sign=" + Md5Util.md5(sign)
        // The bitmap encodes the whole signed URL and replaces whatever img_qr showed, so each
        // status-0 load redraws it with a fresh timestamp.
        val bitmap = CodeUtils.createCode(activity, codeUrl)
        view!!.findViewById<ImageView>(R.id.img_qr).setImageBitmap(bitmap)
    }
}
