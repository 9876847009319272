/*
 * Shows a payment QR code for a TV order and polls the server until the order is paid. The order
 * comes from one of two places. If isDiffVip is false, orderForTvNew creates it on the server. If
 * it is true, the code and order id come straight from the intent. Both paths call createCode and
 * then checkOrderInfo. Moving focus between the alipay and paypal rows redraws the code from the
 * shared payUrl, with payType 1 or 2. A paid status stops the 2 s poll and opens PaySuccActivity,
 * and its return makes this screen set PayActivity.pay and finish.
 */
package com.lanvitro.giroffo.activity

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View

import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseActivity
import com.lanvitro.giroffo.dialog.MessageDialog
import com.lanvitro.giroffo.net.HttpSubscriber
import com.lanvitro.giroffo.net.HttpUtils
import com.lanvitro.giroffo.net.bean.CheckPay
import com.lanvitro.giroffo.net.bean.TvOrderInfo
import com.lanvitro.giroffo.util.CodeUtils

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.act_qr_code.*

import org.jetbrains.anko.textColor

import rx.Observable
import rx.Subscription
import rx.functions.Action1

class QrCodeActivity : BaseActivity() {
    /**
     * Holds the polling subscription from checkOrderInfo. The paid branch and onDestroy both
     * unsubscribe it, which stops the ticks.
     */
    var sub: Subscription? = null


    var payType = 1  // 1 alipay 2 paypal
    var type = 1
    var months = 1
    /**
     * Base payment link read by the focus listeners. It stays empty until orderForTvNew's reply or
     * the intent's code fills it, so a focus change before then encodes only the payType suffix.
     */
    var payUrl = ""


    var isDiffVip = false

    // 创建付款二维码
    fun createCode(payUrl: String, payType: Int) {
        // The payment method is passed as a query suffix: a payUrl ending "?id=7" with payType 2
        // becomes "?id=7&payType=2". It reads as a query parameter only when payUrl already
        // carries a query string.
        val bitmap = CodeUtils.createCode(this, payUrl + "&payType=" + payType)
        img_qr.setImageBitmap(bitmap)
    }

    fun checkOrderInfo(orderId: String) {
        // Every 2000 ms, with no limit on ticks, a fresh checkOrder request goes out. Replies are
        // not matched to ticks, so several can be in flight at once.
        sub = Observable.interval(2000, TimeUnit.MILLISECONDS).subscribe(object : Action1<Long> {
            override fun call(t: Long?) {
                HttpUtils.instance().checkOrder(orderId, getToken())?.subscribe(object : HttpSubscriber<CheckPay>() {
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                    }

                    override fun onNext(t: CheckPay?) {
                        super.onNext(t)
                        // Only pay_status 1 counts as paid. The isUnsubscribed check drops any
                        // reply that arrives after polling has already stopped.
                        if (t != null && t.pay_status == 1 && sub?.isUnsubscribed == false) {
                            // Stop polling before opening the success screen, so later ticks
                            // and replies still in flight cannot open it again.
                            sub?.unsubscribe()
                            startActivityForResult(Intent(applicationContext, PaySuccActivity::class.java), paySuccCode)
                        }
                    }
                })
            }
        })
    }

    var mDialogPrivate: MessageDialog? = null


    fun createPrivateDialog() {
        mDialogPrivate = MessageDialog
            .Builder(this)
            .setMessage(R.string.tv_connection_line_msg)
            .setTime(2).build(3)
        mDialogPrivate?.setmListener(object :MessageDialog.onStartWebListener{
            override fun onStartWeb() {
                // Confirming this dialog returns change=true to the caller, while the back button
                // in initData returns change=false.
                setResult(PayActivity.pay, Intent(this@QrCodeActivity, TvHomeActivity::class.java).putExtra("change", true))
                finish()
            }
        })
        mDialogPrivate?.show()
    }

    override fun initUI() {
        setContentView(R.layout.act_qr_code)
        ll_alipay.requestFocus()

        // The keys come from the companion object. type and months are later sent with the order
        // request.
        type = intent.extras.getInt(sType)
        months = intent.getIntExtra("months", 1)
        val orderTitle = intent.extras.getString(sOrderTitle)
        isDiffVip = intent.extras.getBoolean("isDiffVip", false)
        view_qr.visibility = View.VISIBLE
        tv_order.text = "订单信息:  ${orderTitle}"
        ll_alipay.requestFocus()
        // isDiffVip picks where the order comes from. False creates one on the server; true reuses
        // the code and order id the caller already has.
        if (!isDiffVip) {
            orderForTvNew()
        } else {
            val code = intent.extras.getString(sCode)
            payUrl = code
            val orderId = intent.extras.getString(sOrderId)
            createCode(payUrl, 1)
            checkOrderInfo(orderId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("jinwei", " onActivityResult " + "${requestCode}")
        // Any result from PaySuccActivity, whatever its resultCode, closes this screen with
        // PayActivity.pay.
        if (requestCode == paySuccCode) {
            val intent = Intent(this, MonthSelectActivity::class.java)
            setResult(PayActivity.pay, intent)
            finish()
        }
    }

    override fun initData() {
        view_back_pay.setOnClickListener({
            setResult(PayActivity.pay, Intent(this, TvHomeActivity::class.java).putExtra("change", false))
            finish()
        })

        // Focus decides the payment method. The focused row gets dark text and its own QR code,
        // and the row that lost focus goes back to white.
        ll_alipay.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                tv_alipay.textColor = Color.parseColor("#FFFFFF")
            } else {
                tv_alipay.textColor = Color.parseColor("#323232")
                createCode(payUrl, 1)
            }
        }
        ll_paypal.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                tv_paypal.textColor = Color.parseColor("#FFFFFF")
            } else {
                tv_paypal.textColor = Color.parseColor("#323232")
                createCode(payUrl, 2)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        sub?.unsubscribe()
    }

    companion object {
        var sOrderId = "orderid"
        var sOrderTitle = "ordertitle"
        var paySuccCode = 20
        var sCode = "code"
        var sType = "type"
    }

    fun orderForTvNew() {
        HttpUtils.instance().orderForTvNew(type.toString(), getToken(), months)?.subscribe(object : HttpSubscriber<TvOrderInfo>() {
            override fun onError(e: Throwable?) {
                super.onError(e)
            }

            override fun onNext(t: TvOrderInfo?) {
                super.onNext(t)
                if (t != null) {
                    if (t.ret == 200) {
                        payUrl = t.payUrl
                        // Uses the method of whichever row has focus when the reply arrives, so
                        // the code matches the highlighted option.
                        createCode(t.payUrl, if (ll_paypal.hasFocus()) 2 else 1)
                        checkOrderInfo(t.order_id)
                    }
                }
            }
        })
    }

}
