/*
 * Marker events describing whether the app moved to foreground or background.
 */
package tech.lanrolix.shadow.android.common

sealed class ForegroundStateEvent {
    class InForegroundEvent : ForegroundStateEvent()
    class InBackgroundEvent : ForegroundStateEvent()
}
