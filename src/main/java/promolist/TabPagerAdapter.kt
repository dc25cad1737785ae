/*
 * Feeds a ViewPager2 one NotificationListFrag page per notification category, building each page
 * from the id of the category at that position.
 */
package promolist

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.model.NotifyCategoryModel
import com.dranevia.tamilcalendar.articlelist.view.NotificationListFrag

class TabPagerAdapter(
    private var fm: FragmentManager,
    lifecycle: Lifecycle,
    private var tabList: ArrayList<NotifyCategoryModel>
) :
    FragmentStateAdapter(fm, lifecycle) {
    override fun getItemCount(): Int {
        return tabList.size
    }

    /**
     * FragmentStateAdapter calls this whenever a page is needed, so each call returns a new
     * fragment.
     */
    override fun createFragment(position: Int): Fragment {
        return NotificationListFrag.newInstance(tabList[position].id)
    }

}
