/*
 * Sets up the app's shared services once the Application starts: local storage, a Retrofit API
 * client and a data manager built over both, each kept in a lateinit field. onCreate fixes the
 * order. Storage comes first because the API client's auth interceptor reads sharedPreference, and
 * the data manager comes last because it takes every other field. Any request made while a token
 * is saved carries that token in an Authorization header.
 */
package seldavel.memecreator.app

import android.app.Application
import seldavel.memecreator.config.ApiConfig
import seldavel.memecreator.data.AppDataManager
import seldavel.memecreator.data.DataManager
import seldavel.memecreator.data.local.db.AppDatabase
import seldavel.memecreator.data.local.sharedprefs.AppSharedPreference
import seldavel.memecreator.data.local.template.ImgTemplateManager
import seldavel.memecreator.data.remote.ApiService
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class App : Application() {

    companion object {
        var instance: App = App()
    }

    lateinit var apiService: ApiService
    lateinit var dataManager: DataManager

    lateinit var sharedPreference: AppSharedPreference
    lateinit var appDatabase: AppDatabase
    lateinit var imgTemplate: ImgTemplateManager

    override fun onCreate() {
        super.onCreate()
        // Must stay first: reading any lateinit field before it is set throws
        // UninitializedPropertyAccessException.
        initLocalDB()
        initApiService()
        initDataManager()
    }

    private fun initLocalDB() {
        sharedPreference = AppSharedPreference(this)
        // The !! turns a null database instance into a NullPointerException at startup.
        appDatabase = AppDatabase.getInstance(this)!!
        imgTemplate = ImgTemplateManager(this)
    }

    private fun initApiService() {

        // Log output is discarded
        val loggingInterceptor = HttpLoggingInterceptor { }

        // At BODY level the interceptor reads full request and response bodies even though nothing
        // is printed.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        // The token is read again on each request, so a token saved after startup applies to the
        // next call.
        val authenticationInterceptor = Interceptor { chain ->
            val original = chain.request()
            val request: Request

            val requestBuilder = original.newBuilder()

            val token = sharedPreference.getString("token", "")

            // With no stored token the request goes on unchanged, with no Authorization header.
            if (token == "" || token.isEmpty()) {
                chain.proceed(original)
            } else {
                // The stored token is sent as the whole header value, with no scheme prefix added.
                requestBuilder.addHeader("Authorization", token)
                val method = original.method
                requestBuilder.method(method, original.body)
                request = requestBuilder.build()
                chain.proceed(request)
            }
        }

        // Auth is added before logging, so the request the logger sees already has the
        // Authorization header.
        val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(authenticationInterceptor)
                .addInterceptor(loggingInterceptor)
                .build()

        // Turning off HTML escaping keeps characters such as <, > and & literal in request JSON.
        val gson = GsonBuilder()
                .disableHtmlEscaping()
                .create()

        val restAdapter = Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ApiConfig.BASE_URL)
                .build()

        apiService = restAdapter.create(ApiService::class.java)
    }

    private fun initDataManager(){
        dataManager = AppDataManager.createInstance(this, sharedPreference, apiService, appDatabase, imgTemplate)
    }
}
