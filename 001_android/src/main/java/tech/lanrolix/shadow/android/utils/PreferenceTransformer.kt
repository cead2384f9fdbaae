package tech.lanrolix.shadow.android.utils

/**
 * Stores a preference of type T as a String; a null decode makes SharedPref use its default.
 */
interface PreferenceTransformer<T> {
    fun decode(value: String?): T?
    fun encode(value: T?): String?
}
