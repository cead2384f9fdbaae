/*
 * Gives a RecyclerView the same height cap. It wraps its items up to maxWrapHeight pixels, read
 * from the WrappedRecyclerView styled attributes or set later. onMeasure narrows the height spec
 * to that cap before RecyclerView measures.
 */
package tech.lanrolix.shadow.android.view.widgets

import android.content.Context
import android.content.res.TypedArray
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import tech.lanrolix.shadow.R

class WrappedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyle: Int = 0)
  : RecyclerView(context, attrs, defStyle) {
  var maxWrapHeight: Int = 0
    set(value) {
      if(field != value) {
        field = value
        requestLayout()
      }
    }

  init {
    val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable
        .WrappedRecyclerView, defStyle, 0)
    try {
      readAttributes(typedArray)
    } finally {
      typedArray.recycle()
    }
  }

  private fun readAttributes(typedArray: TypedArray) {
    // Defaults to 0 when the attribute is absent, which turns the cap off.
    maxWrapHeight = typedArray.getDimensionPixelSize(R.styleable.WrappedRecyclerView_maxWrapHeight,
        0)
  }

  override fun onMeasure(widthSpec: Int, heightSpec: Int) {
    var heightSpec = heightSpec

    if(maxWrapHeight > 0) {
      val hMode = MeasureSpec.getMode(heightSpec)
      val hSize = MeasureSpec.getSize(heightSpec)
      // With a cap of 300, AT_MOST 800 becomes AT_MOST 300, UNSPECIFIED becomes AT_MOST 300, and
      // EXACTLY 200 stays EXACTLY 200.
      heightSpec = when(hMode) {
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
          // Reached only if the spec carries a mode other than the three handled above.
          throw IllegalStateException("Invalid MeasureSpec")
        }
      }
    }

    super.onMeasure(widthSpec, heightSpec)
  }

}
