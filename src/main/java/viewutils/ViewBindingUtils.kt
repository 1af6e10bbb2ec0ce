package viewutils

import android.view.View

object ViewBindingUtils {
    fun findChildViewById(id: Int, root: View): View? = root.findViewById(id)
}
