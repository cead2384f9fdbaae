/*
 * Backs Kotlin delegated properties with an Android SharedPreferences store chosen by namespace.
 * Each container registers itself with the PrefsManager base as it is built and fetches its store
 * lazily, so the lookup waits until a property is first read or written. The nested delegates key
 * a property by its explicit key or else its name. They pick the getter and setter by transformer
 * first, then by the default value's runtime type. Writes go through apply and then fire the
 * optional onChange callback.
 */
package tech.lanrolix.shadow.android.utils

import android.annotation.SuppressLint
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

abstract class PrefsContainer(
    val namespace: String,
    val privacy: Int = 0
) : PrefsManager() {
    init {
        addManagedContainer(this)
    }

    /**
     * Lazy so getManagedContainer runs on first access rather than during construction, after the
     * init block has registered this container.
     */
    protected val preferenceManager: SharedPreferences by lazy {
        getManagedContainer(namespace)
    }

    @SuppressLint("ApplySharedPref")
    fun clear() {
        // commit writes synchronously, unlike the setters' apply, and no onChange callbacks fire
        // for the cleared keys.
        preferenceManager.edit().clear().commit()
    }

    protected open inner class SharedPref<T>(
        private val defaultValue: T,
        private val key: String? = null,
        private val transformer: PreferenceTransformer<T>? = null,
        private val onChange: ((T) -> Unit)? = null
    ) : ReadWriteProperty<Any, T> {

        override fun getValue(thisRef: Any, property: KProperty<*>): T {
            val realName = key ?: property.name
            val retVal = when {
                // A transformer overrides type dispatch. It decodes the stored string, which is
                // null when the key is absent, and a null result falls back to defaultValue.
                transformer != null -> transformer.decode(preferenceManager.getString(realName, null)) ?: defaultValue
                // Branches test defaultValue's runtime type, so a default of 5 reads via getInt. A
                // Double or null default with no transformer reaches the throw below.
                defaultValue is Boolean -> preferenceManager.getBoolean(realName, defaultValue)
                defaultValue is Float -> preferenceManager.getFloat(realName, defaultValue)
                defaultValue is Int -> preferenceManager.getInt(realName, defaultValue)
                defaultValue is Long -> preferenceManager.getLong(realName, defaultValue)
                defaultValue is String -> preferenceManager.getString(realName, defaultValue)
                else -> throw UnsupportedOperationException("Unsupported preference type ${(defaultValue as Any?)?.javaClass} on property $realName")
            }
            @Suppress("UNCHECKED_CAST")
            return retVal as T
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            val realName = key ?: property.name
            val edit = preferenceManager.edit()
            when {
                // The branch order must mirror getValue so a value is written with the same type
                // it will be read back with.
                transformer != null -> edit.putString(realName, transformer.encode(value))
                defaultValue is Boolean -> edit.putBoolean(realName, value as Boolean)
                defaultValue is Float -> edit.putFloat(realName, value as Float)
                defaultValue is Int -> edit.putInt(realName, value as Int)
                defaultValue is Long -> edit.putLong(realName, value as Long)
                defaultValue is String -> edit.putString(realName, value as String)
                else -> throw UnsupportedOperationException("Unsupported preference type ${(defaultValue as Any?)?.javaClass} on property $realName")
            }
            // apply updates the in-memory map at once and writes to disk later. onChange then runs
            // on every set, even when the value is unchanged.
            edit.apply()
            onChange?.invoke(value)
        }

    }

    protected inner class NullableStringPref(
        private val key: String? = null,
        private val transformer: PreferenceTransformer<String>? = null,
        private val onChange: ((String?) -> Unit)? = null
    ) : ReadWriteProperty<Any, String?> {

        override fun getValue(thisRef: Any, property: KProperty<*>): String? {
            val realName = key ?: property.name
            return when {
                // No default here, so an absent key reads as null and the transformer's decode
                // receives that null.
                transformer != null -> transformer.decode(preferenceManager.getString(realName, null))
                else -> preferenceManager.getString(realName, null)
            }
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            val realName = key ?: property.name
            val edit = preferenceManager.edit()
            // Putting a null string removes the key, so a later read returns null again.
            when {
                transformer != null -> edit.putString(realName, transformer.encode(value))
                else -> edit.putString(realName, value)
            }
            edit.apply()
            onChange?.invoke(value)
        }

    }

    private inline fun <reified T : Enum<T>> PrefsContainer.EnumPref(
        defaultValue: T,
        key: String? = null,
        customPrefix: String? = null,
        transformer: PreferenceTransformer<String>? = null,
        noinline onChange: ((T) -> Unit)? = null
    ) = object : DelegateProvider<ReadWriteProperty<Any, T>> {
        // Runs once per delegated property, so prefName below is fixed when the property is
        // declared, not on each access.
        override fun provideDelegate(thisRef: Any?, property: KProperty<*>): ReadWriteProperty<Any, T> {
            return object : ReadWriteProperty<Any, T> {
                // Without an explicit key, the name is prefixed with "<prefix>::" when a prefix is available
                val prefName = key ?: (customPrefix ?: (property as? KClass<*>)?.java?.canonicalName)?.let {
                    "$it::${property.name}"
                } ?: property.name
                override fun getValue(thisRef: Any, property: KProperty<*>): T {
                    val value = when {
                        // When the key is absent, the default's name is what gets decoded, so the
                        // transformer sees a plain name rather than an encoded one.
                        transformer != null -> transformer.decode(preferenceManager.getString(prefName, defaultValue.name))
                        else -> preferenceManager.getString(prefName, defaultValue.name)
                    }
                    // A stored string such as "X" for an enum with no constant X makes enumValueOf
                    // throw, and the catch yields defaultValue, as does a null decode.
                    return try {
                        value?.let { enumValueOf<T>(it) } ?: defaultValue
                    } catch (e: Exception) {
                        defaultValue
                    }
                }

                override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
                    val edit = preferenceManager.edit()
                    when {
                        // Enums persist by name only, so a stored name that no longer matches a
                        // constant reads back as the default.
                        transformer != null -> edit.putString(prefName, transformer.encode(value.name))
                        else -> edit.putString(prefName, value.name)
                    }
                    edit.apply()
                    onChange?.invoke(value)
                }
            }
        }
    }
}
