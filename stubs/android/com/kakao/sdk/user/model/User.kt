// Stand-in for the Kakao SDK's user model (User, Account, Profile): the fields the app reads.
package com.kakao.sdk.user.model

class User(val id: Long?, val kakaoAccount: Account?)

class Account(val profile: Profile?, val email: String?)

class Profile(val nickname: String?)
