/*
 * Gson shape of a generator response: a success flag that defaults to true, and a lateinit list of
 * templates.
 */
package seldavel.memecreator.data.remote.response.generator

import seldavel.memecreator.data.model.template.Template

import com.google.gson.annotations.SerializedName

class GeneTemplateResponse {

    @SerializedName("success")
    var success = true

    @SerializedName("result")
    lateinit var result: List<Template>
}
