/*
 * Shows past logins in a RecyclerView, followed by one footer row that offers a different account.
 * getItemViewType marks the slot just past the data as the footer, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills either an entry row or the footer. An entry row
 * shows the login's platform icon, its name, its first game role, its last login time, icons for
 * its other verifiable platforms and an in-use label for the current player. setData swaps the
 * list without notifying the RecyclerView, so the caller must trigger the redraw.
 */
package com.ralledor.sdk.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralledor.core.entities.LoginHistory
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.R
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.DateUtil
import com.ralledor.sdk.utils.ImageUtil

class LoginHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type ids: 1 marks the footer row and 0 marks every login entry, and getItemViewType and
     * onCreateViewHolder must agree on them.
     */
    private val itemTypeFooter = 1
    private var itemTypeNormal = 0
    private var dataList = listOf<LoginHistory>()
    private var listener: OnItemClickListener? = null
    private var footerListener: OnItemClickListener? = null

    /**
     * Converts density-independent pixels to whole pixels for the current screen, dropping any
     * fraction; for example, 16 dp at density 2.0 gives 32 px.
     */
    private fun dpToPx(dp: Float, context: Context): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics
        ).toInt()
    }

    /**
     * Returns null for the footer slot and for any position at or past the list size, so callers
     * can tell entries from the footer.
     */
    fun getData(position: Int): LoginHistory? {
        if (position < dataList.size) {
            return dataList[position]
        } else {
            return null
        }
    }

    // One extra slot at the end for the footer row
    override fun getItemCount(): Int = this.dataList.size + 1
    /**
     * With three entries, positions 0 to 2 are entries and position 3, which equals the list size,
     * is the footer; an empty list yields only the footer at position 0.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == dataList.size) {
            return itemTypeFooter
        }
        return itemTypeNormal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LoginHistoryAdapter.ItemViewHolder) {
            // Only entry holders reach this branch, so the position is always below the list size.
            val item = this.dataList[position]
            holder.icon.background =
                ImageUtil.getDrawable(holder.itemView.context, item.platform)
            holder.title.text =
                if (item.platform == RevealedPlatform.DEVICE) holder.itemView.context.getString(R.string.common_guest) else item.nickname
            // Only the first game role is shown, as server, role name and level, for example "S1
            // Hero Lv30"; with no roles a dash is shown.
            holder.subtitle.text =
                if (item.gameRoles.isEmpty()) "-" else item.gameRoles[0].serverName + " " + item.gameRoles[0].roleName + " Lv" + item.gameRoles[0].level
            holder.date.text = DateUtil.formatTimestamp(item.lastLoginTime)
            // Holders are recycled, so icons added for the previously bound entry are cleared
            // before new ones are added.
            holder.logoContainer.removeAllViews()
            val iconSize = dpToPx(16.0f, holder.itemView.context)
            val margin = dpToPx(2.0f, holder.itemView.context)
            // Adds one 16 dp icon with 2 dp side margins for each verifiable platform, skipping
            // the entry's own platform because the main icon already shows it.
            for (platform in item.verifiablePlatforms) {
                if (item.platform == platform.platform) {
                    continue
                }
                mdebug("item: ${platform}")
                val icon = ImageView(holder.itemView.context)
                icon.background =
                    ImageUtil.getDrawable(holder.itemView.context, platform.platform)
                val params = LinearLayout.LayoutParams(iconSize, iconSize)
                params.setMargins(margin, 0, margin, 0)
                icon.layoutParams = params
                holder.logoContainer.addView(icon)
            }

            // The in-use label is shown only when the SDK core and a current player exist and the
            // player ID matches this entry. Holders are reused, so it is hidden first.
            holder.isUsing.visibility = View.GONE
            val core = AdapterUtil.sdkCore
            if (core != null) {
                val player = core.currentPlayer
                if (player != null && player.playerId == item.playerId) {
                    holder.isUsing.visibility = View.VISIBLE
                }
            }

            // The click reports the position captured at bind time, which callers can pass to
            // getData.
            holder.itemView.setOnClickListener {
                listener?.onItemClick(position)
            }
        } else if (holder is LoginHistoryAdapter.FooterViewHolder) {
            holder.title.text = holder.itemView.context.getString(R.string.use_other_account)
            holder.itemView.setOnClickListener {
                footerListener?.onItemClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == itemTypeFooter) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_login_history_footer, parent, false)
            return FooterViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_login_history, parent, false)
        return ItemViewHolder(view)
    }

    fun setData(data: List<LoginHistory>) {
        dataList = data
    }

    /**
     * The footer listener is optional, and footer taps do nothing without it; each call replaces
     * both listeners.
     */
    fun setOnItemClickListener(
        listener: OnItemClickListener,
        footerListener: OnItemClickListener? = null
    ) {
        this.listener = listener
        this.footerListener = footerListener
    }

    class FooterViewHolder(footerView: View) : RecyclerView.ViewHolder(footerView) {
        var title: TextView = footerView.findViewById(R.id.title)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.icon)
        var title: TextView = itemView.findViewById(R.id.title)
        var subtitle: TextView = itemView.findViewById(R.id.subtitle)
        var date: TextView = itemView.findViewById(R.id.date)
        var logoContainer: LinearLayout = itemView.findViewById(R.id.logo_array_container)
        var isUsing: TextView = itemView.findViewById(R.id.isUsing)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
