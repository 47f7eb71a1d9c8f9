/*
 * Builds a meme on screen: a background picture, text boxes and image or sticker overlays inside
 * main_view, which can then be saved or shared as a JPEG. onCreate reads the template and its type
 * from the launching extras and loads the matching background. After layout it fits main_view to
 * the picture and places the starting texts. Overlays are created here but tracked through
 * MemeCreatorViewModel, which holds the selection, the main text view and the text count that the
 * caption field, the font dialog and deletion all consult. Saving, picking a photo and opening
 * stickers can each be delayed behind an interstitial ad; the pending choice is kept in action and
 * run by continueAction.
 */
package seldavel.memecreator.ui.creator

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Typeface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import seldavel.memecreator.R
import seldavel.memecreator.config.AppConfig
import seldavel.memecreator.data.model.meme.BaseObject
import seldavel.memecreator.data.model.meme.ImageObject
import seldavel.memecreator.data.model.meme.RageObject
import seldavel.memecreator.data.model.meme.TextObject
import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.base.BaseActivity
import seldavel.memecreator.ui.creator.sticker.RageActivity
import seldavel.memecreator.ui.creator.view.ObjectListener
import seldavel.memecreator.ui.creator.view.TextFontDialog
import seldavel.memecreator.ui.creator.view.TextFontInterface
import seldavel.memecreator.ui.main.MainActivity
import seldavel.memecreator.ui.saving.SavingActivity
import seldavel.memecreator.utils.FileUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.theartofdev.edmodo.cropper.CropImage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_meme_creator.*

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar

class MemeCreatorActivity : BaseActivity() {

    /**
     * Number of earlier openings of this screen, read from viewModel.numberOpenDetail in onCreate
     * before that counter is raised. It decides when an ad (values 4, 9, 14, ...) or the review
     * dialog (7, 17, 27, ...) can come up.
     */
    private var numberOpened: Int = 0

    /**
     * Size given to each new TextObject, and the size getSelectedTextSize reports when no text box
     * can be found.
     */
    private var defaultTextSize = 25

    /**
     * Most recently decoded picture; loadTemplateFromGallery, the photo picker result and the crop
     * result each overwrite it.
     */
    private var bitmap: Bitmap? = null
    /**
     * Width and height in pixels of the fitted editing area, set after layout from the picture
     * size; initText places the bottom text from mainHeight.
     */
    private var mainWidth = 0f
    private var mainHeight = 0f
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Set once an interstitial has been shown here, so the gate numberOpened % 5 == 4 lets later
     * requests through without another ad.
     */
    private var advShowed = false
    /**
     * True only for the meme-of-week type; back then leaves through backToHome instead of the
     * normal back handling.
     */
    private var startFromNotify = false

    private var typeFace: Typeface? = null
    /**
     * Index of the chosen font, passed back to TextFontDialog so it opens with that font marked.
     */
    private var typeFacePos: Int = 0

    /**
     * Favorite state of the template, set from the query in onPrepareOptionsMenu and flipped by
     * the favorite menu item.
     */
    private var isFavor = false
    private lateinit var template: Template
    internal lateinit var viewModel: MemeCreatorViewModel

    /**
     * One of the AppConfig template types; it picks the loader in onCreate and whether the
     * favorite item does anything.
     */
    private var type = AppConfig.TEMPLATE_TYPE_NORMAL

    private var expandMode = ExpandMode.NON
    /**
     * Set in onPrepareOptionsMenu; addToFavorite and removeFromFavorite use it, so they must not
     * run before the menu has been prepared.
     */
    private lateinit var menu: Menu

    /**
     * Shared click handler for the editor buttons. For the photo and sticker buttons, when
     * numberOpened % 5 == 4 and no ad has been shown, the request is stored in action (1 photo, 2
     * sticker) and the ad is shown first; otherwise the picker opens at once.
     */
    private val onClick = View.OnClickListener { view ->
        when (view.id) {
            R.id.btn_add_text -> {
                // The new text box goes in at the standard top margin and becomes selected, and
                // the caption hint shows its placeholder.
                addText(resources.getDimensionPixelSize(R.dimen.text_margin_top), "Text")
                et_caption.hint = "Text"
            }
            R.id.btn_rage -> if (numberOpened % 5 == 4 && !advShowed) {
                action = 2
                showInterstitialAdv()
            } else showRages()
            R.id.btn_photo -> if (numberOpened % 5 == 4 && !advShowed) {
                action = 1
                showInterstitialAdv()
            } else pickImage()
            R.id.btn_expand -> expandTextArea()
            R.id.btn_share -> shareMeme()
            R.id.imv_font -> showTextFontDialog()
        }
    }

