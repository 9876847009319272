/*
 * Fetches a transfer code for the user and counts down how long it stays valid. getTransferCode
 * shows the code and sets time from the server's end time. startTime then ticks once a second on
 * the main thread to update the label. When time runs out, the countdown stops and a new code is
 * fetched, and that reply starts the next countdown.
 */
package com.lanvitro.giroffo.activity

import android.util.Log
import android.view.View

import com.norveren.log.LogUtils
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseActivity
import com.lanvitro.giroffo.net.HttpSubscriber
import com.lanvitro.giroffo.net.HttpUtils
import com.lanvitro.giroffo.net.bean.TranaceCode
import com.lanvitro.giroffo.util.Utils

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.transfercode_frg.*

import org.jetbrains.anko.toast

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

// 转移码
class TransferCodeActivity : BaseActivity() {
    var sub: Subscription? = null

    override fun initUI() {
        setContentView(R.layout.transfercode_frg)
        view_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    override fun initData() {
        getTransferCode()
    }

    /**
     * Milliseconds left until the current code expires. Each successful reply sets it, and each
     * tick lowers it by 1000.
     */
    var time = 0L
    fun getTransferCode() {
        Log.i("jinweit", " getEndTime1 ")

        HttpUtils.instance().transfer(getToken())?.subscribe(object : HttpSubscriber<TranaceCode>() {
            override fun onError(e: Throwable?) {
                super.onError(e)
            }

            override fun onNext(t: TranaceCode?) {
                super.onNext(t)
                LogUtils.tag("jinwei").i(t)
                // A null response also lands here, and nothing is shown since msg is null. A reply
                // after the screen has closed starts no countdown.
                if (t?.ret != 200) {
                    t?.msg?.let {
                        toast(it)
                    }
                } else if (!isDestroyed) {
                    tv_code.text = t.transfer.toString()
                    // endTime is in seconds, so it is scaled to milliseconds. An end 90 s ahead
                    // gives 90000: the label updates on ticks 1 to 89, and tick 90 brings time to
                    // 0 and triggers a refresh.
                    time = t.endTime * 1000 - System.currentTimeMillis()
                    startTime()
                }
            }
        })
    }


    fun startTime() {
        // 倒计时
        sub = Observable
            .interval(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<Long> {
                override fun call(t: Long?) {
                    time -= 1000
                    if (time > 0) {
                        val formatTimeNumber = Utils.formatTimeNumber(time)
                        tv_time.text = "转移码有效时间 【" + formatTimeNumber + "】"
                        Log.i("jinwei", " 计算 end time = " + time + "   end sr= " + formatTimeNumber)
                    } else {
                        // Requests a new code and ends this countdown. startTime runs again only
                        // when the new reply comes back with ret 200.
                        getTransferCode()
                        sub?.unsubscribe()
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        sub?.unsubscribe()
    }
}
