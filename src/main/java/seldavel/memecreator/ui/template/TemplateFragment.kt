/*
 * Hosts three template tabs (hot pick, popular, favorite) in a ViewPager and puts an interstitial
 * ad in front of each template opening. A child tab calls AdvNavigator.showAdvAt with its tab
 * index and item position, and these are stored in frgType and pos. If an ad is loaded it is
 * shown; otherwise the creator opens at once and a new ad load starts. When the ad is dismissed or
 * fails to show, the stored pair is sent back to the matching child's startCreatorActivity.
 * Toolbar icons post EventBus events or open the system image picker, whose result starts
 * MemeCreatorActivity directly.
 */
package seldavel.memecreator.ui.template

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import seldavel.memecreator.R
import seldavel.memecreator.config.AppConfig
import seldavel.memecreator.data.model.event.OpenMyMeme
import seldavel.memecreator.data.model.event.OpenSearch
import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.base.BaseFragment
import seldavel.memecreator.ui.creator.MemeCreatorActivity
import seldavel.memecreator.ui.template.favorite.FavoriteFragment
import seldavel.memecreator.ui.template.hotpick.HotPickFragment
import seldavel.memecreator.ui.template.popular.PopularFragment
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus

class TemplateFragment : BaseFragment() {

	/**
	 * Callback handed to each child tab so item taps go through the ad flow; id is the tab index
	 * that startCreatorActivity switches on, and pos is the item position.
	 */
	interface AdvNavigator{
		fun showAdvAt(id:Int, pos:Int)
	}

	/**
	 * Tab index and item position from the last showAdvAt call. The ad callbacks read them later,
	 * so they must be set before the ad is shown.
	 */
	private var frgType = 0
	private var pos = 0

	private lateinit var hotPickFragment: HotPickFragment
	private lateinit var favorFragment: FavoriteFragment
	private lateinit var popularFragment: PopularFragment
	private lateinit var pagerAdapter: ViewPagerAdapter

	private var drawer: DrawerLayout? = null

	/**
	 * Null while no ad is ready, and cleared after each dismissal or failed show, so a shown ad is
	 * never reused.
	 */
	private var mInterstitialAd: InterstitialAd? = null

	/**
	 * Loading is asynchronous, so the result arrives in the callback. The full-screen callback
	 * needs the loaded ad object, which is why it is attached in onAdLoaded.
	 */
	private fun loadInterstitialAdv() {
		val request = AdRequest.Builder().build()

		InterstitialAd.load(context!!, getString(R.string.ads_editor_interstitial), request, object : InterstitialAdLoadCallback() {
			override fun onAdFailedToLoad(adError: LoadAdError) {
				super.onAdFailedToLoad(adError)
				mInterstitialAd = null
			}

			override fun onAdLoaded(interstitialAd: InterstitialAd) {
				super.onAdLoaded(interstitialAd)
				mInterstitialAd = interstitialAd
				setInterstitialAdvFullScreenCallback()
			}
		})
	}

	/**
	 * Opens the system picker for any openable image; the chosen URI comes back in
	 * onActivityResult under PICK_IMAGE_REQUEST_CODE.
	 */
	private fun openGallery() {
		val intent = Intent()
		intent.type = "image/*"
		intent.action = Intent.ACTION_GET_CONTENT
		intent.addCategory(Intent.CATEGORY_OPENABLE)
		startActivityForResult(intent, MemeCreatorActivity.PICK_IMAGE_REQUEST_CODE)

	}

