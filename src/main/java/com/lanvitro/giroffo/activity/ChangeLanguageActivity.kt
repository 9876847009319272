/*
 * Lets the user pick one of three languages and, after a confirmation dialog, applies it and
 * restarts the app at MainActivity. initUI sets the layout; initData then reads the saved
 * language, clears the is_change flag and builds one shared MessageDialog. Each language row
 * stores its code in current and shows that dialog. The OK handler compares current with language,
 * asks LanguageHelper to switch and, on success, sets is_change and relaunches. Every listener
 * reaches the activity only through a weak reference and does nothing once it is gone.
 */
package com.lanvitro.giroffo.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.umeng.analytics.MobclickAgent
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseActivity
import com.lanvitro.giroffo.dialog.MessageDialog
import com.lanvitro.giroffo.local.bean.SharedKey
import com.lanvitro.giroffo.util.LanguageHelper
import com.lanvitro.giroffo.util.SharedPreferenceUtil
import java.lang.ref.WeakReference

/**
 * 切换语言
 */
class ChangeLanguageActivity : BaseActivity() {

    /**
     * Language in effect when the screen opened; OkClickListener compares it with current.
     */
    var language = ""
    /**
     * Code chosen by the last tapped row; it stays empty until a row is tapped, and a cancelled
     * dialog leaves it set.
     */
    var current = ""
    var dialog: MessageDialog? = null

    override fun initData() {
        language = LanguageHelper().getLanguage(this)
        // Reset on every open so a true value from an earlier visit does not carry over;
        // OkClickListener sets it to true after a successful switch.
        SharedPreferenceUtil.putBoolean(SharedKey.is_change , false)

        // One dialog is built here and reused by all three rows, so the language it confirms
        // depends only on current at the moment OK is pressed.
        dialog = MessageDialog.Builder(this)
                .setTitle(resources.getText(R.string.tips))
                .setMessage(R.string.change_language_tip)
                .setPositive(resources.getText(R.string.ok).toString(), OkClickListener(this))
                .setNegative(resources.getText(R.string.cancel).toString(), CancelClickListener(this))
                .build(8)

        // These lookups rely on initUI having already set act_language as the content view.
        findViewById<ImageView>(R.id.view_back).setOnClickListener(BackClickListener(this))
        findViewById<TextView>(R.id.tv_1).setOnClickListener(Tv1ClickListener(this))
        findViewById<TextView>(R.id.tv_2).setOnClickListener(Tv2ClickListener(this))
        findViewById<TextView>(R.id.tv_3).setOnClickListener(Tv3ClickListener(this))
    }

    /**
     * 切换简体中文
     */
    private class Tv1ClickListener(activity: ChangeLanguageActivity) : View.OnClickListener {

        /**
         * The weak reference keeps the listener from holding a finished activity alive; if the
         * activity has been collected, the click is ignored.
         */
        private val wrActivity: WeakReference<ChangeLanguageActivity> = WeakReference<ChangeLanguageActivity>(activity)

        override fun onClick(view: View) {
            val activity = wrActivity.get() ?: return
            activity.current = LanguageHelper.TYPE_CN
            activity.dialog?.show()

        }
    }

    /**
     * 切换英语
     */
    private class Tv2ClickListener(activity: ChangeLanguageActivity) : View.OnClickListener {

        private val wrActivity: WeakReference<ChangeLanguageActivity> = WeakReference<ChangeLanguageActivity>(activity)

        override fun onClick(view: View) {
            val activity = wrActivity.get() ?: return
            activity.current = LanguageHelper.TYPE_EN
            activity.dialog?.show()
        }
    }

    /**
     * 切换
     */
    private class Tv3ClickListener(activity: ChangeLanguageActivity) : View.OnClickListener {

        private val wrActivity: WeakReference<ChangeLanguageActivity> = WeakReference<ChangeLanguageActivity>(activity)

        override fun onClick(view: View) {
            val activity = wrActivity.get() ?: return
            activity.current = LanguageHelper.TYPE_CT
            activity.dialog?.show()
        }
    }

    private class OkClickListener(activity: ChangeLanguageActivity) : DialogInterface.OnClickListener {

        private val wrActivity: WeakReference<ChangeLanguageActivity> = WeakReference<ChangeLanguageActivity>(activity)

        override fun onClick(dialog: DialogInterface?, which: Int) {

            val activity = wrActivity.get() ?: return
            activity.dialog?.dismiss()
            // A pick that differs from the saved language is applied; otherwise the saved language
            // is passed again. Either way the Boolean result decides the restart, e.g. a saved
            // TYPE_EN with TYPE_CN picked passes TYPE_CN.
            val changed = if (activity.language != activity.current) {
                LanguageHelper().changeLanguage(activity, activity.current)
            } else {
                LanguageHelper().changeLanguage(activity, activity.language)
            }
            // When changeLanguage returns false, only the dialog is dismissed and the screen stays
            // open.
            if (changed) {
                SharedPreferenceUtil.putBoolean(SharedKey.is_change, true)
                // finish runs before startActivity, and NEW_TASK with CLEAR_TASK then removes
                // every activity left in the task, so MainActivity starts as its only root.
                activity.finish()
                val intent = Intent(activity,MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
            }
        }
    }

    private class CancelClickListener(activity: ChangeLanguageActivity) : DialogInterface.OnClickListener {

        private val wrActivity: WeakReference<ChangeLanguageActivity> = WeakReference<ChangeLanguageActivity>(activity)

        override fun onClick(dialog: DialogInterface?, which: Int) {
            val activity = wrActivity.get() ?: return
            // Only closes the dialog; current keeps the tapped code, but nothing reads it until OK
            // is pressed.
            activity.dialog?.dismiss()
        }
    }

    private class BackClickListener(activity: ChangeLanguageActivity) : View.OnClickListener {

        private val wrActivity: WeakReference<ChangeLanguageActivity> = WeakReference<ChangeLanguageActivity>(activity)

        override fun onClick(view: View) {
            val activity = wrActivity.get() ?: return
            // Leaves without changing anything, so is_change keeps the false value set in
            // initData.
            activity.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // For Umeng page tracking, the name passed to onPageEnd must match the one passed to
        // onPageStart in onResume so that the visit counts as one page.
        MobclickAgent.onPageEnd("ChangeLanguageActivity")
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("ChangeLanguageActivity")
        MobclickAgent.onResume(this)
    }

    override fun initUI() {
        setContentView(R.layout.act_language)
        val backView = findViewById<ImageView>(R.id.view_back)
        // Focus starts on the back icon, so key navigation begins there.
        backView.requestFocus()

    }
}
