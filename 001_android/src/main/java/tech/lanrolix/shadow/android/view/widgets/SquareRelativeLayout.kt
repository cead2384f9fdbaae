package tech.lanrolix.shadow.android.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * Height follows the width constraint; the height spec the parent passes is always ignored.
 */
class SquareRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                     defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

  // The width spec is used for both dimensions so the layout stays square.
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, widthMeasureSpec)
  }

}
