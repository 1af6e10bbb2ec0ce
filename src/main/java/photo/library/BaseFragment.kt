package photo.library

import androidx.fragment.app.Fragment

/** The base of the app's full-screen fragments. */
abstract class BaseFragment : Fragment()
