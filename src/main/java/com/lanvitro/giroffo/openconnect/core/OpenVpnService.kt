/*
 * Runs the VPN tunnel. onStartCommand creates a Connection, moves to state 4 and runs connect on
 * its own thread. connect walks LibOpenConnect through the URL, the login cookie and the CSTP
 * connection, builds the tunnel interface and then blocks in mainloop. Every state change happens
 * on the main thread through handler and runs the listeners, which is how VPNConnector learns of
 * it. stopVPN moves to 8 and cancels the library; whenever connect ends, it posts state 6 and
 * stops the service.
 */
package com.lanvitro.giroffo.openconnect.core

import android.content.Intent
import android.net.VpnService
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import org.infradead.libopenconnect.LibOpenConnect
import java.net.InetAddress

/**
 * Desc: VPN 服务，在自己的线程里通过 LibOpenConnect 用 ProfileManager 的账号连接
 * connectionState: 4 正在连接，5 已连接，8 正在断开，6 未连接; it changes on the main thread only.
 */
class OpenVpnService : VpnService() {

    private val TAG = "OpenVpnService"

    var connectionState = 6
        private set
    var ipInfo: LibOpenConnect.IPInfo? = null
        private set
    var stats: LibOpenConnect.VPNStats? = null
        private set
    var lib: LibOpenConnect? = null
        private set

    /** Run on the main thread after each state change; VPNConnector adds and removes its own. */
    val listeners = ArrayList<Runnable>()
    private val handler = Handler(Looper.getMainLooper())
    private val binder = LocalBinder()

    inner class LocalBinder : Binder() {
        val service: OpenVpnService
            get() = this@OpenVpnService
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The system binds with SERVICE_INTERFACE and must get VpnService's own binder. Any other
        // bind, such as VPNConnector's, gets the LocalBinder.
        return if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Only a stopped service starts a connection; a repeated start while in state 4, 5 or 8 is
        // ignored.
        if (connectionState == 6) {
            val auth = ProfileManager.getAuthData()
            val connection = Connection(auth)
            // lib is set before the thread starts, so a stopVPN made right after can already
            // cancel it.
            lib = connection
            setState(4)
            // connect blocks for the whole life of the tunnel, so it runs on its own thread, off
            // the main one.
            Thread({ connect(connection, auth) }, TAG).start()
        }
        return START_NOT_STICKY
    }

    fun stopVPN() {
        // When already stopping or stopped, there is nothing to cancel.
        if (connectionState == 6 || connectionState == 8) return
        setState(8)
        lib?.cancel()
    }

    private fun setState(state: Int) {
        connectionState = state
        // The loop runs over a copy, so a listener may add or remove listeners while the loop
        // runs.
        for (listener in ArrayList(listeners)) listener.run()
    }

    private fun connect(connection: LibOpenConnect, auth: AuthData) {
        try {
            // Each step must return 0. The first non-zero result skips the tunnel and goes
            // straight to the final post.
            if (connection.parseURL(auth.addres) == 0 && connection.obtainCookie() == 0
                    && connection.makeCSTPConnection() == 0) {
                val ip = connection.ipInfo
                val builder = Builder().setSession(auth.name)
                        .addAddress(InetAddress.getByName(ip.addr), prefix(ip.netmask))
                        .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                for (dns in ip.DNS) builder.addDnsServer(InetAddress.getByName(dns))
                // establish() gives null where no system makes the tunnel (Robolectric).
                if (connection.setupTunFD(builder.establish()?.detachFd() ?: -1) == 0) {
                    connection.requestStats()
                    handler.post {
                        ipInfo = ip
                        // If stopVPN has already moved the state to 8, it stays 8 instead of
                        // turning to 5.
                        if (connectionState == 4) setState(5)
                    }
                    // Blocks this thread until the connection ends.
                    connection.mainloop(300, 10)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "connect failed", e)
        }
        // Runs after any return or caught exception, so the state goes back to 6 and the service
        // stops.
        handler.post {
            setState(6)
            stopSelf()
        }
    }

    private fun prefix(netmask: String): Int {
        return InetAddress.getByName(netmask).address.sumOf { Integer.bitCount(it.toInt() and 0xff) }
    }

    /**
     * Answers the login form from the stored account: the text field is the user, the password
     * field the password, the select field the group.
     */
    private inner class Connection(private val auth: AuthData) : LibOpenConnect() {

        override fun onProcessAuthForm(authForm: LibOpenConnect.AuthForm): Int {
            for (opt in authForm.opts) {
                // Every option is filled; any type other than text or password gets authType.
                opt.value = when (opt.type) {
                    OC_FORM_OPT_TEXT -> auth.user
                    OC_FORM_OPT_PASSWORD -> auth.password
                    else -> auth.authType
                }
            }
            return OC_FORM_RESULT_OK
        }

        override fun onProgress(level: Int, msg: String) {
            Log.i(TAG, msg)
        }

        override fun onStatsUpdate(stats: LibOpenConnect.VPNStats) {
            // Kept for VPNConnector, which copies it into newStats on each update.
            this@OpenVpnService.stats = stats
        }
    }
}
