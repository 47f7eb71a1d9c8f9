/*
 * Retrofit interface for two generator listing endpoints; each sends the given map as query
 * parameters and emits the parsed GeneTemplateResponse through a Flowable.
 */
package seldavel.memecreator.data.remote

import seldavel.memecreator.data.remote.response.generator.GeneTemplateResponse

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.QueryMap

interface ApiService {

    @GET("/Generators_Select_ByPopular")
    fun getPopularTemplate(@QueryMap parameter: @JvmSuppressWildcards Map<String, Any>): Flowable<GeneTemplateResponse>

    @GET("/Generators_Select_ByTrending")
    fun getTrendingTemplate(@QueryMap parameter: @JvmSuppressWildcards Map<String, Any>): Flowable<GeneTemplateResponse>
}
