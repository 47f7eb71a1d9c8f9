/*
 * Lists the memes saved in the app folder as a two-column staggered grid. The data comes from
 * FileViewModel's Flowable. onCreate gets the view model and onViewCreated builds the adapter
 * before onResume runs loadMeme, so the list is refreshed each time the screen comes back. Tapping
 * a card starts SavingActivity with that file's path. The delete icon asks for confirmation,
 * deletes the folder's memes and then reloads the list. A drawer toggle is wired only if setDrawer
 * was called before the view was created.
 */
package seldavel.memecreator.ui.files

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import seldavel.memecreator.R
import seldavel.memecreator.config.AppConfig
import seldavel.memecreator.ui.base.BaseFragment
import seldavel.memecreator.ui.base.view.RecyclerItemTouchListener
import seldavel.memecreator.ui.saving.SavingActivity
import seldavel.memecreator.utils.FileUtils

class FileFragment : BaseFragment() {

    private lateinit var viewModel: FileViewModel
    private var drawer: DrawerLayout? = null
    private lateinit var adapter: FileAdapter

    override fun getLayoutRes(): Int {
        return R.layout.fragment_files
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is obtained here, before any view exists, so loadMeme can use it from
        // onResume.
        viewModel = obtainViewModel(FileViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume shows files added or removed while another screen was on top.
        loadMeme()
    }

    @SuppressLint("CheckResult")
    private fun loadMeme() {
        // Each emitted list replaces the adapter's contents. The error callback is empty, so on
        // failure the grid keeps whatever it last showed.
        viewModel.getListMemeInFolder().subscribe({
            adapter.updateList(it)
        }) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDrawer()
        // The adapter is created here, and onResume later depends on it already being set.
        adapter = FileAdapter(requireActivity())
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.adapter = adapter
        recyclerView.addOnItemTouchListener(object : RecyclerItemTouchListener(requireActivity()) {
            override fun onItemClick(view: View, position: Int) {
                val intent = Intent(requireActivity().baseContext, SavingActivity::class.java)
                // The tapped position indexes the adapter's current list, and its path is sent
                // under the "file_path" key.
                intent.putExtra("file_path", adapter.list[position].filePath)
                startActivity(intent)
            }

            // Long presses are received but do nothing.
            override fun onItemLongPress(view: View, position: Int) {
            }
        })

        view.findViewById<ImageView>(R.id.imv_delete).setOnClickListener {
            showDeleteDialog()
        }

        // Tells the RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true)
    }

    private fun setupDrawer() {
        // If no drawer was handed in through setDrawer, no toggle is created and the toolbar gets
        // no drawer button.
        if (drawer == null) return
        val toggle = ActionBarDrawerToggle(
            activity,
            drawer,
            view!!.findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer?.setDrawerListener(toggle)
        toggle.syncState()
    }

    private fun showDeleteDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle("Delete")
        builder.setMessage("Are you sure you want to delete all memes ?")
        builder.setPositiveButton("YES") { _, _ ->
            FileUtils.deleteMemeInFolder(requireActivity(), AppConfig.FOLDER_NAME)
            loadMeme()
        }
        builder.setNegativeButton("CANCEL") { _, _ -> }
        builder.create().show()
    }

    /**
     * This must be called before onViewCreated for setupDrawer to see the drawer.
     */
    fun setDrawer(drawer: DrawerLayout) {
        this.drawer = drawer
    }
}
