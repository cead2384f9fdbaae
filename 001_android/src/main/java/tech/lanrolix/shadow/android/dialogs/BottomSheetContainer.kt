/*
 * Shows a stack of views inside a bottom sheet dialog, one at a time. addWrappable pushes a view
 * and shows it, while setWrappable clears the stack and starts over with one view. pop, also run
 * by the back key, drops the top view and shows the one under it, or dismisses the sheet when none
 * remain.
 */
package tech.lanrolix.shadow.android.dialogs

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.FrameLayout
import java.util.ArrayDeque
import tech.lanrolix.shadow.R
import tech.lanrolix.shadow.android.view.bind

class BottomSheetContainer(context: Context) : BottomSheetDialog(context) {
    init {
        setContentView(R.layout.sheet_dialog_wrapper)
    }

    private val container: FrameLayout by bind(R.id.container)

    /**
     * The front of the deque is the view on screen: push and pop work at the front, so peekFirst
     * gives the new top.
     */
    private val viewStack: ArrayDeque<View> = ArrayDeque()

    fun addWrappable(wrappable: Wrappable) {
        container.removeAllViews()
        viewStack.push(wrappable.wrappableView())

        container.addView(wrappable.wrappableView())
        container.requestLayout()
    }

    fun pop() {
        container.removeAllViews()
        // ArrayDeque.pop throws on an empty deque, so the stack must hold a view when this runs.
        viewStack.pop()
        if (viewStack.size > 0) {
            container.addView(viewStack.peekFirst())
        } else {
            dismiss()
        }
        container.requestLayout()
    }

    fun setWrappable(wrappable: Wrappable): BottomSheetContainer {
        viewStack.clear()
        container.removeAllViews()
        viewStack.push(wrappable.wrappableView())

        container.addView(wrappable.wrappableView())
        container.requestLayout()

        return this
    }

    override fun onBackPressed() {
        pop()
    }

    interface Wrappable {
        fun wrappableView(): View
    }
}
