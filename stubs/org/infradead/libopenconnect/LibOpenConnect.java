/*
 * Stand-in for OpenConnect's Java binding (org.infradead.libopenconnect.LibOpenConnect), whose real
 * form is a JNI library that is not served. This stand-in speaks no VPN protocol and opens no
 * connection: it takes the server URL, asks its caller for the login form the way the library does,
 * records the answers, hands out tunnel settings made from what it was given, and runs its main
 * loop until cancel() is called. Only the members the app's VPN service calls are here.
 */
package org.infradead.libopenconnect;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class LibOpenConnect {
    public static final int OC_FORM_OPT_TEXT = 1;
    public static final int OC_FORM_OPT_PASSWORD = 2;
    public static final int OC_FORM_OPT_SELECT = 3;
    public static final int OC_FORM_RESULT_OK = 0;

    public static class FormOpt {
        public int type;
        public String name;
        public String value;

        FormOpt(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    public static class AuthForm {
        public String message;
        public ArrayList<FormOpt> opts = new ArrayList<FormOpt>();
    }

    public static class IPInfo {
        public String addr;
        public String netmask;
        public List<String> DNS = new ArrayList<String>();
        public HashMap<String, String> CSTPOptions = new HashMap<String, String>();
    }

    /** Traffic counters; nothing passes through the stand-in, so they stay 0. */
    public static class VPNStats {
        public long txPkts, txBytes, rxPkts, rxBytes;
    }

    public abstract int onProcessAuthForm(AuthForm authForm);

    public abstract void onProgress(int level, String msg);

    public abstract void onStatsUpdate(VPNStats stats);

    /** What the caller gave: the server URL, the answered form fields by name, the tunnel fd. */
    public String url;
    public final HashMap<String, String> answers = new HashMap<String, String>();
    public int tunFd = -1;
    private IPInfo ipInfo;
    private boolean cancelled;

    /** Takes a URL or a bare host[:port], as the library does. */
    public int parseURL(String url) {
        if (URI.create(url.contains("://") ? url : "https://" + url).getHost() == null) return -1;
        this.url = url;
        return 0;
    }

    public int obtainCookie() {
        AuthForm form = new AuthForm();
        form.message = "Please enter your username and password.";
        form.opts.add(new FormOpt(OC_FORM_OPT_TEXT, "username"));
        form.opts.add(new FormOpt(OC_FORM_OPT_PASSWORD, "password"));
        form.opts.add(new FormOpt(OC_FORM_OPT_SELECT, "group"));
        onProgress(2, "POST " + url);
        if (onProcessAuthForm(form) != OC_FORM_RESULT_OK) return 1;
        for (FormOpt opt : form.opts) {
            // Any blank answer fails here with -1 before anything is sent. The real library
            // instead posts the filled form to the server and lets the server accept or reject it.
            if (opt.value == null || opt.value.isEmpty()) return -1;
            answers.put(opt.name, opt.value);
        }
        return isCancelled() ? -1 : 0;
    }

    /** The tunnel address is made from the user name, so each account keeps its own. */
    public int makeCSTPConnection() {
        if (isCancelled() || !answers.containsKey("username")) return -1;
        int h = answers.get("username").hashCode() & 0xffff;
        IPInfo info = new IPInfo();
        info.addr = "10.8." + (h >> 8) + "." + (2 + (h & 0xff) % 250);
        info.netmask = "255.255.0.0";
        info.DNS.add("10.8.0.1");
        info.CSTPOptions.put("X-CSTP-Address", info.addr);
        info.CSTPOptions.put("X-CSTP-Netmask", info.netmask);
        info.CSTPOptions.put("X-CSTP-DNS", info.DNS.get(0));
        ipInfo = info;
        onProgress(2, "Connected as " + info.addr + " to " + url);
        return 0;
    }

    public IPInfo getIPInfo() {
        return ipInfo;
    }

    public int setupTunFD(int tunFd) {
        this.tunFd = tunFd;
        return 0;
    }

    public void requestStats() {
        // Calls onStatsUpdate at once on the caller's thread with zero counters. The real library
        // only queues the request and reports the stats later from inside its main loop.
        onStatsUpdate(new VPNStats());
    }

    /** Blocks until cancel(); returns -1 like the library's loop does when it is told to stop. */
    public synchronized int mainloop(int reconnectTimeout, int reconnectInterval) {
        while (!cancelled) {
            try {
                wait();
            } catch (InterruptedException e) {
                return -1;
            }
        }
        return -1;
    }

    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }
}
