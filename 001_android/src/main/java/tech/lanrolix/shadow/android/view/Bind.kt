package tech.lanrolix.shadow.android.view

import android.app.Dialog
import android.view.View
import tech.lanrolix.shadow.core.utils.lazyFinder

/**
 * Finds the view by id on first read, once the content view is set.
 */
fun <V : View> Dialog.bind(id: Int) = lazyFinder<Dialog, V, Dialog>({ it.findViewById(id) }, { it })
