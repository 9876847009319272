/*
 * Holds millisecond unit constants and two formatters that turn a millisecond duration into
 * zero-padded hours, minutes and seconds. The companion init sets the constants once, and both
 * formatters divide and take remainders by them in the same way. The two formatters differ only in
 * their separators.
 */
package com.lanvitro.giroffo.util

class Utils {

    companion object {

        var ONE_HOUR: Long// 时
            private set
        var ONE_MINUTE: Long// 分
            private set
        var ONE_SECOND: Long//秒
            private set

        /**
         * ONE_SECOND must be set first, because the minute and hour values are built from it.
         */
        init {

            ONE_SECOND = 1000

            ONE_MINUTE = ONE_SECOND * 60

            ONE_HOUR = ONE_MINUTE * 60


        }


        /**
         * 格式化时间为static String timestr = "00:00:00"形式
         *
         */
        fun formatTimeNumber(time: Long): String {
            var time = time
            var str = ""
            // Example: 3725000 ms gives h=1, then 125000 left gives m=2, then 5000 left gives s=5,
            // so the result is "01:02:05".
            val h = time / ONE_HOUR

            time %= ONE_HOUR
            val m = time / ONE_MINUTE

            time %= ONE_MINUTE
            // Milliseconds below one second are dropped, so 1999 ms gives s=1.
            val s = time / ONE_SECOND
            // The hour part is left out when it is zero, so 125000 ms gives "02:05". Hours of 100
            // or more print all their digits.
            if (h > 0) {
                if (h >= 10) {
                    str += "" + h
                } else {
                    str += "0" + h
                }
                str += ":"
            }
            if (m >= 10) {
                str += "" + m
            } else {
                str += "0" + m
            }
            str += ":"
            if (s >= 10) {
                str += "" + s
            } else {
                str += "0" + s
            }
            return str
        }
        /**
         * 格式化时间为"00时00分00秒"形式
         *
         */
        fun formatTimeNumber2(time: Long): String {
            var time = time
            var str = ""
            val h = time / ONE_HOUR

            time %= ONE_HOUR
            val m = time / ONE_MINUTE

            time %= ONE_MINUTE
            val s = time / ONE_SECOND
            // The hour part is left out in the same way, so 125000 ms gives "02分05秒".
            if (h > 0) {
                if (h >= 10) {
                    str += "" + h
                } else {
                    str += "0" + h
                }
                str += "时"
            }
            if (m >= 10) {
                str += "" + m
            } else {
                str += "0" + m
            }
            str += "分"
            if (s >= 10) {
                str += "" + s
            } else {
                str += "0" + s
            }
            str += "秒"
            return str
        }


    }
}
