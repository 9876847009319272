/*
 * Shows a screen with a back button and a button that opens a confirmation dialog; confirming
 * opens TransferCodeActivity. The user info refresh fires whenever this screen is destroyed.
 */
package com.lanvitro.giroffo.activity

import android.content.DialogInterface
import android.content.Intent
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseActivity
import com.lanvitro.giroffo.dialog.MessageDialog
import com.lanvitro.giroffo.net.UserInfoDataLisitener
import kotlinx.android.synthetic.main.act_move_code.*

class MoveCodeActivity : BaseActivity() {

    // Null until initUI builds it; the click handler's safe call does nothing until then.
    var mDialogFirst:MessageDialog? = null

    override fun initData() {
        view_back.setOnClickListener{
            finish()
        }
        view_kefu.setOnClickListener{
            mDialogFirst?.show()
        }
    }

    override fun initUI() {
        setContentView(R.layout.act_move_code)

        mDialogFirst = MessageDialog.Builder(this)
            .setTitle("提示")
            .setMessage(R.string.text_move_title)
            .setPositive("确认", DialogInterface.OnClickListener { dialog, which ->
                mDialogFirst?.dismiss()
                startActivity(Intent(this, TransferCodeActivity::class.java))
            })
            .setNegative("取消", DialogInterface.OnClickListener { dialog, which ->
                mDialogFirst?.dismiss()
            }).build(8)

        // Focus swaps the button between the plain and focused background and text colour, so the
        // selection is visible on D-pad navigation.
        view_kefu.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                view_kefu.setBackgroundResource(R.drawable.user_btn)
                view_kefu.setTextColor(resources.getColor(R.color.color_808080))
            } else {
                view_kefu.setBackgroundResource(R.drawable.user_btn_focus)
                view_kefu.setTextColor(resources.getColor(R.color.white))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every exit path, whether by back, finish or transfer.
        UserInfoDataLisitener.userInfoRefresh()
    }
}
