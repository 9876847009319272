/*
 * Confirms a successful payment and reports RESULT_OK to the screen that started it. It offers a
 * back button and a customer-service button whose look changes with focus.
 */
package com.lanvitro.giroffo.activity

import android.app.Activity
import android.content.Intent
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseActivity
import com.lanvitro.giroffo.fragment.KefuFragment
import kotlinx.android.synthetic.main.act_pay_succ.*

class PaySuccActivity : BaseActivity() {

    override fun initData() {
        // Set as soon as the screen starts, so the caller gets RESULT_OK however the user leaves.
        setResult(Activity.RESULT_OK)
    }

    override fun initUI() {
        setContentView(R.layout.act_pay_succ)

        // Gives initial focus to the back button so a remote's OK key closes the screen.
        view_back.requestFocus()
         view_back.setOnClickListener {
             finish()
         }

        view_kefu.setOnClickListener{
            startActivity(Intent(this, KefuFragment::class.java))
        }

        // Swaps the background and text colour on focus changes so the focused button stands out.
        view_kefu.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                view_kefu.setBackgroundResource(R.drawable.img_home_public_btn)
                view_kefu.setTextColor(resources.getColor(R.color.color_555555))
            } else {
                view_kefu.setBackgroundResource(R.drawable.img_public_btn_focus)
                view_kefu.setTextColor(resources.getColor(R.color.white))
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }
    override fun onDestroy() {
        super.onDestroy()
    }
}
