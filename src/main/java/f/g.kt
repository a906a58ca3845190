/*
 * Singleton whose only behaviour is printing itself as "kotlin.Unit".
 */
package f

public object g {
	override fun toString() = "kotlin.Unit"
}
