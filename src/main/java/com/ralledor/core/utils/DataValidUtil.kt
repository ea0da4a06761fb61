package com.ralledor.core.utils

import kotlin.text.Regex

object DataValidUtil {
    /**
     * Check if input string is a valid email format
     * ^ : Start with
     * [a-zA-Z0-9\\+\\.\\_\\%\\-]: Allow upper and lowercase characters, numbers and characters like +-_%
     * (?!.*[\\._-]$): Can't end with .-_
     * (?!.*\\.{2}): Can't contain 2 . characters in a row
     * \\@: Split email address into left and right part
     * [a-zA-Z0-9][a-zA-Z0-9\\-]{0,63}: Allow upper and lowercase characters and numbers followed by A-za-z0-9- with 0 to 63 characters
     * (?<!-): Make sure the end character is not -
     * (\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,63}(?<!-))+: Make sure there is a . separated domain after @ symbol
     * $: End with
     * @param email String
     * @return Boolean
     */
    fun checkEmailValid(email: String) : Boolean {
        val emailValidator = Regex("^[a-zA-Z0-9\\+\\.\\_\\%\\-]+(?!.*[\\._-]$)(?!.*\\.{2})\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,63}(?<!-)(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,63}(?<!-))+$")
        return emailValidator.matches(email)
    }

    /**
     * Check if input string is a valid number format (only numbers from 0 to 9)
     *
     * @param number String
     * @return Boolean
     */
    fun checkNumberValid(number: String) : Boolean {
        // An empty string, signs and decimal points all fail, so "-1" and "1.5" are rejected.
        val numberValidator = Regex("^[0-9]+\$")
        return numberValidator.matches(number)
    }
}
