/*
 * Names the two operating systems the code can tell apart.
 */
package com.ralledor.core

enum class OsType {
    ANDROID, IOS
}
