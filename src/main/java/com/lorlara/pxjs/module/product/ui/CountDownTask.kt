/*
 * Timer task that counts down the activity's remain field by one per run and writes day, hour,
 * minute and second to four text views on the UI thread. At zero or below it shows 00 everywhere
 * and cancels the activity's task.
 */
package com.lorlara.pxjs.module.product.ui

import android.widget.TextView
import com.lorlara.pxjs.R
import java.util.TimerTask

internal class CountDownTask(private val activity: ProductDetailActivity) : TimerTask() {
    var second = 0L
    var minute = 0L
    var hour = 0L
    override fun run() {
        if (activity.remain > 0) {
            // For example, remain 90061 gives 1 day, 1 hour, 1 minute, 1 second; hour wraps at 24
            // because whole days are shown separately.
            second = activity.remain % 60
            minute = (activity.remain / 60) % 60
            hour = (activity.remain / 3600) % 24
            activity.runOnUiThread {
                activity.findViewById<TextView>(R.id.text_second).text = if (second >= 10) second.toString() else "0$second"
                activity.findViewById<TextView>(R.id.text_minute).text = if (minute >= 10) minute.toString() else "0$minute"
                activity.findViewById<TextView>(R.id.text_hour).text = if (hour >= 10) hour.toString() else "0$hour"
                activity.findViewById<TextView>(R.id.text_day).text = (activity.remain / 3600 / 24).toString()
            }
        } else {
            activity.runOnUiThread {
                activity.findViewById<TextView>(R.id.text_second).text = "00"
                activity.findViewById<TextView>(R.id.text_minute).text = "00"
                activity.findViewById<TextView>(R.id.text_hour).text = "00"
                activity.findViewById<TextView>(R.id.text_day).text = "00"
            }
            activity.task?.cancel()
        }
        activity.remain--
    }
}
