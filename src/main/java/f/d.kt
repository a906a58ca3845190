/*
 * Provides a thread-safe Lazy: value reads a volatile field and enters a lock only while it still
 * holds the sentinel, locking on the object passed in or else on the instance itself.
 */
package f

import java.io.Serializable

public class d<out T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {
	private var initializer: (() -> T)? = initializer
	@Volatile
	private var _value: Any? = UNINITIALIZED_VALUE
	private val lock = lock ?: this
	// Double-checked initialization: the initializer runs at most once and is released afterwards
	override val value: T
		get() {
			val _v1 = _value
			if (_v1 !== UNINITIALIZED_VALUE) {
				@Suppress("UNCHECKED_CAST")
				return _v1 as T
			}
			// The second read inside the lock catches a value stored by another thread between the
			// first read and taking the lock.
			return synchronized(lock) {
				val _v2 = _value
				if (_v2 !== UNINITIALIZED_VALUE) {
					@Suppress("UNCHECKED_CAST") (_v2 as T)
				}
				else {
					val typedValue = initializer!!()
					_value = typedValue
					initializer = null
					typedValue
				}
			}
		}
	override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE
	override fun toString(): String = if (_value !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."
}

internal object UNINITIALIZED_VALUE
