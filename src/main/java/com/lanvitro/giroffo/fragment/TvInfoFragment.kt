/*
 * Hosts the frg_user_info_main layout with one UserFragment and one KefuFragment instance. It
 * implements UserInfoBackListener, but showKefu and showInfo do nothing.
 */
package com.lanvitro.giroffo.fragment

import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseFragment

class TvInfoFragment : BaseFragment(), UserInfoBackListener {
    var userFragment = UserFragment()
    var kefuFragment = KefuFragment()

    override fun getUI(): Int {
        return R.layout.frg_user_info_main
    }

    override fun initData() {
    }

    override fun initUI() {

    }



    override fun showKefu() {

    }

    override fun showInfo() {

    }
}
