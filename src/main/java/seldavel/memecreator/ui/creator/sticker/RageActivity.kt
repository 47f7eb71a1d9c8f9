/*
 * Presents a four-column grid of rage image strings for picking and returns the chosen one to the
 * caller as the activity result. onCreate sets up the toolbar, the view model and the adapter
 * before loadRage subscribes, so the subscriber's updateList always has an adapter to fill.
 * Tapping a cell puts its string under the "rage_url" extra with RESULT_OK and finishes the
 * activity. Long presses do nothing.
 */
package seldavel.memecreator.ui.creator.sticker

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import seldavel.memecreator.R
import seldavel.memecreator.ui.base.BaseActivity
import seldavel.memecreator.ui.base.view.RecyclerItemTouchListener
import seldavel.memecreator.ui.creator.MemeCreatorActivity
import seldavel.memecreator.ui.creator.adapter.RageAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RageActivity : BaseActivity() {

    private lateinit var adapter: RageAdapter
    private lateinit var viewModel: RageViewModel

    private fun initView() {
        window.setBackgroundDrawableResource(R.drawable.background_normal)

        // The status bar color call needs API 21, and the flag lets the window paint that bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.color_blue)
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The !! holds because the toolbar was just installed as the action bar.
        supportActionBar!!.title = "Rage"
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(ContextCompat.getColor(this, R.color.color_white))
        findViewById<Toolbar>(R.id.toolbar).setSubtitleTextColor(ContextCompat.getColor(this, R.color.color_white))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    }

    private fun loadRage() {
        // The list is fetched on the io scheduler and delivered on the main thread, and the
        // resulting disposable is added to composite.
        composite.add(viewModel.getRages().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            adapter.updateList(it)
        }, {
            // load errors are ignored
        }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rage)
        initView()
        viewModel = obtainViewModel(RageViewModel::class.java)
        adapter = RageAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view).addOnItemTouchListener(object : RecyclerItemTouchListener(this) {
            override fun onItemClick(view: View, position: Int) {
                val intent = Intent(baseContext, MemeCreatorActivity::class.java)
                // The string is read from the adapter's list at the tapped position.
                intent.putExtra("rage_url", adapter.list[position])
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onItemLongPress(view: View, position: Int) {

            }
        })
        // Fixed size tells RecyclerView that changes to the content will not change its own size.
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        loadRage()
    }
}
