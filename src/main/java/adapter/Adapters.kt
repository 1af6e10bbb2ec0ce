/*
 * Two list adapters whose views are built in code rather than inflated. AspectRatioAdapter only
 * draws what its items say and reports taps by position, so its owner must update isSelected and
 * rebind. ColorAdapter changes the selection itself, rebinds every swatch and then passes the
 * tapped colour to the activity.
 */
package adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import items.AspectRatioItem
import newborder.photo.social.mi.R
import newborder.photo.social.mi.activity.MainActivity
import newborder.photo.social.mi.model.ColorModel

class AspectRatioAdapter : RecyclerView.Adapter<AspectRatioAdapter.Holder>() {
    /**
     * Assigning a new list does not refresh the view by itself, because no notify call is made
     * here.
     */
    var items: List<AspectRatioItem> = emptyList()
    /**
     * This is the width in pixels given to every new cell. It is read only when a holder is
     * created, so set it before the list first lays out.
     */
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
        /**
         * The position is read at tap time rather than captured at creation, so it stays correct
         * after the holder is rebound to another item.
         */
        text.setOnClickListener { itemClickListener?.onItemClick(holder.bindingAdapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = items[position].ratio.key
        holder.text.isSelected = items[position].isSelected
    }

    override fun getItemCount() = items.size
}

/** The palette: a swatch per colour; a tap selects that colour alone and makes it the background. */
class ColorAdapter(private val activity: MainActivity, private val colorModels: List<ColorModel>) :
    RecyclerView.Adapter<ColorAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        /**
         * This converts 32 dp to pixels, for example 84 at density 2.625. toInt drops the
         * fraction.
         */
        val size = parent.resources.displayMetrics.density * 32
        val view = View(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(size.toInt(), size.toInt())
        val holder = Holder(view)
        view.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                // After this loop exactly one model is flagged. notifyDataSetChanged then rebinds
                // every swatch, so the old one shrinks back while the new one grows.
                colorModels.forEachIndexed { i, model -> model.isSelected = i == position }
                notifyDataSetChanged()
                activity.setBackgroundColor(colorModels[position].color)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = colorModels[position]
        holder.itemView.setBackgroundColor(model.color)
        holder.itemView.isSelected = model.isSelected
        // The selected swatch is drawn full size, the others smaller.
        val scale = if (model.isSelected) 1f else 0.7f
        holder.itemView.scaleX = scale
        holder.itemView.scaleY = scale
    }

    override fun getItemCount() = colorModels.size
}
