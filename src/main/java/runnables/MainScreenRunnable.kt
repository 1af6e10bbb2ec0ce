package runnables

import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.ColorAdapter
import common.MyPreferenceManager
import common.PreferenceKey
import newborder.photo.social.mi.activity.MainActivity
import render.ImageTransform

/** Finishes the editor's start: wires the palette and puts the saved border settings back in force. */
class MainScreenRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        val colorList = activity.controlPanelBinding.colorList
        colorList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        activity.colorAdapter = ColorAdapter(activity, activity.colorModels)
        colorList.adapter = activity.colorAdapter

        val preferences = MyPreferenceManager.instance.preferences
        activity.setMargin(preferences.getFloat(PreferenceKey.MARGIN.toString(), 0f).toInt())
        activity.setRadius(preferences.getFloat(PreferenceKey.RADIUS.toString(), 0f))
        preferences.getString(PreferenceKey.BACKGROUND_COLOR.toString(), null)?.let { hex ->
            val color = Color.parseColor(hex)
            activity.colorModels.forEach { it.isSelected = it.color == color }
            activity.colorAdapter?.notifyDataSetChanged()
            activity.setBackgroundColor(color)
        }
        val transform = ImageTransform.getInstance()
        transform.offsetX = preferences.getFloat(PreferenceKey.POSITION_X.toString(), 0f)
        transform.offsetY = preferences.getFloat(PreferenceKey.POSITION_Y.toString(), 0f)
    }
}
