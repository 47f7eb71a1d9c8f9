/*
 * Builds the screen in code, with no layout file: one centred TextView is the whole content.
 */
package seldavel.memecreator.ui.setting

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import seldavel.memecreator.BuildConfig
import seldavel.memecreator.R
import seldavel.memecreator.ui.base.BaseActivity

/**
 * The drawer's About: the app's name and version.
 */
class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val about = TextView(this)
        about.gravity = Gravity.CENTER
        about.textSize = 20f
        about.setTextColor(ContextCompat.getColor(this, R.color.color_white))
        // The name and version sit on two lines; the version comes from the build's generated
        // VERSION_NAME.
        about.text = getString(R.string.app_name) + "\nVersion " + BuildConfig.VERSION_NAME
        setContentView(about)
    }
}
