/*
 * Hosts the article list screen by placing a NotificationDashFrag, with the category id from the
 * launching intent (default 1), in the notify_contain container. It also installs a back handler
 * that shows an interstitial, then pops the fragment back stack or finishes the activity.
 * networkStatus is a shared string that the fragment reads to choose its error view.
 */
package com.dranevia.tamilcalendar.articlelist.view

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.dranevia.tamilcalendar.BaseActivity
import com.dranevia.tamilcalendar.R

class ArticleListActivity : AppCompatActivity() {
    companion object {
        /**
         * Shared by every instance; when the category load fails, the fragment compares it to
         * "Available" ignoring case, and any other value gives the network error view.
         */
        var networkStatus: String = "Unavailable"
    }
    private fun showFullScreenAds() {
        try {
            val baseActivity = object : BaseActivity() {}
            baseActivity.LoadModuleInterstitialAd()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_archive)
        val categoryId = intent.getIntExtra("categoryId", 1)

        val fragmentManager = supportFragmentManager
        var notificationFrag = fragmentManager.findFragmentByTag("notification_list")
        if (notificationFrag != null) {
            fragmentManager.beginTransaction().remove(notificationFrag)
            notificationFrag =
                fragmentManager.findFragmentByTag("notification_list")
        }


        // Adds a list fragment only if none is found under "notification_list"; it goes on the
        // back stack, so the stack count is 1 while only the list is shown.
        if (notificationFrag == null) {
            val notificationFrag =NotificationDashFrag()
            val bundle = Bundle()
            bundle.putInt("categoryId", categoryId)
            notificationFrag.arguments = bundle
            fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(R.id.notify_contain, notificationFrag, "notification_list")
                .addToBackStack("notification_list")
                .commit()
        }

        // A callback that a fragment registers later for its view lifecycle takes precedence over
        // this one while it is enabled.
        onBackPressedDispatcher.addCallback(this, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showFullScreenAds()
                // For example, with the archive fragment above the list, the count is 2 and one
                // entry is popped; at a count of 1 the activity finishes instead of leaving the
                // container empty.
                if (supportFragmentManager.backStackEntryCount > 1)
                    supportFragmentManager.popBackStackImmediate()
                else
                    this@ArticleListActivity.finish()
            }
        })
    }
}
