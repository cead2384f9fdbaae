package tech.lanrolix.shadow.android.utils

/**
 * Base prefs container for the app.
 */
object ShadowPrefs : PrefsContainer("PROTECTED_NAMESPACE") {
    var rxBusLogging by SharedPref(false)
    var appVersion by SharedPref(0)
}
