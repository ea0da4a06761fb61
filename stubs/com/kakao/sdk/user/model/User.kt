// Stand-in for the Kakao SDK's user profile: User, Account and Profile.
package com.kakao.sdk.user.model

data class User(val id: Long?, val kakaoAccount: Account?)

data class Account(val profile: Profile?, val email: String?)

data class Profile(val nickname: String?)
