/*
 * Holds an immutable, serializable pair equal by both values; the hash is a's hash times 31 plus
 * b's, null counting as zero.
 */
package f

import java.io.Serializable

public class c<out A, out B>(
	public val a: A,
	public val b: B,
) : Serializable {
	override public fun toString(): String = "($a, $b)"
	override fun equals(other: Any?) = this === other || other is c<*, *> && a == other.a && b == other.b
	override fun hashCode() = (a?.hashCode() ?: 0) * 31 + (b?.hashCode() ?: 0)
}
