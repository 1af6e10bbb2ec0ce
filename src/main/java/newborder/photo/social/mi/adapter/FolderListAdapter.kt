package newborder.photo.social.mi.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import newborder.photo.social.mi.R

/** The folder names; null stands for all media. */
class FolderListAdapter(private val context: Context?, private val names: List<String?>) :
    RecyclerView.Adapter<FolderListAdapter.Holder>() {
    private var itemClickListener: FolderListItemClickListener? = null

    interface FolderListItemClickListener {
        fun onItemClick(position: Int)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setItemClickListener(listener: FolderListItemClickListener) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context)
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        text.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val holder = Holder(text)
        text.setOnClickListener { itemClickListener?.onItemClick(holder.bindingAdapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = names[position] ?: holder.text.context.getString(R.string.photos)
    }

    override fun getItemCount() = names.size
}
