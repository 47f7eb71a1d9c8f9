/*
 * Serves a fixed list of tab fragments to a ViewPager in list order and picks each tab's title by
 * its index.
 */
package seldavel.memecreator.ui.template

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import seldavel.memecreator.ui.base.BaseFragment

class ViewPagerAdapter(fm: FragmentManager, frags: ArrayList<BaseFragment>) : FragmentPagerAdapter(fm) {

	private var listFrags: ArrayList<BaseFragment> = frags

	override fun getCount(): Int {
		return listFrags.size
	}

	override fun getItem(pos: Int): Fragment {
		return listFrags[pos]
	}

	/**
	 * Titles assume the order hot pick, popular, favorite; any other position gets a generic
	 * prompt.
	 */
	override fun getPageTitle(position: Int): CharSequence? {
		return when (position) {
			0 -> "HotPick"
			1 -> "Popular"
			2 -> "Favorite"
			else -> "Select a template"
		}
	}
}
