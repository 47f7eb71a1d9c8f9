/*
 * Gson fills the lateinit memes list from a JSON "memes" array.
 */
package seldavel.memecreator.data.model.template

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DataTemplate : Serializable {
    @SerializedName("memes")
    lateinit var memes: List<Template>
}
