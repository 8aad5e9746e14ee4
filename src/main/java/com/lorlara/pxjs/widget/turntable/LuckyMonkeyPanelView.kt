package com.lorlara.pxjs.widget.turntable

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import android.widget.TextView
import com.lorlara.pxjs.module.member.entity.AwardData

/**
 * The lucky turntable: eight prize cells around a centre, numbered 0 to 7 clockwise from the
 * top left. Award k of the list sits in cell k + 1 (the eighth award in cell 0). startGame runs a
 * highlight round the ring until tryToStop names the cell to stop on.
 */
class LuckyMonkeyPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridLayout(context, attrs) {
    /**
     * These are the (row, col) of cells 0 to 7, clockwise round the 3 x 3 grid, skipping the
     * centre (1, 1).
     */
    private val ring = listOf(0 to 0, 0 to 1, 0 to 2, 1 to 2, 2 to 2, 2 to 1, 2 to 0, 1 to 0)
    private val cells = ring.map { (row, col) ->
        TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#333333"))
            setBackgroundColor(Color.parseColor("#FFF3D6"))
            // Zero size with weight 1 makes all cells share the grid evenly.
            layoutParams = LayoutParams(spec(row, 1f), spec(col, 1f)).apply { width = 0; height = 0; setMargins(4, 4, 4, 4) }
        }
    }
    private val handler = Handler(Looper.getMainLooper())
    private var current = 0
    private var running = false
    private var stopAt = -1

    init {
        columnCount = 3
        rowCount = 3
        cells.forEach { addView(it) }
        // The GO cell is not in cells, so the highlight never lands on the centre.
        addView(TextView(context).apply {
            gravity = Gravity.CENTER
            text = "GO"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#FF5A3C"))
            layoutParams = LayoutParams(spec(1, 1f), spec(1, 1f)).apply { width = 0; height = 0; setMargins(4, 4, 4, 4) }
        })
        highlight()
    }

    fun setupView(awards: List<AwardData>?) {
        cells.forEach { it.text = "" }
        // Award k goes to cell (k + 1) % 8, so an eighth award wraps to cell 0. Awards past eight
        // are dropped, and null leaves every cell blank.
        awards?.take(cells.size)?.forEachIndexed { k, award -> cells[(k + 1) % cells.size].text = award.name }
    }

    fun startGame() {
        running = true
        stopAt = -1
        // This drops any step still queued so only one chain ticks.
        handler.removeCallbacksAndMessages(null)
        handler.post(step)
    }

    /** Stops on [index] (0..7) when the highlight next reaches it. */
    fun tryToStop(index: Int) {
        // It takes effect at the next step. An index outside 0..7 never matches, so the highlight
        // keeps circling.
        stopAt = index
    }

    fun isGameRunning(): Boolean = running

    private val step = object : Runnable {
        override fun run() {
            // The check comes before moving, so the highlight rests on stopAt. If stopAt is
            // already current, the round ends at once.
            if (stopAt == current) {
                running = false
                return
            }
            current = (current + 1) % cells.size
            highlight()
            // The highlight advances one cell every 100 ms, so a full lap of 8 cells takes 800 ms.
            handler.postDelayed(this, 100)
        }
    }

    private fun highlight() {
        cells.forEachIndexed { i, cell -> cell.setBackgroundColor(Color.parseColor(if (i == current) "#FFC107" else "#FFF3D6")) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending steps are dropped so nothing ticks after the view leaves the window.
        handler.removeCallbacksAndMessages(null)
    }
}
