package photo.library

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment()
