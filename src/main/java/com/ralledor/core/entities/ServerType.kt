/*
 * Names the server platform target and parses strings into it, giving UNSET for empty or
 * unrecognised input.
 */
package com.ralledor.core.entities

enum class ServerType(val platform: String){
    ALL("all"),
    IOS("ios"),
    ANDROID("android"),
    UNSET(""); // not set

    companion object{
        fun getEnumByValue(platform: String): ServerType {
            if(platform.isEmpty()){
                return UNSET
            }
            return entries.find { it.platform == platform.lowercase() } ?: UNSET
        }
    }
}
