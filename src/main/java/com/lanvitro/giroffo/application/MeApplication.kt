/*
 * On start, the application publishes itself and the default SharedPreferences through companion
 * fields. It then loads the openconnect and stoken native libraries, initializes ProfileManager
 * and ContextUtils, and records the device's ANDROID_ID. Other code reaches these values through
 * instance(), spInstance() and getUserId(), which work only after onCreate has run.
 */
package com.lanvitro.giroffo.application

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import com.norveren.util.ContextUtils
import com.lanvitro.giroffo.openconnect.core.ProfileManager

class MeApplication : Application() {

    private val TAG = "horse"

    companion object {

        /**
         * Set in onCreate. instance() throws if it is read earlier.
         */
        var instance: Application? = null

        var spInstance: SharedPreferences? = null

        var ANDROID_ID : String ?= null

        var TEST_ANDROID_ID : String ?= "353490fuafa3afdf2f2"

        //获取全局Application，未初始化时抛出异常
        fun instance(): Application {
            // Throws a NullPointerException if called before onCreate assigns the field.
            return instance!!
        }

        //获取spInstance，未初始化时抛出异常
        fun spInstance(): SharedPreferences {
            return spInstance!!
        }

        /**
         * Returns the stored unique_id as text, or "0" when none has been saved.
         */
        fun getUserId(): String? = com.lanvitro.giroffo.util.SharedPreferenceUtil.getInt(com.lanvitro.giroffo.local.bean.SharedKey.unique_id, 0).toString()

    }

    private fun isPackageInstalled(packagename: String): Boolean {
        val pm = packageManager
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch turns that into false.
            pm.getPackageInfo(packagename, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

        return true
    }


    /**
     * A separate file named by TAG, not the default preferences held in spInstance.
     */
    fun getPreference(): SharedPreferences {
        return getSharedPreferences(TAG, Context.MODE_PRIVATE)
    }


    override fun onCreate() {
        super.onCreate()
        // Assigned first, so the later calls here already see instance and spInstance set.
        instance = this
        spInstance = PreferenceManager.getDefaultSharedPreferences(instance)

        // Either load throws UnsatisfiedLinkError if its library is missing, which stops
        // application start.
        System.loadLibrary("openconnect")
        System.loadLibrary("stoken")

        ProfileManager.init(applicationContext)
        ANDROID_ID = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        Log.i("devtag",ANDROID_ID + " ---")
        ContextUtils.init(instance)
    }


}
