/*
 * Base activity that sets the window background and plays slide animations when it opens, when it
 * starts another activity and when the user goes back. obtainViewModel goes through
 * AppViewModelProviderFactory, so each view model receives the Application before use.
 * Subscriptions held in composite are disposed when the activity is destroyed.
 */
package seldavel.memecreator.ui.base

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import seldavel.memecreator.R

import io.reactivex.disposables.CompositeDisposable

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {

    /**
     * Disposed in onDestroy, so anything added to it after that is disposed at once.
     */
    var composite = CompositeDisposable()

    fun <T : BaseViewModel> obtainViewModel(clazz: Class<T>): T =
        ViewModelProviders
            .of(this, AppViewModelProviderFactory(application))
            .get(clazz)

    override fun onBackPressed() {
        super.onBackPressed()
        // overridePendingTransition only takes effect when called right after finishing or
        // starting an activity, so it must follow the super call.
        overridePendingTransition(R.anim.stable_in, R.anim.slide_out_right);
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.drawable.background_normal)
        overridePendingTransition(R.anim.slide_in_right, R.anim.stable_out)
    }

    override fun onDestroy() {
        composite.dispose()
        super.onDestroy()
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // Same ordering rule as onBackPressed: the animation is set after the start call.
        overridePendingTransition(R.anim.slide_in_right, R.anim.stable_out)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        overridePendingTransition(R.anim.slide_in_right, R.anim.stable_out)
    }
}
