/*
 * Looks up the photo library screen's views by id once, so the fragment can hold them as fields.
 */
package newborder.photo.social.mi.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import newborder.photo.social.mi.R

class FragmentPhotoLibraryBinding(
    val root: View,
    val crossButton: View,
    val folderButton: View,
    val folderTitle: TextView,
    val overlay: View,
    val photoGrid: RecyclerView,
    val folderList: RecyclerView
) {
    companion object {
        /**
         * The view tree must contain all six ids. The arguments are positional and must follow the
         * constructor's order.
         */
        fun bind(view: View) = FragmentPhotoLibraryBinding(
            view, view.findViewById(R.id.cross_button), view.findViewById(R.id.folder_button),
            view.findViewById(R.id.folder_title), view.findViewById(R.id.overlay),
            view.findViewById(R.id.photo_grid), view.findViewById(R.id.folder_list)
        )
    }
}
