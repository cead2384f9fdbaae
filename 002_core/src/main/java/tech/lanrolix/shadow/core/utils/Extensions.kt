/*
 * Small inline helpers for copying lists, affixing optional strings, null checks, clamping numbers
 * and converting between number types.
 */
package tech.lanrolix.shadow.core.utils

inline fun <T> List<T>.copy(): List<T> = toList()

inline fun <T> List<T>.mutableCopy(): MutableList<T> = toMutableList()

/**
 * For a null or empty receiver, this function and the two below return an empty string, never the
 * bare affix.
 */
inline fun String?.prepend(prepend: String): String =
    if (this == null || length == 0) "" else "$prepend$this"

inline fun String?.append(append: String): String =
    if (this == null || length == 0) "" else "$this$append"

inline fun String?.surround(prepend: String, append: String): String =
    if (this == null || length == 0) "" else "$prepend$this$append"

inline fun Any?.isNull(if_true: () -> Unit) {
    if (this == null) {
        if_true()
    }
}

inline fun Any?.isNotNull(if_true: (Any) -> Unit) {
    if (this != null) {
        if_true(this)
    }
}

/**
 * Throws IllegalArgumentException when min exceeds max; otherwise 15.clamp(0, 10) gives 10,
 * -3.clamp(0, 10) gives 0, and values in range come back unchanged.
 */
inline fun <T : Number> T.clamp(min: T, max: T): T where T : Comparable<T> {
    if (min > max) {
        throw IllegalArgumentException("max must be smaller than min")
    }
    return ((this >= min) && (this <= max)).let {
        if( it ) this else (this < min).let { if( it ) min else max }
    }
}

inline fun Number.d(): Double { return toDouble() }
inline fun Number.f(): Float { return toFloat() }
inline fun Number.i(): Int { return toInt() }
inline fun Number.s(): Short { return toShort() }
inline fun Number.b(): Byte { return toByte() }
inline fun Number.l(): Long { return toLong() }
