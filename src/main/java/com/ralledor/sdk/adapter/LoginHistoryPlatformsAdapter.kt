/*
 * Lists a login's verifiable platforms in a RecyclerView, one row per platform with its icon and a
 * name. getItemCount reserves one slot past the data, which onBindViewHolder hides, and visible
 * rows report taps by adapter position through a single listener. setData swaps the list without
 * notifying the RecyclerView, so the caller must trigger the refresh.
 */
package com.ralledor.sdk.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.core.entities.VerifiablePlatform
import com.ralledor.sdk.R
import com.ralledor.sdk.utils.ImageUtil

class LoginHistoryPlatformsAdapter : RecyclerView.Adapter<LoginHistoryPlatformsAdapter.ItemViewHolder>() {
    private var listener: OnItemClickListener? = null
    private var dataList = listOf<VerifiablePlatform>()

    /**
     * Returns null for the hidden trailing slot and for any position at or past the list size.
     */
    fun getData(position: Int): VerifiablePlatform? {
        if (position < dataList.size) {
            return dataList[position]
        }
        return null
    }

    override fun getItemCount(): Int = this.dataList.size + 1

    fun setData(data: List<VerifiablePlatform>) {
        dataList = data
    }

    fun setOnItemClickListener(
        listener: OnItemClickListener,
    ) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The extra trailing slot is bound but hidden
        if (position == dataList.size) {
            holder.itemView.visibility = View.GONE
            return
        }
        // A reused holder may be the hidden trailing slot.
        holder.itemView.visibility = View.VISIBLE
        val item = this.dataList[position]
        holder.icon.background =
            ImageUtil.getDrawable(holder.itemView.context, item.platform)
        // Device logins get the guest label; otherwise the nickname is shown, or the platform
        // enum's name when the nickname is empty.
        holder.title.text =
            if (item.platform == RevealedPlatform.DEVICE) holder.itemView.context.getString(R.string.common_guest) else {
                val nickname = item.nickname
                if (nickname.isEmpty()) {
                    item.platform.name
                } else {
                    nickname
                }
            }

        // Each visible row passes its bind-time position to the listener, and getData maps that
        // position back to a platform.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position)
        }
    }

    /**
     * Every position, including the hidden trailing slot, uses the same layout, so no view types
     * are defined.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_login_history_platform, parent, false)
        return ItemViewHolder(view)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.icon)
        var title: TextView = itemView.findViewById(R.id.title)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
