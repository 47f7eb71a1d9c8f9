/*
 * Hosts the meme creator's main screen: a navigation drawer that switches a template list, a
 * saved-memes list and a template search in one container, tracked by currentFragment (0
 * templates, 1 my memes, 2 search). Drawer taps, back presses and EventBus events (OpenMyMeme,
 * OpenTemplate, OpenSearch) all run through onNavigationItemSelected, showSearchFragment or
 * onBackPressed. On creation it also decides whether to download the template list directly or
 * only after a remote-config check, and loads a banner ad. Back presses on the template screen may
 * open a review dialog or need a second press before the app exits.
 */
package seldavel.memecreator.ui.main

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import seldavel.memecreator.R
import seldavel.memecreator.config.AppConfig
import seldavel.memecreator.data.model.event.OpenMyMeme
import seldavel.memecreator.data.model.event.OpenSearch
import seldavel.memecreator.data.model.event.OpenTemplate
import seldavel.memecreator.data.service.DownloadService
import seldavel.memecreator.ui.base.BaseActivity
import seldavel.memecreator.ui.base.BaseFragment
import seldavel.memecreator.ui.files.FileFragment
import seldavel.memecreator.ui.setting.AboutActivity
import seldavel.memecreator.ui.template.TemplateFragment
import seldavel.memecreator.ui.templatesearch.TemplateSearchFragment
import seldavel.memecreator.utils.FileUtils

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var viewModel: MainViewModel
    private lateinit var remoteConfig: FirebaseRemoteConfig
    private lateinit var templateFragment: TemplateFragment
    private lateinit var fileFragment: FileFragment
    private lateinit var searchFragment: TemplateSearchFragment

    /**
     * Screen currently shown: 0 templates, 1 my memes, 2 search; onBackPressed branches on this
     * value.
     */
    private var currentFragment: Int = 0
    /**
     * Counts back presses on the template screen that did not open the review dialog; the exit
     * goes ahead once this reaches 2.
     */
    private var numberBack = 0

    private fun checkFolder() {
        FileUtils.createInternalFolder(this, AppConfig.FOLDER_NAME)
    }

    /**
     * Sets in-app defaults and a 30-second minimum fetch interval, then fetches and activates.
     * checkUpdateCommand runs whether or not the fetch succeeded, so after a failure it reads the
     * previously activated or default values.
     */
    private fun checkRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        //configure
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(30)
                .build()
        remoteConfig.setDefaultsAsync(R.xml.remote_config_default)
        remoteConfig.setConfigSettingsAsync(configSettings)

        // Passing the activity ties the listener to its lifecycle, so the callback is not kept
        // once the activity stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this) {
            if (it.isSuccessful) {
                Log.d("windy.f", "isSuccessful")
            } else {
                Log.d("windy.f", "failed")
            }
            checkUpdateCommand()
        }
    }

    /**
     * Downloads on every "yes". For any other value it downloads once, and only if the stored
     * state is "yes", then stores "no". Example: the values yes, no, no download on the first and
     * second checks but not the third. The match is case-sensitive, so "Yes" counts as not yes.
     */
    private fun checkUpdateCommand() {
        val command = remoteConfig.getString(AppConfig.REMOTE_FORCE_UPDATE_TEMPLATE)
        if (command.equals("yes", ignoreCase = false)) {
            Log.d("windy.f", "start download $command")
            downloadTemplateLink()
            viewModel.previousUpdateState = "yes"
        } else {
            Log.d("windy.f", "update $command")
            if (viewModel.previousUpdateState.equals("yes", ignoreCase = false)) {
                downloadTemplateLink()
                viewModel.previousUpdateState = "no"
            }
        }
    }

    /**
     * Runs in onCreate before numberOpenApp is incremented, so it sees the previous count. It
     * downloads directly when that count is a multiple of 10, when template_url.txt is missing
     * from the external files dir, or when the installed versionCode exceeds the stored one
     * (stored 4, installed 5 gives a download). Otherwise the choice is left to remote config.
     */
    private fun checkUpdateTemplateList() {
        val numberOpenApp = viewModel.numberOpenApp
        val isExistFile = File(getExternalFilesDir(null), "template_url.txt").exists()
        val pinfo = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
        val versionCode = pinfo.versionCode
        var isUpdateNewVersion = false
        if (versionCode > viewModel.codeVersion) {
            isUpdateNewVersion = true
        }
        // The stored version is overwritten on every call, so a version bump triggers at most one
        // forced download.
        viewModel.codeVersion = versionCode

        if (numberOpenApp % 10 == 0 || !isExistFile || isUpdateNewVersion) {
            downloadTemplateLink()
        } else {
            checkRemoteConfig()
        }
    }

    /**
     * Fetches the template list from AppConfig.TEMPLATE_URL and refreshes the template fragment
     * when done. templateFragment must already be initialized, which onCreate ensures before this
     * can run.
     */
    private fun downloadTemplateLink(): Boolean {
        Log.d("windy.f", "start download")
        val downloadService = DownloadService(this)
        downloadService.downloadListener = object : DownloadService.DownloadListener{
            override fun onDownloadFinish() {
                templateFragment.refreshTemplate()
            }
        }

        downloadService.execute(AppConfig.TEMPLATE_URL)
        return true
    }

    /**
     * Tries the Play Store app scheme first. If no app can handle it, startActivity throws
     * ActivityNotFoundException and the web URL for the same package is opened instead.
     */
    private fun goToStore() {
        val uri = Uri.parse("market://details?id=" + this.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the store page out of the back stack. NEW_DOCUMENT with MULTIPLE_TASK
        // opens it in its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.packageName)))
        }

    }

    /**
     * A null name is ignored. Otherwise the name is saved through the view model and shown at once
     * in the drawer header's tv_name.
     */
    private fun rename(newName: String?) {
        if (newName != null) {
            viewModel.rename(newName)
            val tvName =  findViewById<TextView>(R.id.tv_name)
            tvName.text = newName
        }
    }

    /**
     * Needs templateFragment and fileFragment to be constructed first, since it hands both the
     * drawer. The search fragment gets none.
     */
    private fun setUpNavigation() {
        val drawer =  findViewById<DrawerLayout>(R.id.drawer_layout)

        templateFragment.setDrawer(drawer)
        fileFragment.setDrawer(drawer)

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        val headerView = navigationView.getHeaderView(0)
        // The header shows the stored name; the edit icon opens the rename dialog seeded with that
        // name.
        headerView.findViewById<TextView>(R.id.tv_name).text = viewModel.getName()
        val imvChangeName =  headerView.findViewById<ImageView>(R.id.imv_edit_name)
        imvChangeName.setOnClickListener { showRenameDialog(viewModel.getName()) }
    }

    /**
     * The old name is shown only as a hint, so the field starts empty. Cancel does nothing. with
     * returns create()'s dialog, which is then shown.
     */
    private fun showRenameDialog(oldName: String) {
        with(AlertDialog.Builder(this)) {
            val inflater = layoutInflater
            val dialogView = inflater.inflate(R.layout.rename_dialog, null)
            setView(dialogView)

            val editText = dialogView.findViewById<EditText>(R.id.et_new_name)
            editText.hint = oldName

            setTitle("Meme")
            setPositiveButton(resources.getString(R.string.string_done)
            ) { _: DialogInterface, _: Int ->
                val newName = editText.text.toString()
                // Only an exactly empty string falls back to the old name; whitespace-only input
                // is saved as typed.
                if (newName != "") {
                    rename(editText.text.toString())
                } else {
                    rename(oldName)
                }
            }
            setNegativeButton(resources.getString(R.string.string_cancel)) { _: DialogInterface, _: Int ->
            }
            create()
        }.show()
    }

    /**
     * Shown from onBackPressed on the template screen. The stars change only their images; the
     * chosen rating is never read.
     */
    @SuppressLint("InflateParams")
    private fun showReviewDialog() {
        val factory = LayoutInflater.from(this)
        val dialogView = factory.inflate(R.layout.review_dialog, null)
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setView(dialogView)

        val star1 =  dialogView.findViewById<ImageView>(R.id.star_1)
        val star2 = dialogView.findViewById<ImageView>(R.id.star_2)
        val star3 = dialogView.findViewById<ImageView>(R.id.star_3)
        val star4 = dialogView.findViewById<ImageView>(R.id.star_4)
        val star5 = dialogView.findViewById<ImageView>(R.id.star_5)

        // Tapping star N fills stars 1 to N and empties the rest; for example, star 3 fills stars
        // 1–3 and empties 4 and 5.
        star1.setOnClickListener{
            star1.setImageResource(R.drawable.ic_star_full_48dp)
            star2.setImageResource(R.drawable.ic_star_empty_48dp)
            star3.setImageResource(R.drawable.ic_star_empty_48dp)
            star4.setImageResource(R.drawable.ic_star_empty_48dp)
            star5.setImageResource(R.drawable.ic_star_empty_48dp)
        }
        star2.setOnClickListener {
            star1.setImageResource(R.drawable.ic_star_full_48dp)
            star2.setImageResource(R.drawable.ic_star_full_48dp)
            star3.setImageResource(R.drawable.ic_star_empty_48dp)
            star4.setImageResource(R.drawable.ic_star_empty_48dp)
            star5.setImageResource(R.drawable.ic_star_empty_48dp)
        }
        star3.setOnClickListener {
            star1.setImageResource(R.drawable.ic_star_full_48dp)
            star2.setImageResource(R.drawable.ic_star_full_48dp)
            star3.setImageResource(R.drawable.ic_star_full_48dp)
            star4.setImageResource(R.drawable.ic_star_empty_48dp)
            star5.setImageResource(R.drawable.ic_star_empty_48dp)
        }
        star4.setOnClickListener {
            star1.setImageResource(R.drawable.ic_star_full_48dp)
            star2.setImageResource(R.drawable.ic_star_full_48dp)
            star3.setImageResource(R.drawable.ic_star_full_48dp)
            star4.setImageResource(R.drawable.ic_star_full_48dp)
            star5.setImageResource(R.drawable.ic_star_empty_48dp)
        }
        star5.setOnClickListener {
            star1.setImageResource(R.drawable.ic_star_full_48dp)
            star2.setImageResource(R.drawable.ic_star_full_48dp)
            star3.setImageResource(R.drawable.ic_star_full_48dp)
            star4.setImageResource(R.drawable.ic_star_full_48dp)
            star5.setImageResource(R.drawable.ic_star_full_48dp)
        }

        val btnLater = dialogView.findViewById<TextView>(R.id.btn_later)
        val btnRateNow = dialogView.findViewById<TextView>(R.id.btn_rate_now)
        // Later finishes the activity, completing the exit that the back press started.
        btnLater.setOnClickListener { finish() }
        btnRateNow.setOnClickListener {
            // Marked as reviewed before leaving, so onBackPressed stops showing the dialog on the
            // count % 3 rule. The count % 15 rule still applies.
            viewModel.isReviewed = true
            goToStore()
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Removes the file fragment but only hides the template fragment, so the template list keeps
     * its state. The search fragment goes on the back stack, so popping it in super.onBackPressed
     * reverses this transaction.
     */
    private fun showSearchFragment() {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        if (fileFragment.isAdded) {
            transaction.remove(fileFragment)
        }
        if (templateFragment.isAdded) {
            transaction.hide(templateFragment)
        }
        currentFragment = 2
        transaction.add(R.id.fragment_container, searchFragment).addToBackStack(null)
        transaction.commit()
    }

    /**
     * Template screen: the review dialog opens when not yet reviewed and count % 3 == 1 (count 4),
     * or when count % 15 == 0 even if reviewed (count 30). Otherwise the first press shows a toast
     * and a later one exits. My memes: back returns to templates instead of leaving. Search: state
     * resets to 0 and the default back pops the search transaction.
     */
    override fun onBackPressed() {
        val numberOpenApp = viewModel.numberOpenApp
        if (currentFragment == 0) {
            if ((!viewModel.isReviewed && numberOpenApp % 3 == 1) || numberOpenApp % 15 == 0) {
                showReviewDialog()
                return
            } else {
                numberBack += 1
                if (numberBack < 2) {
                    Toast.makeText(this, "Press Back again to exit app !", Toast.LENGTH_SHORT).show()
                    return
                }
            }
        } else if (currentFragment == 1) {
            val navigationView = findViewById<NavigationView>(R.id.nav_view)
            val menuItem = navigationView.menu.findItem(R.id.nav_template)
            onNavigationItemSelected(menuItem)
            // Assumes the template entry is the first menu item.
            navigationView.menu.getItem(0).isChecked = true
            return
        }
        currentFragment = 0
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // No fragments are restored from a saved state: onCreate adds new ones below, which would
        // stand beside the restored ones.
        super.onCreate(null)
        setContentView(R.layout.activty_main_layout)
        // Registration lets the @Subscribe methods below receive events; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this)

        //window
        window.setBackgroundDrawableResource(R.drawable.background_normal)

        //admob
        MobileAds.initialize(this)

        //view model
        viewModel = obtainViewModel(MainViewModel::class.java)

        //setup
        checkFolder()
        // Created before setUpNavigation and the update check, both of which reference these
        // fragments.
        templateFragment = TemplateFragment()
        fileFragment = FileFragment()
        searchFragment = TemplateSearchFragment()
        setUpNavigation()

        //check update template list
        checkUpdateTemplateList()

        //set up template
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val menuItem = navigationView.menu.findItem(R.id.nav_template)
        // Starts on the template screen, with its drawer item checked.
        onNavigationItemSelected(menuItem)
        navigationView.menu.getItem(0).isChecked = true

        //number of use app; a recreation, as on rotation, is no new launch
        if (savedInstanceState == null) viewModel.numberOpenApp = viewModel.numberOpenApp + 1

        //setup banner admob
        val adView =  findViewById<AdView>(R.id.adv_main_banner)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        //setup firebase
        FirebaseMessaging.getInstance().subscribeToTopic(AppConfig.FCM_NEW_TEMPLATE_TOPIC)
        // Subscribes to the FCM topics for new templates and the meme of the week.
        FirebaseMessaging.getInstance().subscribeToTopic(AppConfig.FCM_MEME_OF_WEEK_TOPIC)
    }

    /**
     * No menu is inflated; returning true still asks for the menu to be shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Templates: the file fragment is removed, and the template fragment is shown if already added
     * or added otherwise. My memes: the template fragment is hidden and the file fragment added if
     * missing, then shown. The last two items leave the fragments untouched, and the drawer closes
     * for every item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        var fragment: BaseFragment? = null
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        when (item.itemId) {
            R.id.nav_template-> {
                transaction.remove(fileFragment)
                if (templateFragment.isAdded) {
                    fragment = templateFragment
                    transaction.show(fragment)
                } else {
                    fragment = templateFragment
                    transaction.add(R.id.fragment_container, fragment)
                }
                currentFragment = 0
                transaction.commit()
            }
            R.id.nav_my_meme -> {
                transaction.hide(templateFragment)
                if (!fileFragment.isAdded) {
                    transaction.add(R.id.fragment_container, fileFragment)
                }
                fragment = fileFragment
                transaction.show(fragment)
                currentFragment = 1
                transaction.commit()
            }
            R.id.nav_send-> { goToStore() }
            R.id.nav_about-> { startActivity(Intent(this, AboutActivity::class.java)) }
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Every options item is consumed with no action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return true
    }

    /**
     * Does the same as tapping My Memes in the drawer. getItem(1) assumes that entry is the second
     * menu item.
     */
    @Subscribe
    fun openMyMeme(event: OpenMyMeme) {
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val myMemeItem = navigationView.menu.findItem(R.id.nav_my_meme)
        onNavigationItemSelected(myMemeItem)
        navigationView.menu.getItem(1).isChecked = true
    }

    /**
     * Goes through onBackPressed, so from My Memes it returns to templates and from search it pops
     * the search screen. On the template screen itself it can open the review dialog or count
     * toward exiting.
     */
    @Subscribe
    fun openTemplate(event: OpenTemplate) {
        onBackPressed()
    }

    /**
     * Opens search over the current screen; see showSearchFragment for what happens to the other
     * fragments.
     */
    @Subscribe
    fun openSearch(event: OpenSearch) { showSearchFragment() }
}
