package adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import items.AspectRatioItem
import newborder.photo.social.mi.R

/** The ratio list: one "w:h" entry per ratio, itemWidth wide, the selected one marked. */
class AspectRatioAdapter : RecyclerView.Adapter<AspectRatioAdapter.Holder>() {
    var items: List<AspectRatioItem> = emptyList()
    var itemWidth = 0
    var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context)
        text.layoutParams = ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        text.gravity = Gravity.CENTER
        text.setBackgroundResource(R.drawable.button)
        val holder = Holder(text)
        text.setOnClickListener { itemClickListener?.onItemClick(holder.bindingAdapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = items[position].ratio.key
        holder.text.isSelected = items[position].isSelected
    }

    override fun getItemCount() = items.size
}
