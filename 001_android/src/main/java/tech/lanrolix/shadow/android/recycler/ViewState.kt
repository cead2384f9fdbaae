/*
 * Declares a marker annotation with no parameters.
 */
package tech.lanrolix.shadow.android.recycler

/**
 * SOURCE retention drops it from compiled output, so reflection never sees it.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ViewState