    /**
     * Callbacks from overlay objects that keep the caption field, the layout and the view model in
     * step when an object is touched or removed.
     */
    private val objectListener = object : ObjectListener {
        // Puts the touched object's text in the caption with the cursor at the end, and turns on
        // updateOnTextChanged so typing in the caption writes back into that object.
        override fun updateTextToCaption(text: String) {
            et_caption.setText(text)
            et_caption.setSelection(et_caption.text.length)
            viewModel.updateOnTextChanged = true
        }


        // Does nothing without a selection. The text count is lowered for a TextObject so the
        // single-text case in the caption watcher stays correct, and the view model is told the
        // viewID of the removed object.
        override fun deleteSelectedView() {
            val currentView = viewModel.selectedView ?: return
            if (currentView is TextObject) viewModel.numberText--
            main_view.removeView(currentView)

            if (currentView is BaseObject) {
                viewModel.onObjectDeleted(currentView.viewID)
            }
        }

        override fun selectView(view: BaseObject) {
            viewModel.selectView(view)
        }
    }

    /**
     * Lets an ImageObject ask for mirroring and cropping; both act on the current selection.
     */
    private val imageListener = object : ImageObject.ImageListener {
        override fun flip() {
            startFlipRage()
        }

        override fun startCrop() {
            startCropActivity()
        }
    }

