/*
 * Gives a screen a live view of OpenVpnService. Construction binds to the service; the connected
 * callback registers update as a listener and runs it once. update hands the service to onUpdate
 * after copying its latest stats to newStats. stop ends the updates, and unbind ends the binding.
 */
package com.lanvitro.giroffo.openconnect.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import org.infradead.libopenconnect.LibOpenConnect

/**
 * Desc: 绑定 OpenVpnService (创建它如果还没有)，绑定后及每次状态变化时在主线程调用 onUpdate
 */
abstract class VPNConnector(private val context: Context, activityContext: Boolean) {

    var service: OpenVpnService? = null
    var newStats: LibOpenConnect.VPNStats? = null

    private val update = Runnable {
        // Nothing is reported while the connector is unbound.
        service?.let {
            newStats = it.stats
            onUpdate(it)
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A null binder (no service behind the intent) leaves the connector unbound.
            service = (binder as? OpenVpnService.LocalBinder)?.service ?: return
            service?.listeners?.add(update)
            // Runs once straight away, so the subclass sees the current state without waiting for
            // a change.
            update.run()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    init {
        // BIND_AUTO_CREATE creates the service if needed, but only onStartCommand starts a
        // connection.
        context.bindService(Intent(context, OpenVpnService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    abstract fun onUpdate(service: OpenVpnService?)

    fun unbind() {
        context.unbindService(connection)
    }

    /** Stops the updates; service stays set, so a later stopVPN through it still works. */
    fun stop() {
        service?.listeners?.remove(update)
    }
}
