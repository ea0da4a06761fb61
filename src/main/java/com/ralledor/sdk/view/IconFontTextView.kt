/*
 * A text view whose typeface is loaded from the iconfont.ttf asset in each instance's constructor,
 * so the asset must exist or construction fails.
 */
package com.ralledor.sdk.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class IconFontTextView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        typeface = Typeface.createFromAsset(context.assets, "iconfont.ttf")
    }
}
