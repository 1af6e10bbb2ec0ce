package callbacks

/** Access was granted: the action that asked for it runs. */
class GrantedCallback(private val action: () -> Unit, private val index: Int) : () -> Unit {
    override fun invoke() = action()
}
