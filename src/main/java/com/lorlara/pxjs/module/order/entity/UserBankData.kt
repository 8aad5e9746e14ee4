/*
 * Holds one user's bank record (id, protocol number, card number and user id) and carries it
 * between Android components as a Parcel or through Java serialization.
 */
package com.lorlara.pxjs.module.order.entity

import android.os.Parcel
import android.os.Parcelable

data class UserBankData(
    val id: String,
    val protocol_no: String,
    val buyer_card_number: String,
    val user_id: Int
) : Parcelable, java.io.Serializable {
    /**
     * Reads fields in the order writeToParcel writes them; toString() turns a null read into the
     * text "null" instead of failing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readInt()
    ) {
    }

    /**
     * Keep this order in step with the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(protocol_no)
        parcel.writeString(buyer_card_number)
        parcel.writeInt(user_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserBankData> {
        override fun createFromParcel(parcel: Parcel): UserBankData {
            return UserBankData(parcel)
        }

        override fun newArray(size: Int): Array<UserBankData?> {
            return arrayOfNulls(size)
        }
    }

}
