package f

import java.io.Serializable

public class d<out T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {
	private var a_4: (() -> T)? = initializer
	@Volatile
	private var b: Any? = UNINITIALIZED_VALUE
	/**
	 * With no lock given, the instance itself is the monitor.
	 */
	private val c = lock ?: this
	// Double-checked initialization: the initializer runs at most once and is released afterwards
	override val value: T
		get() {
			val _v1 = b
			if (_v1 !== UNINITIALIZED_VALUE) {
				@Suppress("UNCHECKED_CAST")
				return _v1 as T
			}
			return synchronized(c) {
				val _v2 = b
				if (_v2 !== UNINITIALIZED_VALUE) {
					@Suppress("UNCHECKED_CAST") (_v2 as T)
				}
				else {
					val typedValue = (a_4!!)()
					b = typedValue
					// Dropping the initializer frees whatever it captured once the value exists.
					a_4 = null
					typedValue
				}
			}
		}
	override fun isInitialized(): Boolean = b !== UNINITIALIZED_VALUE
	/**
	 * Does not force initialization.
	 */
	override fun toString(): String = if (b !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."
}

internal object UNINITIALIZED_VALUE
