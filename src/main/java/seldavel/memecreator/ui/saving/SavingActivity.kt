/*
 * Shows a saved meme image whose path arrives in the launching intent, and offers sharing,
 * deletion and a native ad. onCreate inflates the layout, styles the toolbar, reads the path,
 * loads the image with Glide and connects each share row to shareMeme. shareMeme builds an
 * ACTION_SEND intent aimed at one package, or at any app. The path in filePath is the shared
 * state: the click handlers, the file-name label and the delete menu action all read it, so
 * onCreate must set it before any of them can fire. Ads are initialized before the native ad
 * request at the end of onCreate.
 */
package seldavel.memecreator.ui.saving

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import seldavel.memecreator.R
import seldavel.memecreator.ui.base.BaseActivity
import seldavel.memecreator.ui.base.BaseViewModel
import seldavel.memecreator.utils.FileUtils
import seldavel.nativetemplate.NativeTemplateView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAdOptions
import java.io.File

class SavingActivity : BaseActivity() {

    private lateinit var viewModel : BaseViewModel
    /**
     * Absolute path of the image on disk. It is assigned once in onCreate and read by sharing, the
     * file-name label and deletion.
     */
    private lateinit var filePath: String
    /**
     * When true, the screen root and the image container are painted with the grey background.
     */
    private var expand = false
    private fun initView() {
        window.setBackgroundDrawableResource(R.drawable.background_normal)

        // Status bar coloring needs API 21, and the draws-system-bar-backgrounds flag must be set
        // for statusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorBGDefault)
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The action bar exists only after setSupportActionBar above, so the !! relies on that
        // order.
        supportActionBar!!.title = "SHARE"
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(ContextCompat.getColor(this, R.color.color_white))
        findViewById<Toolbar>(R.id.toolbar).setSubtitleTextColor(ContextCompat.getColor(this, R.color.color_white))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        loadAdvBanner()
    }

    /**
     * Removes the file, confirms with a toast and closes the screen, so the deleted image is not
     * left on display.
     */
    private fun deleteMeme() {
        FileUtils.deleteFile(this, filePath)
        Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * Keeps only the last path segment and puts a fixed folder label in front. For example,
     * /storage/emulated/0/Pictures/meme1.png becomes 0/Easy Meme/meme1.png, and a path with no
     * slash is kept whole as the name.
     */
    private fun getPresentedName(fullPath: String): String {
        var name = fullPath.substringAfterLast('/')
        name = "0/Easy Meme/$name"
        return name
    }

    private fun loadAdvBanner() {
    }

    private fun loadNativeAdv() {
        val builder= AdLoader.Builder(this, getString(R.string.ads_saving_native))
        // Called once for each loaded ad. Each call replaces the ad in the same template view, so
        // the last ad to arrive is the one shown.
        builder.forNativeAd {
            val myTemplate = findViewById<NativeTemplateView>(R.id.my_template)
            myTemplate.setNativeAd(it)
        }

        val adOptions = NativeAdOptions.Builder().build()
        builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
            }
        }).withNativeAdOptions(adOptions)

        val adLoader : AdLoader = builder.build()
        // Asks for up to three native ads in one request.
        adLoader.loadAds(AdRequest.Builder().build(), 3)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, which looks up the toolbar by id.
        setContentView(R.layout.activity_saving)

        MobileAds.initialize(this)
        initView()

        viewModel = obtainViewModel(BaseViewModel::class.java)
        // The launching intent must carry a file_path string. If it is missing, the !! throws and
        // the screen fails to open.
        filePath = intent.getStringExtra("file_path")!!
        expand = intent.getBooleanExtra("expand_mode", false)
        expand = true

        if (expand) {
            findViewById<RelativeLayout>(R.id.saving_layout).setBackgroundColor(resources.getColor(R.color.bg_grey))
            findViewById<RelativeLayout>(R.id.imv).setBackgroundColor(resources.getColor(R.color.bg_grey))
        }

        // Glide decodes the file off the main thread and hands the bitmap back through this
        // target, so the image appears after onCreate returns.
        Glide.with(this).asBitmap().load(filePath).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, transition: Transition<in Bitmap>?) {
                findViewById<ImageView>(R.id.saved_image).setImageBitmap(resource)
            }
        })

        findViewById<TextView>(R.id.tv_file_name).text = getPresentedName(filePath)
        // Each row passes a fixed package name so the send intent goes straight to that app. If
        // the app is not installed, shareMeme reports it with a toast.
        findViewById<LinearLayout>(R.id.share_fb).setOnClickListener {
            shareMeme("com.facebook.katana", filePath)
        }

        findViewById<LinearLayout>(R.id.share_messenger).setOnClickListener {
            shareMeme("com.facebook.orca", filePath)
        }

        findViewById<LinearLayout>(R.id.share_twitter).setOnClickListener {
            shareMeme("com.twitter.android", filePath)
        }

        findViewById<LinearLayout>(R.id.share_whatsapp).setOnClickListener {
            shareMeme("com.whatsapp", filePath)
        }

        findViewById<LinearLayout>(R.id.share_viber).setOnClickListener {
            shareMeme("com.viber.voip", filePath)
        }

        findViewById<LinearLayout>(R.id.share_reddit).setOnClickListener {
            shareMeme("com.reddit.frontpage", filePath)
        }

        findViewById<LinearLayout>(R.id.share_instagram).setOnClickListener {
            shareMeme("com.instagram.android", filePath)
        }

        findViewById<LinearLayout>(R.id.normal_share).setOnClickListener {
            // An empty package name leaves the intent unrestricted, so the system decides which
            // app handles it.
            shareMeme("", filePath)
        }

        loadNativeAdv()
    }

    private fun shareMeme(packageName: String, fullPath: String) {
        try {
            val file = File(fullPath)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val fileURI = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this, "seldavel.memecreator" , file)
            } else {
                Uri.fromFile(file)
            }
            Log.i("devtag", "image uri " + fileURI)
            // An empty package name lets the user pick any app
            if (packageName != "") shareIntent.setPackage(packageName)
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI)
            shareIntent.type = "image/*"
            this.startActivity(shareIntent)
        } catch (e: ActivityNotFoundException) {
            Log.i("devtag", "ActivityNotFoundException")
            Toast.makeText(this, "App not found", Toast.LENGTH_SHORT).show()
        } catch (e: Throwable) {
            Log.i("devtag", e.message!!)
            Toast.makeText(this, "App not found", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_saving, menu)
        // Returning true makes the inflated delete item visible.
        return true
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Deletion finishes the activity, and the item is still passed to the superclass
            // afterwards.
            R.id.action_delete -> {
                deleteMeme()
            }
        }

        return super.onOptionsItemSelected(item)
    }

}
