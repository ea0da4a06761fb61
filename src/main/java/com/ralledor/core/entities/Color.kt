/*
 * Holds a theme palette as color strings: six fixed at construction, plus seven open mutable ones
 * that start empty so subclasses or callers can set them.
 */
package com.ralledor.core.entities

open class Color(val littleTitleColor: String, val highlightLittleTitleColor: String, val descriptionTitleColor: String, val textFieldBorderColor: String, val focusTextFieldBorderColor: String, val splitLineBackgroundColor: String) {
  open var backgroundColor: String = ""
  open var contentBackgroundColor: String = ""
  open var highlightBackgroundColor: String = ""
  open var textButtonTitleColor: String = ""
  open var titleColor: String = ""
  open var buttonBackgroundColor: String = ""
  open var buttonHighlightBackgroundColor: String = ""

  /**
   * Callable only within Color's scope; null or empty maps to null, while whitespace-only text is
   * returned unchanged.
   */
  fun String?.trimBlank(): String? = if (this.isNullOrEmpty()) null else this
}
