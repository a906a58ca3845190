package f

import java.io.Serializable

public class c<out A, out B>(
	public val a_4: A,
	public val b: B,
) : Serializable {
	override public fun toString(): String = "($a_4, $b)"
	/**
	 * Equal only when both components are equal; hashCode below treats null as 0 to match.
	 */
	override fun equals(other: Any?) = this === other || other is c<*, *> && a_4 == other.a_4 && b == other.b
	override fun hashCode() = (a_4?.hashCode() ?: 0) * 31 + (b?.hashCode() ?: 0)
}
