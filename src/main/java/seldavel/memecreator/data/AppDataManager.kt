/*
 * Singleton implementation of DataManager that routes favorites through the database's favorite
 * DAO, templates and rages through the template manager, and user settings through the
 * shared-preference wrapper under fixed keys. Trending and popular templates are copied into
 * in-memory lists as their streams emit, and search reads only those lists. createInstance must
 * run before any other member, because every dependency is a lateinit field.
 */
package seldavel.memecreator.data

import android.content.Context

import seldavel.memecreator.config.AppConfig
import seldavel.memecreator.data.local.db.AppDatabase
import seldavel.memecreator.data.local.db.FavoriteEntity
import seldavel.memecreator.data.local.sharedprefs.AppSharedPreference
import seldavel.memecreator.data.local.template.ImgTemplateManager
import seldavel.memecreator.data.model.meme.FileMeme
import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.data.remote.ApiService
import seldavel.memecreator.utils.FileUtils

import io.reactivex.Flowable
import io.reactivex.Maybe

/**
 * AppDataManager as a single point for data access
 */
object AppDataManager : DataManager {

    /**
     * Assigned only in createInstance; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context
    private lateinit var sharedPreference: AppSharedPreference
    private lateinit var apiService: ApiService
    private lateinit var appDatabase: AppDatabase
    private lateinit var imgTemplate: ImgTemplateManager


    /**
     * Filled only by the getTrendingTemplate and getPopularTemplate streams, so search finds
     * nothing until those streams have emitted.
     */
    private val trendingList = arrayListOf<Template>()
    private val popularList = arrayListOf<Template>()
    //お気に入りリストに追加


    override fun addTemplateToFavorite(image: Template) {
        val favoriteEntity = FavoriteEntity()
        // The template's imageID becomes the row id, so removeFromFavorite and isFavorite look up
        // by that same value.
        favoriteEntity.id = image.imageID
        favoriteEntity.imageUrl = image.imageUrl
        favoriteEntity.displayName = image.displayName
        favoriteEntity.box_count = image.box_count;
        appDatabase.favoriteDao.insertFavorite(favoriteEntity)
   }

    //汎用Map
    private fun getBaseMap(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["apiKey"] = AppConfig.GENE_API_KEY;
        return  map
    }

    //デモMap
    private fun getDemoMap(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["apiKey"] = "demo";
        return map
    }


    //お気に入りを取得
    override fun getListFavorite(): Maybe<List<Template>> {
        // Copies back the same four fields that addTemplateToFavorite stored; an empty table maps
        // to an empty list.
        return appDatabase.favoriteDao.listFavorite.map { favoriteList: List<FavoriteEntity> ->
            var templateList = arrayListOf<Template>()
            for (item in favoriteList) {
                val image = Template()
                image.imageID = item.id
                image.imageUrl = item.imageUrl
                image.displayName = item.displayName
                image.box_count = item.box_count
                templateList.add(image)
            }
            templateList
        }
    }

    //お気に入りを検索(idをもとに)
    override fun isFavorite(id: Long): Maybe<FavoriteEntity> {
        return appDatabase.favoriteDao.isFavorite(id)
    }

    //お気に入りから削除
    override fun removeFromFavorite(id: Long) {
        // Only the id is set, and it is the only field this code fills before passing the entity
        // to deleteFavorite.
        val entity = FavoriteEntity()
        entity.id = id
        appDatabase.favoriteDao.deleteFavorite(entity)
    }

    //トレンドのテンプレートを取得
    override fun getTrendingTemplate(): Flowable<List<Template>> {
        // Clearing happens when this method is called, not on subscription, and each emission is
        // appended, so several emissions from one stream accumulate in the list.
        trendingList.clear()
        return imgTemplate.trendingTemplate.doOnNext {
            trendingList.addAll(it)
        }
    }

    //人気のテンプレートを取得
    override fun getPopularTemplate(): Flowable<List<Template>> {
        popularList.clear()
        return imgTemplate.popularTemplate.doOnNext {
            popularList.addAll(it)
        }
    }

    //名前に検索語を含むものがなければ、検索語の2語目を含むものを返す
    private fun search(query: String): List<Template> {
        // Returns the trending list object itself, not a copy, and leaves out popular templates.
        if (query.isEmpty()) {
            return trendingList
        }
        val res = ArrayList<Template>()
        val res2 = ArrayList<Template>()
        for (it in trendingList) {
            // Hyphens in the name count as spaces and case is ignored, so "Distracted-Boyfriend"
            // matches the query "distracted boyfriend".
            if (it.displayName.replace('-', ' ', true).contains(query, true)) {
                res.add(it)
            } else if (query.split(' ').size > 1 && it.displayName.contains(query.split(' ')[1], true)) {
                res2.add(it)
            }
        }

        // A template held in both lists is added twice.
        for (it in popularList) {
            if (it.displayName.replace('-', ' ', true).contains(query, true)) {
                res.add(it)
            } else if (query.split(' ').size > 1 && it.displayName.contains(query.split(' ')[1], true)) {
                res2.add(it)
            }
        }

        // Second-word matches are returned only when no name contains the whole query.
        return if (res.size > 0) res else res2
    }

    override fun searchTemplate(query: String): Flowable<List<Template>> {
        // search runs on subscription, so it sees the cached lists as they are at that moment.
        return Flowable.fromCallable {
            search(query)
        }
    }

    override fun getListRage(): Flowable<List<String>> {
        return imgTemplate.rages
    }


    override fun getListMemeInFolder(): Flowable<List<FileMeme>> {
        // The folder is read immediately when this method is called; the Flowable only emits the
        // list already built.
        val listFolder = FileUtils.getMemeInFolder(appContext, AppConfig.FOLDER_NAME)
        val listFileMeme = arrayListOf<FileMeme>()
        for (path in listFolder) {
            listFileMeme.add(FileMeme(path))
        }
        return Flowable.fromCallable {
            listFileMeme
        }
    }


    override fun getName(): String {
        // Falls back to "Memesmith" when no name is stored.
        return sharedPreference.getString("user_name", "Memesmith")
    }

    override fun setName(name: String) {
        return sharedPreference.setString("user_name", name)
    }

    /**
     * These properties have no backing field, so every get and set goes straight to shared
     * preferences.
     */
    override var codeVersion: Int
        get() = sharedPreference.getInt("code_version", 0)
        set(value) = sharedPreference.setInt("code_version", value)

    override var isReviewed: Boolean
        get() = sharedPreference.getBool("reviewed", false)
        set(value) = sharedPreference.setBool("reviewed", value)


    override var numberOpenApp: Int
        get() = sharedPreference.getInt("number_open_app", 0)
        set(value) = sharedPreference.setInt("number_open_app", value)

    override var numberOpenDetail: Int
        get() = sharedPreference.getInt("number_open_detail", 0)
        set(value) = sharedPreference.setInt("number_open_detail", value)

    override var previousUpdateState: String
        get() = sharedPreference.getString("previous_update_state", "")
        set(value) = sharedPreference.setString("previous_update_state", value)



    /**
     * Returns this same object so the caller can use the result as a DataManager; calling it again
     * replaces every dependency.
     */
    fun createInstance(
        context: Context,
        sharedPrefer: AppSharedPreference,
        restApi: ApiService,
        db: AppDatabase,
        template: ImgTemplateManager
    ): AppDataManager {
        appContext = context
        sharedPreference = sharedPrefer
        apiService = restApi
        appDatabase = db
        imgTemplate = template
        return this
    }

}
