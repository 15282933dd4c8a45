package twillodemo.ishaqhassan.myapplication

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * A grid whose tiles share the list's space: each row takes an equal part of the height (each
 * column of the width when horizontal), so the tiles fill the list instead of keeping their own size.
 */
class SpanningGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        spanLayoutSize(super.generateDefaultLayoutParams())

    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams =
        spanLayoutSize(super.generateLayoutParams(c, attrs))

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams =
        spanLayoutSize(super.generateLayoutParams(lp))

    override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
        val spanned = generateDefaultLayoutParams()
        return super.checkLayoutParams(lp) && spanned.width == lp.width && spanned.height == lp.height
    }

    private fun spanLayoutSize(lp: RecyclerView.LayoutParams): RecyclerView.LayoutParams {
        val lines = Math.max(1, (itemCount + spanCount - 1) / spanCount)
        if (orientation == RecyclerView.VERTICAL) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = (height - paddingTop - paddingBottom) / lines
        } else {
            lp.width = (width - paddingLeft - paddingRight) / lines
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        return lp
    }
}
