/*
 * Wraps text in a SpannableString that carries an underline.
 */
package com.ralledor.sdk.utils

import android.text.SpannableString
import android.text.style.UnderlineSpan

class TextUtil {
  companion object{
    fun addUnderLine(text:String):SpannableString{
      val content = SpannableString(text)
      // The span covers indices 0 to text.length, so the whole string is underlined, with flags 0.
      content.setSpan(UnderlineSpan(), 0, text.length, 0)
      return content
    }
  }
}
