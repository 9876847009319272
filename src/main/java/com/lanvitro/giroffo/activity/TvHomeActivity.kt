/*
 * Hosts the TV home screen. initUI adds the link, pay and user pages to fl_content in one
 * transaction, with only homeLink visible. bindNav ties each left-nav item to a page by click and
 * by focus, so moving the D-pad focus switches pages through showPage. current tracks the visible
 * page, both for showPage and for forwarding activity results. After a payment, onPaySucc reloads
 * the account and stores it with saveUserInfo; onUpdate then refreshes the pages whose views
 * exist, and the expiry line.
 */
package com.lanvitro.giroffo.activity

import android.app.Fragment
import android.content.Intent
import android.view.View
import com.norveren.util.StringUtils
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseActivity
import com.lanvitro.giroffo.fragment.BackListener
import com.lanvitro.giroffo.fragment.HomeLinkFragment
import com.lanvitro.giroffo.fragment.OnHomeListener
import com.lanvitro.giroffo.fragment.UserFragment
import com.lanvitro.giroffo.local.bean.SharedKey
import com.lanvitro.giroffo.net.HttpSubscriber
import com.lanvitro.giroffo.net.HttpUtils
import com.lanvitro.giroffo.net.bean.UserInfo
import com.lanvitro.giroffo.util.AppManager
import com.lanvitro.giroffo.util.SharedPreferenceUtil
import kotlinx.android.synthetic.main.act_tv_home.*

/**
 * Home screen after sign-in: a left navigation (connection state, connect, buy, user) and the
 * three pages. Pages are added once and then shown or hidden, so the connect page keeps its VPN
 * connector while another page is open.
 */
class TvHomeActivity : BaseActivity(), OnHomeListener, BackListener {

    val homeLink = HomeLinkFragment()
    val pay = PayActivity()
    val user = UserFragment()
    // Starts as homeLink, the one page initUI leaves shown; showPage keeps it in step with what is
    // visible.
    var current: Fragment = homeLink

    override fun initUI() {
        setContentView(R.layout.act_tv_home)
        AppManager.getAppManager().addActivity(this)
        // All three pages share fl_content. Hiding pay and user in the same commit keeps them from
        // showing over homeLink.
        fragmentManager.beginTransaction().add(R.id.fl_content, homeLink).add(R.id.fl_content, pay)
                .add(R.id.fl_content, user).hide(pay).hide(user).commit()
    }

    override fun initData() {
        bindNav(tv_nav_link, homeLink)
        bindNav(tv_nav_pay, pay)
        bindNav(tv_nav_user, user)
        // Focus on the link item calls showPage(homeLink), which returns at once because homeLink
        // is already current.
        tv_nav_link.requestFocus()
    }

    private fun bindNav(item: View, page: Fragment) {
        item.setOnClickListener { showPage(page) }
        item.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showPage(page) }
    }

    fun showPage(page: Fragment) {
        // When focus and click both fire for one item, this check skips the second call, so the
        // same page is not hidden and shown in one transaction.
        if (page === current) return
        fragmentManager.beginTransaction().hide(current).show(page).commit()
        current = page
    }

    fun setConnectStatus(res: Int, text: String) {
        img_nav_state.setImageResource(res)
        tv_nav_state.text = text
    }

    fun changePay() {
        // When requestFocus moves focus, the focus listener has already shown pay, and showPage
        // returns early; otherwise showPage does the switch.
        tv_nav_pay.requestFocus()
        showPage(pay)
    }

    /**
     * Brings the stored account up to date from the server, then refreshes the pages that show it.
     */
    override fun onPaySucc() {
        HttpUtils.instance().userInfoForTv(getToken())?.subscribe(object : HttpSubscriber<UserInfo>() {
            override fun onNext(t: UserInfo?) {
                super.onNext(t)
                // A failed or empty reply leaves the stored account and the pages as they were.
                if (t != null && t.checkStatus()) {
                    saveUserInfo(t)
                    onUpdate()
                }
            }
        })
    }

    override fun onUpdate() {
        // A page whose view is not created yet is skipped, because the add commit from initUI runs
        // later.
        if (user.view != null) user.updateData()
        if (pay.view != null) pay.onPaySucc()
        // The expiry line is refreshed only after showCodeTime has made it visible; onUpdate never
        // reveals it.
        if (tv_nav_time.visibility == View.VISIBLE) showCodeTime()
    }

    fun showCodeTime() {
        tv_nav_time.visibility = View.VISIBLE
        // end_time is stored in seconds, and times 1000 gives milliseconds: 3600 becomes
        // 3,600,000. The Long literal makes the product a Long, so it cannot overflow Int.
        tv_nav_time.text = "到期时间:" + StringUtils.parseEndTime(SharedPreferenceUtil.getInt(SharedKey.end_time, 1) * 1000L)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pages start their screens through this activity: the result goes on to the page shown.
        if (requestCode == PayActivity.pay) current.onActivityResult(requestCode, resultCode, data)
    }
}
