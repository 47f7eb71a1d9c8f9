/*
 * Describes one meme template that Gson can fill from JSON and that can be passed between Android
 * components as a Parcelable. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them: a Long, two Strings, then an Int.
 */
package seldavel.memecreator.data.model.template

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Template() : Parcelable {
    @SerializedName("imageID")
    var imageID: Long = 1
    @SerializedName("displayName")
    var displayName = "hello"
    @SerializedName("imageUrl")
    var imageUrl = "https://memegenerator.net/img/images/72813385.jpg"
    @SerializedName("box_count")
    var box_count = 2

    constructor(parcel: Parcel) : this() {
        imageID = parcel.readLong()
        // readString()!! throws if a null string was written; displayName and imageUrl are
        // non-null Kotlin Strings, so the values written are never null.
        displayName = parcel.readString()!!
        imageUrl = parcel.readString()!!
        box_count = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(imageID)
        parcel.writeString(displayName)
        parcel.writeString(imageUrl)
        parcel.writeInt(box_count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Template> {
        override fun createFromParcel(parcel: Parcel): Template {
            return Template(parcel)
        }

        override fun newArray(size: Int): Array<Template?> {
            return arrayOfNulls(size)
        }
    }
    
}
