package callbacks

class GrantedCallback(private val action: () -> Unit, private val index: Int) : () -> Unit {
    override fun invoke() = action()
}
