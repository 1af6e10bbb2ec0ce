package adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import newborder.photo.social.mi.activity.MainActivity
import newborder.photo.social.mi.model.ColorModel

/** The palette: a swatch per colour; a tap selects that colour alone and makes it the background. */
class ColorAdapter(private val activity: MainActivity, private val colorModels: List<ColorModel>) :
    RecyclerView.Adapter<ColorAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = parent.resources.displayMetrics.density * 32
        val view = View(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(size.toInt(), size.toInt())
        val holder = Holder(view)
        view.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                colorModels.forEachIndexed { i, model -> model.isSelected = i == position }
                notifyDataSetChanged()
                activity.setBackgroundColor2(colorModels[position].color)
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
