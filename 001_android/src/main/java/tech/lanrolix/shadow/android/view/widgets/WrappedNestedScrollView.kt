/*
 * Caps how tall a NestedScrollView grows. It sizes to its content up to maxWrapHeight pixels and
 * scrolls past that. The cap comes from a styled XML attribute when the view is built, or from the
 * property later. onMeasure folds it into the height spec before the parent measures.
 */
package tech.lanrolix.shadow.android.view.widgets

import android.content.Context
import android.content.res.TypedArray
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import tech.lanrolix.shadow.R

class WrappedNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : NestedScrollView(context, attrs, defStyleAttr) {
  /**
   * A value of zero or less leaves measuring untouched, and only a changed value requests a new
   * layout.
   */
  var maxWrapHeight: Int = 0
    set(value) {
      if(value != field) {
        field = value
        requestLayout()
      }
    }

  init {
    val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.WrapNestedScrollView,
        defStyleAttr, 0)
    try {
      readAttributes(typedArray)
    } finally {
      // Runs in finally so the array is released even if reading the attribute fails.
      typedArray.recycle()
    }
  }

  private fun readAttributes(typedArray: TypedArray) {
    maxWrapHeight = typedArray.getDimensionPixelSize(R.styleable.WrapNestedScrollView_maxWrapHeight,
        0)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var heightMeasureSpec = heightMeasureSpec

    if (maxWrapHeight > 0) {
      val hSize: Int = MeasureSpec.getSize(heightMeasureSpec)
      val hMode = MeasureSpec.getMode(heightMeasureSpec)

      // An unbounded parent spec gets the cap as an upper bound, while bounded specs keep their
      // mode and take the smaller size.
      heightMeasureSpec = when(hMode) {
        MeasureSpec.AT_MOST -> {
          MeasureSpec.makeMeasureSpec(Math.min(hSize, maxWrapHeight), MeasureSpec.AT_MOST)
        }
        MeasureSpec.UNSPECIFIED -> {
          MeasureSpec.makeMeasureSpec(maxWrapHeight, MeasureSpec.AT_MOST)
        }
        MeasureSpec.EXACTLY -> {
          MeasureSpec.makeMeasureSpec(Math.min(hSize, maxWrapHeight), MeasureSpec.EXACTLY)
        }
        else -> {
          throw IllegalStateException("Invalid MeasureSpec")
        }
      }
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

  }
}
