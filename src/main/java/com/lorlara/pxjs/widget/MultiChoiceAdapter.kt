package com.lorlara.pxjs.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter whose rows can be chosen: a tap on a row flips its chosen state, and
 * [setActive] shows the state of each row as it is bound or changed.
 */
abstract class MultiChoiceAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * Chosen rows, kept as adapter positions.
     */
    private val chosen = HashSet<Int>()

    abstract fun setActive(view: View, state: Boolean, position: Int)

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        setActive(holder.itemView, position in chosen, position)
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            // remove returns false when pos was not chosen, so this single step toggles it.
            if (!chosen.remove(pos)) chosen.add(pos)
            setActive(it, pos in chosen, pos)
        }
        // The payload overload of super forwards to the two-argument onBindViewHolder, where
        // subclasses bind content.
        super.onBindViewHolder(holder, position, payloads)
    }
}
