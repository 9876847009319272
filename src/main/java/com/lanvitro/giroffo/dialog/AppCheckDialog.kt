/*
 * Shows an update prompt and downloads a new APK while showing progress. The caller passes "info",
 * "fc_update" and "url" in the arguments, and onViewCreated reads them before any button can start
 * uploadApk. When fc_update is 1 the update is forced: the dialog ignores the back key, and
 * cancelling starts the download instead of closing. The download's completion, error and progress
 * events come back to this fragment to dismiss it, show the buttons again or move the progress
 * bar.
 */
package com.lanvitro.giroffo.dialog

import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.HomeLinkActivity
import com.lanvitro.giroffo.net.bean.AppCheck
import com.lanvitro.giroffo.util.TransformUtils

import kotlinx.android.synthetic.main.view_apkupdate.*

import rx.Subscriber

import zlc.season.rxdownload.RxDownload
import zlc.season.rxdownload.entity.DownloadStatus

class AppCheckDialog : DialogFragment() {
    var info = ""
    var title = ""
    /**
     * Holds the fc_update argument, where 1 marks a forced update; the -1 default is replaced in
     * onViewCreated.
     */
    var fc = -1
    var url = ""
    var mAppCheck: AppCheck? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogAnimation)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the activity as context and no parent, so the fragment's inflater and
        // container are not used.
        return View.inflate(activity, R.layout.view_apkupdate, null)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must contain these keys before the view is created, because the listeners
        // below depend on fc and url.
        info = arguments.getString("info")
        fc = arguments.getInt("fc_update")
        url = arguments.getString("url")
        tvupdae.text = info
        qx.setOnClickListener {
            if (fc != 1) {
                this.dismiss()
            } else {
                // Forced update: cancelling still starts the download
                tvupdae.visibility = View.GONE
                viewpro.visibility = View.VISIBLE
                butlayout.visibility = View.GONE
                uploadApk()
            }
        }
        gx.setOnClickListener {
            tvupdae.visibility = View.GONE
            viewpro.visibility = View.VISIBLE
            uploadApk()
        }
        // Swallow the back key so the dialog cannot be closed with it
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return keyCode == KeyEvent.KEYCODE_BACK
            }

        })
    }

    /**
     * Downloads url to HomeLinkActivity.uploadApkFilePath with auto-install enabled, running on
     * the schedulers from TransformUtils.defaultSchedulers. Each status update redraws viewpro.
     */
    fun uploadApk() {
        RxDownload.getInstance().context(activity).autoInstall(true)
                .download(url, HomeLinkActivity.uploadApkFilePath, null)
                .compose(TransformUtils.defaultSchedulers<DownloadStatus>())
                .subscribe(object : Subscriber<DownloadStatus>() {
                    override fun onCompleted() {
                        this@AppCheckDialog.dismiss()
                    }

                    override fun onError(e: Throwable?) {
                        // A forced update stays open, its buttons shown again to retry.
                        if (fc != 1) this@AppCheckDialog.dismiss() else butlayout.visibility = View.VISIBLE
                    }

                    override fun onNext(t: DownloadStatus?) {
                        val l = t?.downloadSize!!.toLong() * 100 / t.totalSize
                        // The bar is scaled in raw bytes: with totalSize 2,000,000 and
                        // downloadSize 500,000, max becomes 2,000,000 and progress 500,000, so the
                        // bar is a quarter full.
                        viewpro.max = t.totalSize.toInt()
                        viewpro.progress = t.downloadSize.toInt()
                    }
                })
    }
}
