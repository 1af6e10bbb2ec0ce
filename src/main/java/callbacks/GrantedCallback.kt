/*
 * Wraps a lambda as a function object, so invoking it runs the lambda.
 */
package callbacks

class GrantedCallback(private val action: () -> Unit) : () -> Unit {
    override fun invoke() = action()
}
