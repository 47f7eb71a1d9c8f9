/*
 * Reads a JSON document cached as template_url.txt in the app's external files directory and turns
 * its sections into Template lists or rage names wrapped in Flowables. Each getter rereads and
 * parses the file on every access, picks one section, and hands that section's memes array to the
 * converter matching its field layout. A missing section or text that is not valid JSON yields an
 * empty list instead of an error. Template entries that fail to parse are dropped one at a time.
 */
package seldavel.memecreator.data.local.template

import android.content.Context
import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.utils.FileUtils
import io.reactivex.Flowable
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ImgTemplateManager(ct: Context) {
    private var context: Context

    /**
     * convert list template json to list template object for generator scraper data
     */
    private fun getTemplateFromGenerator(listImage: JSONArray): Flowable<List<Template>> {
        // Generator entries carry only image_url and name, so imageID and box_count get the fixed
        // value 2; for example, {"image_url": "a.png", "name": "X"} becomes a Template with
        // imageID 2 and box_count 2.
        val list: MutableList<Template> = ArrayList()
        for (i in 0 until listImage.length()) {
            var object_: JSONObject?
            try {
                // A bad entry is skipped and the loop goes on, so the list can be shorter than the
                // array.
                object_ = listImage.getJSONObject(i)
                val template = Template()
                template.imageUrl = object_.getString("image_url")
                template.displayName = object_.getString("name")
                template.imageID = 2
                template.box_count = 2
                list.add(template)
            } catch (e: JSONException) {
            }
        }
        // The list is already complete here, and fromCallable only wraps it so that it is emitted
        // once when subscribed.
        return Flowable.fromCallable<List<Template>> { list }
    }

    /**
     * convert list template json to list template object for img flip scraper data
     */
    private fun getTemplateFromImgFlip(listImage: JSONArray): Flowable<List<Template>> {
        val list: MutableList<Template> = ArrayList()
        for (i in 0 until listImage.length()) {
            var object_: JSONObject?
            try {
                object_ = listImage.getJSONObject(i)
                val template = Template()
                template.imageUrl = object_.getString("url")
                template.displayName = object_.getString("name")
                // Unlike generator entries, these carry their own id, parsed from a string, and
                // their own box_count.
                template.imageID = object_.getString("id").toLong()
                template.box_count = object_.getInt("box_count")
                list.add(template)
            } catch (e: JSONException) {
            }
        }
        return Flowable.fromCallable<List<Template>> { list }
    }

    /**
     * get list popular template scraper & convert to list template object
     */
    val popularTemplate: Flowable<List<Template>>
        get() {
            val outputFile = File(
                context.getExternalFilesDir(null),
                "template_url.txt")
            val string = FileUtils.readTextFile(outputFile)
            try {
                val object_ = JSONObject(string)
                // Needs data_generator_popular.memes; a missing key throws JSONException and falls
                // through to the empty list below.
                val arrLink = object_.getJSONObject("data_generator_popular").getJSONArray("memes")
                return getTemplateFromGenerator(arrLink)
            } catch (e: JSONException) {
            }
            return Flowable.just(ArrayList())
        }

    /**
     * get list trending template scraper & convert to list template object
     */
    val trendingTemplate: Flowable<List<Template>>
        get() {
            val outputFile = File(
                context.getExternalFilesDir(null),
                "template_url.txt")
            val string = FileUtils.readTextFile(outputFile)
            try {
                val object_ = JSONObject(string)
                // Reads data_img_flip_trending.memes, whose entries use the imgflip layout with
                // url, id and box_count.
                val arrLink = object_.getJSONObject("data_img_flip_trending")
                    .getJSONArray("memes")
                return getTemplateFromImgFlip(arrLink)
            } catch (e: JSONException) {
                return Flowable.just(ArrayList())
            }
        }

    /**
     * get list rage names from the local template file
     */
    val rages: Flowable<List<String>>
        get() {
            val outputFile = File(
                context.getExternalFilesDir(null),
                "template_url.txt")
            val string = FileUtils.readTextFile(outputFile)
            try {
                val object_ = JSONObject(string)
                // Unlike the template arrays, one failing entry here abandons the whole list and
                // returns empty.
                val arrLink = object_.getJSONObject("data_rage").getJSONArray("rages")
                val list: MutableList<String> = ArrayList()
                for (i in 0 until arrLink.length()) {
                    list.add(arrLink.getString(i))
                }
                return Flowable.fromCallable<List<String>> { list }
            } catch (e: JSONException) {
                return Flowable.just(ArrayList())
            }
        }

    init {
        context = ct
    }
}