    /**
     * Window and toolbar setup. The status bar color needs API 21, hence the version check; the
     * navigation arrow goes through onBackPressed so the review and home rules apply to it too.
     */
    private fun initView() {
        getWindow().setBackgroundDrawableResource(R.drawable.background_normal)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.color_blue)
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle("Create meme")
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.color_white))
        toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.color_white))
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meme_creator)
        // The ad SDK is started before loadAdvBanner and loadInterstitialAdv run at the end of
        // onCreate.
        MobileAds.initialize(this)
        //init view model
        viewModel = obtainViewModel(MemeCreatorViewModel::class.java)

        // The extras are required: a missing bundle throws on the next statement. Without
        // "template_item" an empty Template is used, and without "template_type" the type stays
        // normal.
        val bundle = intent.extras

        //get template info
        if (bundle!!.containsKey("template_item")) template = bundle.getParcelable<Template>("template_item")!!
        else template = Template()

        //get template type
        if (bundle.containsKey("template_type")) {
            type = bundle.getInt("template_type")
            Log.i("sam.k", "type $type")
        }

        initView()

        // Gallery types decode the picture from the "file_uri" extra, pure types draw a plain
        // white (0) or black (1) area, meme-of-week places texts from the "caption" extra, and
        // every other type, normal included, loads template.imageUrl.
        if (type != AppConfig.TEMPLATE_TYPE_NORMAL) {
            if (type == AppConfig.TEMPLATE_TYPE_GALLERY) {
                val fileUri = Uri.parse(bundle.getString("file_uri"))
                loadTemplateFromGallery(fileUri)
            } else if (type == AppConfig.TEMPLATE_TYPE_PURE_WHITE) {
                loadPureTemplate(0)
            } else if (type == AppConfig.TEMPLATE_TYPE_PURE_BLACK) {
                loadPureTemplate(1)
            } else if (type == AppConfig.TEMPLATE_TYPE_MEME_OF_WEEK) {
                startFromNotify = true
                val caption = bundle.getString("caption")!!
                loadMemeOfWeek(caption)
            } else loadTemplate()

        } else
            loadTemplate()

        // Touching the empty canvas clears the selection and caption, hides the keyboard and
        // consumes the touch, so it is not passed on.
        main_view.setOnTouchListener { _, _ ->
            viewModel.clearSelection()
            et_caption.setText("")
            et_caption.hint = ""
            main_view.invalidate()
            hideKeyboard()
            true
        }

        btn_add_text.setOnClickListener(onClick)
        imv_font.setOnClickListener(onClick)
        btn_rage.setOnClickListener(onClick)
        btn_photo.setOnClickListener(onClick)
        btn_expand.setOnClickListener(onClick)
        btn_share.setOnClickListener(onClick)

        et_caption.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Caption edits only reach the canvas while updateOnTextChanged is set. With exactly
            // one text box and non-empty input the main text view changes; in every other case the
            // edit goes to the selected view if it is a TextObject.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (viewModel.updateOnTextChanged) {
                    if (viewModel.numberText == 1 && s!!.isNotEmpty()) {
                        updateText(s.toString())
                    } else {
                        updateTextToSelectedView(s.toString())
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // The stored counter is read first and then raised, so numberOpened holds the value before
        // this opening: the fifth opening sees 4.
        numberOpened = viewModel.numberOpenDetail
        viewModel.numberOpenDetail = numberOpened + 1

        loadAdvBanner()

        loadInterstitialAdv()
    }

    /**
     * Back from a notification goes home. Otherwise the review dialog appears only when
     * numberOpened % 10 == 7, numberOpenApp % 3 != 1 and no review was given; numberOpened 17 with
     * numberOpenApp 5 shows it, while numberOpenApp 4 closes the screen normally.
     */
    override fun onBackPressed() {
        if (startFromNotify) backToHome()
        else {
            if (viewModel.numberOpenApp % 3 == 1 || numberOpened % 10 != 7) super.onBackPressed()
            else {
                if (!viewModel.isReviewed) showReviewDialog()
                else super.onBackPressed()
            }
        }

    }

    /**
     * Rating dialog. Each star fills itself and all stars before it and empties the rest; the
     * chosen number is not stored. Later closes the whole screen, while rate now marks the review
     * as done, opens the store and dismisses only the dialog.
     */
    private fun showReviewDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.review_dialog, null)

        val dialog = AlertDialog.Builder(this).create()
        dialog.setView(view)

        val star_1 = view.findViewById<ImageView>(R.id.star_1)
        val star_2 = view.findViewById<ImageView>(R.id.star_2)
        val star_3 = view.findViewById<ImageView>(R.id.star_3)
        val star_4 = view.findViewById<ImageView>(R.id.star_4)
        val star_5 = view.findViewById<ImageView>(R.id.star_5)

        star_1.setOnClickListener {
            star_1.setImageResource(R.drawable.ic_star_full_48dp)
            star_2.setImageResource(R.drawable.ic_star_empty_48dp)
            star_3.setImageResource(R.drawable.ic_star_empty_48dp)
            star_4.setImageResource(R.drawable.ic_star_empty_48dp)
            star_5.setImageResource(R.drawable.ic_star_empty_48dp)
        }

        star_2.setOnClickListener {
            star_1.setImageResource(R.drawable.ic_star_full_48dp)
            star_2.setImageResource(R.drawable.ic_star_full_48dp)
            star_3.setImageResource(R.drawable.ic_star_empty_48dp)
            star_4.setImageResource(R.drawable.ic_star_empty_48dp)
            star_5.setImageResource(R.drawable.ic_star_empty_48dp)
        }

        star_3.setOnClickListener {
            star_1.setImageResource(R.drawable.ic_star_full_48dp)
            star_2.setImageResource(R.drawable.ic_star_full_48dp)
            star_3.setImageResource(R.drawable.ic_star_full_48dp)
            star_4.setImageResource(R.drawable.ic_star_empty_48dp)
            star_5.setImageResource(R.drawable.ic_star_empty_48dp)
        }

        star_4.setOnClickListener {
            star_1.setImageResource(R.drawable.ic_star_full_48dp)
            star_2.setImageResource(R.drawable.ic_star_full_48dp)
            star_3.setImageResource(R.drawable.ic_star_full_48dp)
            star_4.setImageResource(R.drawable.ic_star_full_48dp)
            star_5.setImageResource(R.drawable.ic_star_empty_48dp)
        }

        star_5.setOnClickListener {
            star_1.setImageResource(R.drawable.ic_star_full_48dp)
            star_2.setImageResource(R.drawable.ic_star_full_48dp)
            star_3.setImageResource(R.drawable.ic_star_full_48dp)
            star_4.setImageResource(R.drawable.ic_star_full_48dp)
            star_5.setImageResource(R.drawable.ic_star_full_48dp)
        }

        val later = view.findViewById<TextView>(R.id.btn_later)
        later.setOnClickListener { finish() }

        val rateNow = view.findViewById<TextView>(R.id.btn_rate_now)
        rateNow.setOnClickListener {
            viewModel.isReviewed = true
            goToStore()
            dialog.dismiss()
        }

        dialog.show()
    }


    /**
     * Opens the app's store page through the market scheme; if no app handles that, the same page
     * is opened as a web address instead. The flags keep the store in its own task and out of this
     * app's back history.
     */
    private fun goToStore() {
        val uri = Uri.parse("market://details?id=" + packageName)
        val goToStore = Intent(Intent.ACTION_VIEW, uri)
        goToStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(goToStore)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
        }

    }

    /**
     * Only replaces the stored intent so later getIntent calls see the new extras; onCreate does
     * not rerun, so the loaded template stays.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * Save follows the same ad gate as the editor buttons, with action 0. Share clears the
     * selection first so selection frames are not drawn into the shared picture.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                if (numberOpened % 5 == 4 && !advShowed) {
                    action = 0
                    showInterstitialAdv()
                } else onSaveClick()
            }
            R.id.action_share -> {
                deselectAll()
                shareMeme()
            }
            R.id.action_favorite -> {
                // Templates that are not of the normal type cannot be marked as favorite, so the
                // item is ignored for them.
                if (type != AppConfig.TEMPLATE_TYPE_NORMAL) {
                    return super.onOptionsItemSelected(item)
                }
                isFavor = !isFavor
                if (isFavor) {
                    addToFavorite()
                } else {
                    removeFromFavorite()
                }
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stores the template in favorites and sets the filled icon on the first menu item;
     * invalidateOptionsMenu then rebuilds the menu through onPrepareOptionsMenu.
     */
    private fun addToFavorite() {
        viewModel.addTemplateToFavorite(template)

        menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite_selected))
        invalidateOptionsMenu()
        Toast.makeText(this, "Template is added to favorite", Toast.LENGTH_SHORT).show()
    }

    /**
     * Favorites are removed by template.imageID, the same key onPrepareOptionsMenu queries.
     */
    private fun removeFromFavorite() {
        viewModel.removeFavorite(template.imageID)
        menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite_black))
        invalidateOptionsMenu()
        Toast.makeText(this, "Template is removed from favorite", Toast.LENGTH_SHORT).show()

    }

    /**
     * Opens the font dialog filled with the current text size and font index. Font changes always
     * go to every text box, while caps, size and color follow the dialog's applyAll choice.
     */
    private fun showTextFontDialog() {
        val textFontDialog = TextFontDialog()
        textFontDialog.fontSize = getSelectedTextSize()
        textFontDialog.selectedPos = typeFacePos
        textFontDialog.textFontInterface = object : TextFontInterface {
            override fun changeFont(typeface: Typeface?, pos: Int) {
                // A null typeface leaves both the stored font and its index unchanged.
                if (typeface != null) {
                    this@MemeCreatorActivity.updateTypeface(typeface)
                    this@MemeCreatorActivity.typeFace = typeface
                    this@MemeCreatorActivity.typeFacePos = pos
                }
            }

            override fun offAllCap(applyAll: Boolean) {
                updateAllCap(false, applyAll)
            }

            override fun setAllCap(applyAll: Boolean) {
                updateAllCap(true, applyAll)
            }

            override fun updateSize(size: Int, applyAll: Boolean) {
                updateTextSize(size, applyAll)
            }

            override fun changeColor(color: Int, applyAll: Boolean) {
                updateTextColor(color, applyAll)
            }
        }
        textFontDialog.show(supportFragmentManager, "font_size")
    }

    /**
     * Changes the view model's main text view; nothing happens when none is set.
     */
    private fun updateText(text: String) {
        val textView = viewModel.mainTextView

        if (textView != null) {
            textView.setText(text)
        }
    }

    private fun updateTextToSelectedView(text: String) {
        val view = viewModel.selectedView
        if (view is TextObject) {
            view.setText(text)
        }
    }

    /**
     * The selection is cleared before the snapshot so selection frames are not drawn into the
     * saved picture.
     */
    private fun onSaveClick() {
        deselectAll()
        saveMeme()
    }

    /**
     * Places a text box at a position given as a percentage of main_view: offsetX 10 and offsetY
     * 80 on an 800 by 600 view give margins of 80 and 480 pixels. The box becomes selected and
     * counts toward numberText, as in addText.
     */
    private fun addToMainViewSpecifyPos(text: String, offsetX: Int, offsetY: Int) {
        val obj = TextObject(this)
        obj.textSize = defaultTextSize
        obj.setText(text)
        val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.leftMargin = main_view.width * offsetX / 100
        params.topMargin = main_view.height * offsetY / 100
        obj.setLayoutParams(params)
        obj.objectListener = objectListener
        viewModel.addView(obj)
        main_view.addView(obj)
        viewModel.selectView(obj)
        viewModel.updateOnTextChanged = true
        viewModel.numberText = viewModel.numberText + 1
    }

    /**
     * The sticker is centered horizontally, two text margins below the top.
     */
    private fun addRage(url: String) {
        val margin = resources.getDimensionPixelSize(R.dimen.text_margin_top)
        val view = RageObject(this)

        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.topMargin = 2 * margin
        view.layoutParams = params
        view.objectListener = objectListener

        // the rage sticker is placed on the meme once its image is loaded
        Glide.with(this).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                view.setImage(resource)
                viewModel.addView(view)
                main_view.addView(view)
            }
        })

        // The selection request runs at once, before Glide delivers the picture and the sticker is
        // attached.
        viewModel.selectView(view)
    }

    /**
     * Adds a picked photo centered two text margins down. It keeps its source uri so a later crop
     * can start from it, and unlike text and stickers it is not selected when added.
     */
    private fun addImage(bm: Bitmap, uri: Uri) {
        val margin = resources.getDimensionPixelSize(R.dimen.text_margin_top)
        val view = ImageObject(this)
        view.imageListener = imageListener
        view.imageUri = uri

        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.topMargin = 2 * margin
        view.layoutParams = params
        view.setImage(bm)
        view.objectListener = objectListener
        viewModel.addView(view)
        main_view.addView(view)
    }

    /**
     * Adds a centered text box at marginTop and selects it, so the caption edits it at once. Fresh
     * layout params have a left margin of 0, so the right margin becomes 10 pixels.
     */
    private fun addText(marginTop: Int, text: String) {
        val view = TextObject(this)
        view.textSize = defaultTextSize
        view.setText(text)

        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.topMargin = marginTop
        params.rightMargin = params.leftMargin + 10
        view.layoutParams = params
        view.objectListener = objectListener
        viewModel.addView(view)
        main_view.addView(view)

        viewModel.selectView(view)
        viewModel.updateOnTextChanged = true
        viewModel.numberText = viewModel.numberText + 1
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initText() {
        val margin = resources.getDimensionPixelSize(R.dimen.text_margin_top)
        addText(mainHeight.toInt() - 6 * margin, "Bottom text")

        addText(0, "Upper text")
        et_caption.hint = "Upper text"
    }

    /**
     * Caps the editing area at 8/15 of the full screen height in pixels, using integer math: 1920
     * gives 1024.
     */
    private fun getMainViewMaxHeight(): Int {
        return Resources.getSystem().displayMetrics.heightPixels * 8 / 15
    }


    /**
     * Decodes the chosen picture, copies it at the same size, rotates it by the angle from
     * FileUtils.getCameraPhotoOrientation and shows it. Any exception during loading is caught and
     * leaves the screen without a background.
     */
    private fun loadTemplateFromGallery(fileUri: Uri) {
        try {
            val `is` = contentResolver.openInputStream(fileUri) ?: return

            bitmap = `is`.use { BitmapFactory.decodeStream(it) }

            bitmap = Bitmap.createScaledBitmap(bitmap!!, bitmap!!.width, bitmap!!.height, false)

            val orientation = FileUtils.getCameraPhotoOrientation(this, fileUri)

            bitmap = rotateBitmap(bitmap!!, orientation.toFloat())

            imv_image_detail.setImageBitmap(bitmap)

            `is`.close()

            // Sizes are read in post because the view has no measured width before layout. The
            // scale is the smaller of the width and height fits: a 540 by 1200 picture in a 1080
            // wide view with a 1024 cap gives min(2.0, 0.853), so the area becomes about 461 by
            // 1024.
            imv_image_detail.post {
                mainWidth = imv_image_detail.width * 1f
                mainHeight = imv_image_detail.height * 1f

                var scale = main_view.width * 1f / bitmap!!.width
                val vscale = getMainViewMaxHeight() * 1f / bitmap!!.height
                if (vscale < scale) scale = vscale


                mainWidth = bitmap!!.width * scale
                mainHeight = bitmap!!.height * scale
                fitMainView()

                initText()
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Gives main_view and the text expand bar the fitted width. When the fitted height reaches the
     * cap minus the expand bar height, main_view's top margin drops to the minimum so the taller
     * picture still fits.
     */
    private fun fitMainView() {
        val params = main_view.layoutParams as RelativeLayout.LayoutParams
        params.width = mainWidth.toInt()
        val maxHeight = getMainViewMaxHeight() - getDimension(R.dimen.expand_height)
        if (mainHeight >= maxHeight) params.topMargin = getDimension(R.dimen.main_view_margin_top_min)

        main_view.layoutParams = params

        val paramsExpand = rl_text_expand.layoutParams as RelativeLayout.LayoutParams
        paramsExpand.width = mainWidth.toInt()
        rl_text_expand.layoutParams = paramsExpand
    }

    /**
     * Loads the template picture with Glide, fits the area after layout as loadTemplateFromGallery
     * does, then adds the two starting texts.
     */
    private fun loadTemplate() {
        Glide.with(this).asBitmap().load(template.imageUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, transition: Transition<in Bitmap>?) {
                imv_image_detail.setImageBitmap(resource)
                // The picture stays invisible until main_view is resized and the texts are placed,
                // so it is not seen at its unfitted size.
                imv_image_detail.visibility = View.INVISIBLE

                imv_image_detail.post {
                    mainWidth = imv_image_detail.width * 1f
                    mainHeight = imv_image_detail.height * 1f

                    var scale = main_view.width * 1f / resource!!.width
                    val vscale = getMainViewMaxHeight() * 1f / resource.height
                    if (vscale < scale) scale = vscale


                    mainWidth = resource.width * scale
                    mainHeight = resource.height * scale
                    fitMainView()

                    initText()
                    imv_image_detail.visibility = View.VISIBLE
                }

                tv_template_name.text = template.displayName
            }
        })
    }

    /**
     * Same loading and fitting as loadTemplate, but the starting texts come from caption instead
     * of the two placeholders.
     */
    private fun loadMemeOfWeek(caption: String) {
        Glide.with(this).asBitmap().load(template.imageUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, transition: Transition<in Bitmap>?) {
                imv_image_detail.setImageBitmap(resource)
                imv_image_detail.visibility = View.INVISIBLE

                imv_image_detail.post {
                    mainWidth = imv_image_detail.width * 1f
                    mainHeight = imv_image_detail.height * 1f

                    var scale = main_view.width * 1f / resource!!.width
                    val vscale = getMainViewMaxHeight() * 1f / resource.height
                    if (vscale < scale) scale = vscale


                    mainWidth = resource.width * scale
                    mainHeight = resource.height * scale
                    fitMainView()

                    initCaption(caption)
                    imv_image_detail.visibility = View.VISIBLE
                }

                tv_template_name.text = template.displayName
            }
        })
    }

    /**
     * caption holds entries split by ";;", each made of text, x percent and y percent split by
     * "::": "Hi::10::5;;Bye::10::85" adds two boxes. A part that is not a number throws
     * NumberFormatException, and an entry with fewer than three parts throws an index error.
     */
    private fun initCaption(caption: String) {
        val listText = caption.split(";;")
        var i = 0
        val count = listText.size
        while (i < count) {
            val item = listText[i].split("::")
            addToMainViewSpecifyPos(item[0], Integer.parseInt(item[1]), Integer.parseInt(item[2]))
            i++
        }
    }

    /**
     * Plain background: the image view is made as tall as the height cap and painted white for 0
     * and black for any other value. No starting texts are added here; the area size is only
     * recorded after layout.
     */
    private fun loadPureTemplate(i: Int) {
        var params = imv_image_detail.layoutParams
        params.height = getMainViewMaxHeight()

        imv_image_detail.layoutParams = params

        val colorId = if (i == 0) R.color.color_white else R.color.color_black

        imv_image_detail.setBackgroundColor(ContextCompat.getColor(this, colorId))

        imv_image_detail.post {
            mainWidth = imv_image_detail.width * 1f
            mainHeight = imv_image_detail.height * 1f
        }
    }


    private fun getCurrentName(): String {
        val c = Calendar.getInstance()
        // Calendar.MONTH is zero-based and each part is zero-padded to two digits, e.g. day 5 of
        // month index 2 at 14:07:09 gives "0205_140709".
        return "%02d%02d_%02d%02d%02d".format(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND))
    }

    /**
     * Asks any app that can return openable images; the result comes back in onActivityResult
     * under PICK_IMAGE_REQUEST_CODE.
     */
    private fun pickImage() {
        val i = Intent()
        i.type = "image/*"
        i.action = Intent.ACTION_GET_CONTENT
        i.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(i, PICK_IMAGE_REQUEST_CODE)
    }


    /**
     * The sticker picker returns the chosen sticker's address in the "rage_url" extra.
     */
    private fun showRages() {
        val intent = Intent(this, RageActivity::class.java)
        startActivityForResult(intent, PICK_RAGE_REQUEST_CODE)
    }

    private fun deselectAll() {
        viewModel.clearSelection()
    }

    /**
     * Each press moves to the next mode in the order NON, TOP, BOTTOM, BOTH and back, shifting the
     * image view's margins by expandHeight h: top and bottom margins go (0,0), (h,0), (0,h),
     * (h,h), then back to (0,0). The order comes from this when, not from the enum's declaration
     * order.
     */
    private fun expandTextArea() {
        val expandHeight = resources.getDimensionPixelSize(R.dimen.expand_height)

        when (expandMode) {
            ExpandMode.NON -> {
                val params = imv_image_detail.layoutParams as RelativeLayout.LayoutParams

                params.topMargin += expandHeight

                imv_image_detail.layoutParams = params

                imv_expand.setImageResource(R.drawable.ic_expand_close)

                expandMode = ExpandMode.TOP
            }
            ExpandMode.TOP -> {
                val params = imv_image_detail.layoutParams as RelativeLayout.LayoutParams
                params.topMargin -= expandHeight
                params.bottomMargin += expandHeight
                imv_image_detail.layoutParams = params
                imv_expand.setImageResource(R.drawable.ic_expand)
                expandMode = ExpandMode.BOTTOM
            }
            ExpandMode.BOTTOM -> {
                val params = imv_image_detail.layoutParams as RelativeLayout.LayoutParams
                params.topMargin += expandHeight
                imv_image_detail.layoutParams = params
                imv_expand.setImageResource(R.drawable.ic_expand_close)
                expandMode = ExpandMode.BOTH
            }
            ExpandMode.BOTH -> {
                val params = imv_image_detail.layoutParams as RelativeLayout.LayoutParams
                params.topMargin -= expandHeight
                params.bottomMargin -= expandHeight
                imv_image_detail.layoutParams = params
                imv_expand.setImageResource(R.drawable.ic_expand)
                expandMode = ExpandMode.NON
            }
        }

        // The editor background is grey only while no extra space is open.
        val bgResId = if (expandMode == ExpandMode.NON) R.color.color_grey else R.color.bg_grey

        main_editor.setBackgroundColor(resources.getColor(bgResId))
    }

    /**
     * Runs the request held back for an ad: 0 saves, 1 picks a photo, 2 opens stickers; any other
     * value, such as the starting -1, does nothing.
     */
    private fun continueAction(action: Int) {
        when (action) {
            0 -> onSaveClick()
            1 -> pickImage()
            2 -> showRages()
        }
    }

    /**
     * With applyAll every TextObject child of main_view gets the size. Otherwise the selected
     * TextObject is used, falling back to the main text view, and nothing happens when neither
     * exists. updateTextColor and updateAllCap pick their target the same way.
     */
    private fun updateTextSize(size: Int, applyAll: Boolean) {
        if (applyAll) {
            val count = main_view.childCount
            for (i in 0 until count) {
                val view = main_view.getChildAt(i)
                if (view is TextObject) {
                    view.textSize = size
                }
            }
            return
        }
        val selectedView = viewModel.selectedView
        val textObject = if (selectedView != null && selectedView is TextObject) selectedView else viewModel.mainTextView
                ?: return
        textObject.textSize = size
    }

    private fun updateTextColor(color: Int, applyAll: Boolean) {
        if (applyAll) {
            val count = main_view.childCount
            for (i in 0 until count) {
                val view = main_view.getChildAt(i)
                if (view is TextObject) {
                    view.setTextColor(color)
                }
            }
            return
        }
        val selectedView = viewModel.selectedView
        val textObject = if (selectedView != null && selectedView is TextObject) selectedView else viewModel.mainTextView
                ?: return
        textObject.setTextColor(color)
    }

    private fun updateAllCap(isOn: Boolean, applyAll: Boolean) {
        if (applyAll) {
            val count = main_view.childCount
            for (i in 0 until count) {
                val view = main_view.getChildAt(i)
                if (view is TextObject) {
                    view.setAllCap(isOn)
                }
            }
            return
        }
        val selectedView = viewModel.selectedView
        val textObject = if (selectedView != null && selectedView is TextObject) selectedView else viewModel.mainTextView
                ?: return
        textObject.setAllCap(isOn)
    }

    /**
     * Size shown in the font dialog: the selected text box first, then the main text view, then
     * defaultTextSize (25).
     */
    private fun getSelectedTextSize(): Int {
        val selectedView = viewModel.selectedView
        return if (selectedView != null && selectedView is TextObject) {
            selectedView.textSize
        } else {
            val mainTextView = viewModel.mainTextView
            mainTextView?.textSize ?: defaultTextSize
        }
    }

    /**
     * Fonts are applied to all text boxes, selected or not.
     */
    private fun updateTypeface(typeFace: Typeface) {
        val count = main_view.childCount
        for (i in 0 until count) {
            val view = main_view.getChildAt(i)
            if (view is TextObject) {
                view.setTypeface(typeFace)
            }
        }
    }

    /**
     * Requests an ad for the layout's banner view.
     */
    private fun loadAdvBanner() {
        val adRequest = AdRequest.Builder().build()
        adv_creator_banner.loadAd(adRequest)
    }

    /**
     * Loads one interstitial; on success it is kept in mInterstitialAd with its screen callback
     * attached, and on failure the field is cleared.
     */
    private fun loadInterstitialAdv() {
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(this, getString(R.string.ads_action_menu_interstitial), adRequest, object : InterstitialAdLoadCallback() {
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
     * After the ad closes or fails to show, the reference is dropped and the held-back action
     * runs.
     */
    private fun setInterstitialAdvFullScreenCallback() {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    // Called when a click is recorded for an ad.
                }

                override fun onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    mInterstitialAd = null
                    continueAction(action)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when ad fails to show.
                    super.onAdFailedToShowFullScreenContent(adError)
                    mInterstitialAd = null
                    continueAction(action)
                }

                override fun onAdImpression() {
                    // Called when an impression is recorded for an ad.
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                }
            }
        }
    }

    /**
     * Pending request to run after the interstitial, read by continueAction; -1 until a gated
     * button is pressed.
     */
    private var action = -1

    /**
     * With a loaded ad it is shown and the action waits for the ad's callback. Without one, a new
     * load starts and the action runs right away, so the request is not held back.
     */
    private fun showInterstitialAdv() {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(this)
            advShowed = true
        } else {
            loadInterstitialAdv()
            continueAction(action)
        }
    }

    /**
     * Shares a copy always written as "meme.jpg", replacing the previous one; when saving fails
     * nothing is shared.
     */
    private fun shareMeme() {
        shareImage("", saveMeme("meme.jpg") ?: return)
    }

    /**
     * An empty packageName leaves the receiving app open to the user's choice; otherwise the
     * intent is limited to that package. From API 24 the file is passed through FileProvider with
     * this app's authority, and earlier as a plain file uri.
     */
    private fun shareImage(packageName: String, path: String) {
        try {
            val imageFile = File(path)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val uri: Uri

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                uri = FileProvider.getUriForFile(
                        this,
                        "seldavel.memecreator",
                        imageFile)
            else uri = Uri.fromFile(imageFile)

            if (packageName != "") shareIntent.setPackage(packageName)

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

            shareIntent.type = "image/*"

            startActivity(shareIntent)

        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "App not found", Toast.LENGTH_SHORT).show()
        }

    }


    /**
     * Saves under a time-based name and opens SavingActivity with the path and whether any extra
     * text space is open.
     */
    private fun saveMeme() {
        val path = saveMeme(getCurrentName() + ".jpg") ?: return

        val intent = Intent(this, SavingActivity::class.java)
        intent.putExtra("file_path", path)
        intent.putExtra("expand_mode", expandMode != ExpandMode.NON)
        startActivity(intent)
    }

    /**
     * Starts the main screen and closes this one; used when the screen was opened from a
     * notification.
     */
    private fun backToHome() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * Returns null, after telling the user, when writing failed. An existing file with the same
     * name is overwritten.
     */
    private fun saveMeme(fileName: String): String? {
        // The save folder comes from FileUtils and is created if absent; mkdir makes only that
        // last folder level.
        val folderPath = FileUtils.createInternalFolder(this, AppConfig.FOLDER_NAME)
        val folder = File(folderPath)

        if (!folder.exists()) folder.mkdir()

        val path = "$folderPath/$fileName"

        val myFile = File(path)

        var fos: FileOutputStream? = null

        try {
            if (!myFile.exists()) myFile.createNewFile()

            fos = FileOutputStream(myFile)

            // The picture is main_view as it is drawn right now, written as JPEG at quality 100.
            getBitmapFromMainView().compress(Bitmap.CompressFormat.JPEG, 100, fos)

            fos.flush()
            fos.close()

            // The media scanner is told about the file so gallery apps can list it.
            MediaScannerConnection.scanFile(this, arrayOf<String>(myFile.toString()),
                    null) { path, uri -> Log.i("kira", "scan completed") }

            return path

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only after an exception; the stream is closed if it had been opened.
        fos?.close()
        Toast.makeText(this, "The meme could not be saved", Toast.LENGTH_SHORT).show()
        return null
    }

    private fun getBitmapFromMainView(): Bitmap {
        return createBitmapFromView(main_view)
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. A view not yet laid out has
     * size 0, and Bitmap.createBitmap then throws IllegalArgumentException, which saveMeme
     * catches.
     */
    private fun createBitmapFromView(v: View): Bitmap {
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        v.draw(c)

        return b
    }

    /**
     * Routes results by request code: photos are decoded and added as an ImageObject, stickers are
     * added as a RageObject from "rage_url", and crop results with any result code go to
     * handleCrop when data is present. Cancelled photo and sticker picks are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {

            try {
                // A missing intent or data uri throws here and is caught below, so no image is
                // added.
                val selectedImage = data!!.data!!
                val `is` = contentResolver.openInputStream(selectedImage)

                bitmap = `is`?.use { BitmapFactory.decodeStream(it) }

                bitmap = Bitmap.createScaledBitmap(bitmap!!, bitmap!!.width, bitmap!!.height, false)

                val orientation = FileUtils.getCameraPhotoOrientation(this, selectedImage)

                bitmap = rotateBitmap(bitmap!!, orientation.toFloat())

                addImage(bitmap!!, selectedImage)

                `is`!!.close()

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (t: Throwable) {
                t.printStackTrace()
            }

        } else if (requestCode == PICK_RAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            val url = data!!.getStringExtra("rage_url")!!
            addRage(url)
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (data != null) {
                handleCrop(resultCode, data)
            }
        }
    }

    /**
     * Replaces the selected image with the cropped one at half its width and height, so 1000 by
     * 800 becomes 500 by 400, rotated by its stored orientation. The new uri is kept so a later
     * crop starts from the cropped picture. Nothing happens when the crop was not confirmed or the
     * selection is not an ImageObject.
     */
    private fun handleCrop(resultCode: Int, result: Intent) {
        if (resultCode == RESULT_OK) {
            val selectedView = viewModel.selectedView
            if (selectedView != null && selectedView is ImageObject) {
                var `is`: InputStream? = null
                val uri = CropImage.getActivityResult(result).uri
                try {
                    `is` = contentResolver.openInputStream(uri)

                    bitmap = `is`?.use { BitmapFactory.decodeStream(it) }

                    bitmap = Bitmap.createScaledBitmap(bitmap!!, bitmap!!.width / 2, bitmap!!.height / 2, false)

                    val rotateFloat = FileUtils.getCameraPhotoOrientation(this, uri) * 1f

                    bitmap = rotateBitmap(bitmap!!, rotateFloat)

                    selectedView.setImage(bitmap!!)
                    selectedView.imageUri = uri

                    `is`!!.close()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (t: Throwable) {
                    t.printStackTrace()
                }

            }
        }
    }

    /**
     * Mirrors the selected object horizontally by negating scaleX; a second flip restores it.
     */
    private fun startFlipRage() {
        val selectedView = viewModel.selectedView
        selectedView!!.scaleX = selectedView.scaleX * -1f
    }

    /**
     * Starts the cropper on the selected image's uri; its result returns to onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private fun startCropActivity() {
        val view = viewModel.selectedView
        if (view != null && view is ImageObject) CropImage.activity(view.imageUri).start(this)
    }

    /**
     * Returns a new bitmap rotated by angle degrees with filtering; a 90 degree turn swaps width
     * and height, so 400 by 300 becomes 300 by 400.
     */
    private fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        val matrix = android.graphics.Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    private fun getDimension(dimenId: Int): Int {
        return resources.getDimensionPixelSize(dimenId)
    }

    /**
     * Hides the soft keyboard through the focused view's window; without a focused view nothing
     * happens.
     */
    private fun hideKeyboard() {
        val focus = currentFocus

        if (focus != null) {
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            manager.hideSoftInputFromWindow(focus.windowToken, 0)

        }
    }

    /**
     * The menu is cleared and inflated again on each call, so invalidateOptionsMenu rebuilds it
     * and the reference used by the favorite methods is refreshed. The favorite query runs on the
     * io scheduler; each emitted entity marks the template as favorite and sets the filled icon on
     * the first item. The subscription goes into composite.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        menuInflater.inflate(R.menu.menu_creator, menu)
        this.menu = menu

        val disposable = viewModel.isFavorite(template.imageID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { entity ->
                    isFavor = true
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite_selected))
                }

        composite.addAll(disposable)

        return true
    }

    /**
     * Which extra empty space around the picture is open; expandTextArea moves through the modes.
     */
    enum class ExpandMode {
        NON,
        BOTTOM,
        TOP,
        BOTH
    }

    /**
     * Request codes that tell photo and sticker results apart in onActivityResult.
     */
    companion object {
        var PICK_IMAGE_REQUEST_CODE = 111
        var PICK_RAGE_REQUEST_CODE = 222
    }
}