	private fun setInterstitialAdvFullScreenCallback(){
		mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
			override fun onAdClicked() {
			}

			// Dismissal opens the creator for the stored tab and item, then starts loading the
			// next ad for the following tap.
			override fun onAdDismissedFullScreenContent() {
				Log.i("windy.f", "onAdDismissedFullScreenContent")
				mInterstitialAd = null
				startCreatorActivity(frgType, pos)
				loadInterstitialAdv()
			}

			// No new load starts here; the null ad makes the next showAdvAt take the load branch
			// of showInterstitialAdv.
			override fun onAdFailedToShowFullScreenContent(adError: AdError) {
				Log.i("windy.f", "Ad failed to show fullscreen content.")
				super.onAdFailedToShowFullScreenContent(adError)
				mInterstitialAd = null
				startCreatorActivity(frgType, pos)
			}

			override fun onAdImpression() {
			}

			override fun onAdShowedFullScreenContent() {
			}

		}

	}

	private fun setupDrawer() {
		// setDrawer must run before onViewCreated, otherwise no drawer toggle is created.
		if (drawer == null) return
		val toggle = ActionBarDrawerToggle(activity, drawer, requireView().findViewById<Toolbar>(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close)
		drawer?.setDrawerListener(toggle)
		toggle.syncState()
	}

	private fun setupTabLayout() {
		requireView().findViewById<TabLayout>(R.id.tab_layout).tabGravity = TabLayout.GRAVITY_FILL
		requireView().findViewById<TabLayout>(R.id.tab_layout).tabMode = TabLayout.MODE_FIXED
	}

	private fun setupToolbar(){
		requireView().findViewById<ImageView>(R.id.imv_my_meme).setOnClickListener{
			EventBus.getDefault().post(OpenMyMeme())
		}

		requireView().findViewById<ImageView>(R.id.imv_gallery).setOnClickListener{
			openGallery()
		}

		requireView().findViewById<ImageView>(R.id.imv_search).setOnClickListener {
			EventBus.getDefault().post(OpenSearch())
		}
	}

	/**
	 * With no ready ad the creator opens immediately while a new load runs asynchronously; for
	 * example, showAdvAt(1, 4) with no ad opens item 4 of popularFragment right away.
	 */
	private fun showInterstitialAdv(){
		if (mInterstitialAd != null){
			mInterstitialAd?.show(activity!!)
		}
		else{
			loadInterstitialAdv()
			startCreatorActivity(frgType, pos)
		}

	}

	// type is the tab index: 0 hot pick, 1 popular, 2 favorite
	private fun startCreatorActivity(type: Int, p: Int){
		Log.i("windy.f", "startCreatorActivity")
		// A type other than 0, 1 or 2 opens nothing.
		when (type) {
			0 -> hotPickFragment.startCreatorActivity(p)
			1 -> popularFragment.startCreatorActivity(p)
			2 -> favorFragment.startCreatorActivity(p)
		}
	}

	override fun getLayoutRes(): Int {
		return R.layout.fragment_template
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// Only a successful pick from openGallery is handled; the creator gets an empty Template
		// with the gallery type and the image URI as a string.
		if (requestCode == MemeCreatorActivity.PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			val imgPath = data?.data.toString()

			val intent = Intent(activity!!.baseContext, MemeCreatorActivity::class.java)
			intent.putExtra("template_item", Template())
			intent.putExtra("template_type", AppConfig.TEMPLATE_TYPE_GALLERY)
			intent.putExtra("file_uri", imgPath)
			activity!!.startActivity(intent)
		}
	}

	fun onBackPressed(): Boolean {
		return true
	}

	/**
	 * The child fragments are built once per fragment instance, not once per view, so the same
	 * objects get the navigator again each time onViewCreated runs.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		hotPickFragment = HotPickFragment()
		popularFragment = PopularFragment()
		favorFragment = FavoriteFragment()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupDrawer()
		setupToolbar()
		setupTabLayout()
		// List order fixes the tab index (0 hot pick, 1 popular, 2 favorite), matching
		// startCreatorActivity and the adapter titles.
		val listFrags: ArrayList<BaseFragment> = ArrayList()
		listFrags.add(hotPickFragment)
		listFrags.add(popularFragment)
		listFrags.add(favorFragment)
		pagerAdapter = ViewPagerAdapter(childFragmentManager, listFrags)
		requireView().findViewById<ViewPager>(R.id.template_view_pager).adapter = pagerAdapter

		requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.template_view_pager))
		requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
			override fun onTabReselected(tab: TabLayout.Tab?) {
			}

			override fun onTabSelected(tab: TabLayout.Tab) {
			}

			override fun onTabUnselected(tab: TabLayout.Tab?) {
			}
		})

		val advNavigator:AdvNavigator = object:AdvNavigator{
			override fun showAdvAt(id:Int, pos: Int) {
				frgType = id
				this@TemplateFragment.pos = pos
				showInterstitialAdv()
			}
		}

		hotPickFragment.setAdvNavigator(advNavigator)
		popularFragment.setAdvNavigator(advNavigator)
		favorFragment.setAdvNavigator(advNavigator)

		// Starts the first ad load when the view is created.
		loadInterstitialAdv()
	}

	/**
	 * Forwards the refresh to the hot pick and popular tabs.
	 */
	fun refreshTemplate(){
		hotPickFragment.refreshTemplate()
		popularFragment.refreshTemplate()
	}

	fun setDrawer(drawer: DrawerLayout) {
		this.drawer = drawer
	}
}
