/*
 * Lets the user choose how many months of a product to buy, shows the server's price for that
 * count and hands the payment details to QrCodeActivity. The product title and type come from the
 * launching intent; each change of month count calls calculateTime, which asks the server for the
 * price and updates the labels and priceCount, and time(), which estimates a local end time from
 * the stored one. The commit button starts QrCodeActivity for result, and orderForTvNew first
 * creates an order, then starts it with the pay URL. A PayActivity.pay result from there is passed
 * back to this screen's caller.
 */
package com.lanvitro.giroffo.activity

import android.content.Intent
import android.util.Log
import com.norveren.util.StringUtils
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseActivity
import com.lanvitro.giroffo.local.bean.SharedKey
import com.lanvitro.giroffo.net.HttpSubscriber
import com.lanvitro.giroffo.net.HttpUtils
import com.lanvitro.giroffo.net.bean.SelectPriceBean
import com.lanvitro.giroffo.net.bean.TvOrderInfo
import com.lanvitro.giroffo.util.SharedPreferenceUtil
import kotlinx.android.synthetic.main.act_pay_select_time.*
import rx.Subscription

class MonthSelectActivity : BaseActivity() {
    companion object {
        var sPrice = "price"
    }

    var price = 0

    var priceCount: Double = 0.0//应付金额

    var sub: Subscription? = null

    var orderId = ""
    var orderTitle = ""

    var months = 1
    var qrCode = ""
    var type = 1//类型

    override fun initUI() {
        setContentView(R.layout.act_pay_select_time)
        // The `!!` throws if the launching intent has no extras, so callers must send sOrderTitle
        // and sType; a missing type reads as 0 from Bundle.getInt.
        orderTitle = intent.extras!!.getString(QrCodeActivity.sOrderTitle)
        type = intent.extras!!.getInt(QrCodeActivity.sType)
        // price is still 0 here, so this label is only a placeholder until calculateTime's
        // response rewrites it with the server's payPrice.
        but_time_commit.text = "支付宝扫码支付${price}元"
        Log.i("devtag", " price =$price")
        but_title.text = "您选择的产品是：$orderTitle"
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request code PayActivity.pay closes this screen and returns "change" = true
        // with result code PayActivity.pay.
        if (requestCode == PayActivity.pay) {
            val intent = Intent(this, TvHomeActivity::class.java)
            intent.putExtra("change", true)
            setResult(PayActivity.pay, intent)
            finish()
        }
    }

    override fun initData() {
        // Fetches the price for the starting value of one month; the listeners below refetch after
        // every change.
        calculateTime()
        but_time_left.setOnClickListener {
            // Keeps months at 1 or more: at 1 the left button does nothing, and no request is
            // sent.
            if (months > 1) {
                months--
                tvmonths.text = months.toString()
                calculateTime()
                time()
            }
        }
        but_time_right.requestFocus()
        // There is no upper limit, so each press adds a month and sends a new price request.
        but_time_right.setOnClickListener {
                months++
                tvmonths.text = months.toString()
                calculateTime()
                time()
        }
        but_time_commit.setOnClickListener {
            var sb = StringBuffer()
            val intent = Intent(this, QrCodeActivity::class.java)
            intent.putExtra("months", months)
            intent.putExtra(QrCodeActivity.sType, type)
            // Sends whatever priceCount the last response set, which is 0.0 if no response has
            // arrived yet.
            intent.putExtra(sPrice, priceCount)
            // For example, priceCount 30.0, months 2 and title "A" give "￥30.0元(2个月/A)".
            sb.append("￥").append(priceCount).append("元(")
                .append(months)
                .append("个月/")
                .append(orderTitle).append(")")
            intent.putExtra(QrCodeActivity.sOrderTitle, sb.toString())
            // Uses PayActivity.pay as the request code, so onActivityResult recognises the reply
            // and closes this screen.
            startActivityForResult(intent, PayActivity.pay)

        }
        //返回
        view_back_pay.setOnClickListener {
            finish()
        }

        but_time_commit_paypal.setOnClickListener{
        }
    }

    /**
     * 计算时间
     */
    fun calculateTime() {
        val subscription = HttpUtils.instance().judgeInfo(getToken(), type,months)
        // A newer request drops the one still in flight, so only the current month count's price
        // arrives; onDestroy drops the last.
        sub?.unsubscribe()
        // Kept in sub so that the next call and onDestroy can cancel it.
        sub = subscription?.subscribe(object : HttpSubscriber<SelectPriceBean>() {
            override fun onError(e: Throwable?) {
                super.onError(e)
            }
            override fun onNext(t: SelectPriceBean?) {
                super.onNext(t)
                Log.i("devtag","siglePrice  = "+t?.data?.siglePrice)

                tvprice.text = "订购" + months + "个月,可获加赠会员" + (t?.data?.sendDay) + "天(每天仅需" + t?.data?.siglePrice + "元)"

                end_time.text = "付费后到期时间：" +t?.data?.endTime
                but_time_commit.text = "扫码支付" + (t?.data?.payPrice) + "元"
                // Set after the labels; the commit button and orderForTvNew read this value, so it
                // always follows the latest response.
                priceCount = t?.data?.payPrice!!
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (sub != null) {
            sub!!.unsubscribe()
        }
    }

    fun orderForTvNew(payType: Int) {
        // The type goes to the server as a string, alongside the token and the chosen month count.
        val subscription = HttpUtils.instance().orderForTvNew("" + type, getToken(), months)
        subscription?.subscribe(object : HttpSubscriber<TvOrderInfo>() {

            override fun onError(e: Throwable?) {
                super.onError(e)
            }

            override fun onNext(t: TvOrderInfo?) {
                super.onNext(t)
                // Only a ret of 200 opens the QR screen; any other response leaves the user on
                // this screen.
                if (t != null && t.ret == 200) {
                    val sb = StringBuffer()
                    // Stored on the activity as well as being put into the intent below.
                    orderId = t.order_id
                    val intent = Intent(this@MonthSelectActivity, QrCodeActivity::class.java)
                    intent.putExtra(QrCodeActivity.sCode, t.payUrl)
                    intent.putExtra(QrCodeActivity.sOrderId, orderId)
                    sb.append("￥").append(priceCount).append("元(")
                        .append(months)
                        .append("个月/")
                        .append(orderTitle).append(")")
                    intent.putExtra(QrCodeActivity.sOrderTitle, sb.toString())
                    intent.putExtra(sPrice, priceCount)
                    intent.putExtra("payType", payType)//支付方式
                    this@MonthSelectActivity.startActivityForResult(intent, PayActivity.pay)
                }
            }
        });
    }



    fun time() {

        // Falls back to 1 when no end time has been stored.
        var endtime = SharedPreferenceUtil.getInt(SharedKey.end_time, 1)
        // Adds months × 2592000 to the stored value, then multiplies by 1000 before formatting;
        // for example, a stored 1000 with months 2 gives (1000 + 5184000) × 1000 = 5185000000.
        tvendtime.text = "付费后到期时间: " +StringUtils.parseEndTime((endtime.toLong() + months * 2592000) * 1000)

    }
}
