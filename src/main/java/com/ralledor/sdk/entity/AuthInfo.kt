/*
 * Holds the outcome of a platform login (platform, status code, message, and account id, name and
 * token) and makes it Parcelable so it can travel between Android components. Writing and reading
 * use one fixed field order, with the platform stored as its enum name.
 */
package com.ralledor.sdk.entity

import android.os.Parcel
import android.os.Parcelable
import com.ralledor.core.entities.RevealedPlatform

data class AuthInfo(
    /**
     * 登录类型
     */
    var platform: RevealedPlatform,
    /**
     * 行为状态
     */
    var type: Int,
    /**
     * 详细信息
     */
    var message: String,

    var id: String? = "",

    var name: String = "",

    var token: String = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match createFromParcel exactly; id is the only field that may be
     * written as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.platform.name)
        dest.writeInt(this.type)
        dest.writeString(this.message)
        dest.writeString(this.id)
        dest.writeString(this.name)
        dest.writeString(this.token)
    }

    class Creator : Parcelable.Creator<AuthInfo> {

        override fun createFromParcel(parcel: Parcel): AuthInfo =
            AuthInfo(
                RevealedPlatform.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<AuthInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuthInfo> = Creator()
    }
}
