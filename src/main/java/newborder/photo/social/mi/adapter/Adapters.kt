/*
 * Adapters for the media library: a grid of square thumbnails and a list of folder names, both
 * built in code. Each adapter reads the position at tap time and hands the item or position to a
 * listener. Nothing here changes the lists, which the owner supplies.
 */
package newborder.photo.social.mi.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import newborder.photo.social.mi.R
import newborder.photo.social.mi.listener.MediaItemsChangeListener
import newborder.photo.social.mi.model.MediaItem
import newborder.photo.social.mi.other.NpaGridLayoutManager

/** Square thumbnails of the media; a video shows its length. A tap goes to the listener. */
class PhotoGridAdapter(private val context: Context?, private val items: List<MediaItem>) :
    RecyclerView.Adapter<PhotoGridAdapter.Holder>() {
    var listener: MediaItemsChangeListener? = null

    class Holder(view: FrameLayout, val image: ImageView, val duration: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        /**
         * Cell height is a third of the grid's width, for example 360 for 1080, and MATCH_PARENT
         * fills the column, so cells are square. A grid that is not yet laid out gives a height of
         * 0.
         */
        val side = parent.width / NpaGridLayoutManager.SPAN_COUNT
        val frame = FrameLayout(parent.context)
        frame.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, side)
        val image = ImageView(parent.context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.setBackgroundColor(Color.LTGRAY)
        frame.addView(image, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val duration = TextView(parent.context)
        duration.setTextColor(Color.WHITE)
        frame.addView(duration, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        val holder = Holder(frame, image, duration)
        frame.setOnClickListener {
            val position = holder.bindingAdapterPosition
            // NO_POSITION is skipped, because a tap can arrive while the holder is being removed
            // or rebound.
            if (position != RecyclerView.NO_POSITION) listener?.onMediaItemClick(items[position])
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Glide ties the load to the view, so a recycled holder drops its earlier request.
        Glide.with(holder.image).load(item.uri).centerCrop().into(holder.image)
        val seconds = item.duration / 1000
        // For example, 125000 ms gives 125 s, shown as 2:05. Photos set empty text, so a recycled
        // cell loses an earlier video's length.
        holder.duration.text = if (item.isVideo) String.format("%d:%02d", seconds / 60, seconds % 60) else ""
    }

    override fun getItemCount() = items.size
}

class FolderListAdapter(private val context: Context?, private val names: List<String?>) :
    RecyclerView.Adapter<FolderListAdapter.Holder>() {
    /**
     * The listener receives only the row position, which the owner maps back to its folder.
     */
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
        // A null name falls back to the photos string resource.
        holder.text.text = names[position] ?: holder.text.context.getString(R.string.photos)
    }

    override fun getItemCount() = names.size
}
