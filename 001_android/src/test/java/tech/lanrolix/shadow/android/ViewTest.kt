/*
 * Robolectric tests that drive custom widgets through their public calls under an AppCompat-themed
 * context: a bottom sheet that stacks wrapped views, a layout that squares itself, and two
 * height-capped scrolling views. The sheet is judged by which views have a parent and whether it
 * is showing. The other widgets are judged by their measured height.
 */
package tech.lanrolix.shadow.android

import android.view.ContextThemeWrapper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tech.lanrolix.shadow.R
import tech.lanrolix.shadow.android.dialogs.BottomSheetContainer
import tech.lanrolix.shadow.android.view.widgets.SquareRelativeLayout
import tech.lanrolix.shadow.android.view.widgets.WrappedNestedScrollView
import tech.lanrolix.shadow.android.view.widgets.WrappedRecyclerView

@RunWith(RobolectricTestRunner::class)
class ViewTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light)

    /**
     * Each call makes a new wrapper, so re-adding second later passes a fresh Wrappable around the
     * same view.
     */
    private fun wrap(view: View) = object : BottomSheetContainer.Wrappable {
        override fun wrappableView() = view
    }

    @Test
    fun bottomSheetStacksViewsAndDismissesAfterTheLast() {
        val (first, second, third) = List(3) { TextView(context) }
        val sheet = BottomSheetContainer(context).setWrappable(wrap(first))
        sheet.show()
        // Only the top of the stack is expected to be in the hierarchy, so pushing second detaches
        // first.
        sheet.addWrappable(wrap(second))
        assertNull(first.parent)
        assertNotNull(second.parent)

        // Back pops one level, and with first still left it must not dismiss the sheet.
        sheet.onBackPressed()
        assertNotNull(first.parent)
        assertNull(second.parent)
        assertTrue(sheet.isShowing)

        sheet.addWrappable(wrap(second))
        // setWrappable is expected to replace the stack rather than push onto it, so one pop
        // removes third and dismisses the sheet.
        sheet.setWrappable(wrap(third))
        sheet.pop()
        assertNull(third.parent)
        assertFalse(sheet.isShowing)
    }

    @Test
    fun squareLayoutTakesItsWidthAsHeight() {
        val square = SquareRelativeLayout(context)
        // The width of 120 wins even over an exact height of 40.
        square.measure(MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY))
        assertEquals(120, square.measuredHeight)
    }

    @Test
    fun wrappedViewsCapTheirHeight() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.maxWrapHeight, "40px").build()
        val recycler = WrappedRecyclerView(context, attrs)
        val scroll = WrappedNestedScrollView(context, attrs)
        val caps = listOf<Pair<View, (Int) -> Unit>>(recycler to { cap -> recycler.maxWrapHeight = cap }, scroll to { cap -> scroll.maxWrapHeight = cap })
        for ((view, setCap) in caps) {
            // Content asking for 1000 outgrows every cap, so results show the cap or the spec.
            view.minimumHeight = 1000
            fun height(mode: Int, size: Int = 500): Int {
                view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, mode))
                return view.measuredHeight
            }
            // The 40px cap from the attribute set applies before any setter runs.
            assertEquals(40, height(MeasureSpec.UNSPECIFIED))
            setCap(300)
            assertEquals(300, height(MeasureSpec.AT_MOST, 800))
            assertEquals(300, height(MeasureSpec.UNSPECIFIED))
            assertEquals(300, height(MeasureSpec.EXACTLY))
            // A cap of 0 means no cap, so the exact 500 passes through.
            setCap(0)
            assertEquals(500, height(MeasureSpec.EXACTLY))
        }
    }
}
