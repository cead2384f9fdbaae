package tech.lanrolix.shadow.android.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Gives each PrefsContainer the app's preferences of its namespace, opened with its privacy mode.
 * init must run before a container first reads or writes.
 */
abstract class PrefsManager {

    protected fun addManagedContainer(container: PrefsContainer) {
        containers[container.namespace] = container
    }

    protected fun getManagedContainer(namespace: String): SharedPreferences {
        return context.getSharedPreferences(namespace, containers[namespace]?.privacy ?: 0)
    }

    companion object {
        private lateinit var context: Context
        private val containers = HashMap<String, PrefsContainer>()

        fun init(context: Context) {
            this.context = context.applicationContext
        }
    }
}
