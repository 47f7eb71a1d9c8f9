/*
 * Declares the data operations the app relies on: the user name and stored counters and flags,
 * favorite templates, trending and popular templates with search, the rage list, and saved meme
 * files, with asynchronous results returned as RxJava streams. AppDataManager implements it.
 */
package seldavel.memecreator.data

import seldavel.memecreator.data.local.db.FavoriteEntity
import seldavel.memecreator.data.model.meme.FileMeme
import seldavel.memecreator.data.model.template.Template

import io.reactivex.Flowable
import io.reactivex.Maybe

/**
 * Data Manager Interface
 */
interface DataManager {
    fun getName(): String
    fun setName(name: String)

    fun getListMemeInFolder(): Flowable<List<FileMeme>>

    //トレンドのテンプレートを取得
    fun getTrendingTemplate(): Flowable<List<Template>>

    /**
     * In AppDataManager, results come only from templates the trending and popular streams have
     * already emitted.
     */
    fun searchTemplate(query : String): Flowable<List<Template>>
    fun getListFavorite(): Maybe<List<Template>>

    fun getListRage(): Flowable<List<String>>

    fun addTemplateToFavorite(image: Template)
    var codeVersion : Int
    fun removeFromFavorite(id: Long)
    fun isFavorite(id: Long) : Maybe<FavoriteEntity>

    fun getPopularTemplate(): Flowable<List<Template>>

    var isReviewed : Boolean

    var numberOpenApp: Int
    var numberOpenDetail: Int

    var previousUpdateState : String
}
