/*
 * Hosts one full-screen fragment chosen by the "screen" extra of the launching intent, and for
 * most screens passes the "url" extra to that fragment as an argument. Each show method adds a new
 * fragment into R.id.fragment_container under a fixed tag, and every one except the premium web
 * page also pushes a back-stack entry under that tag. Hosted fragments call back into this
 * activity: received text opens the premium page, openSubsWebView opens a web view, and
 * reloadSettings removes the premium page and reloads subscription info. Activity results go to
 * every attached fragment, and back finishes the activity when one back-stack entry remains.
 */
package com.dranevia.utils

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.video.VideoFragment
import com.dranevia.tamilcalendar.R
import com.dranevia.tamilcalendar.otc_premium.OtcPremiumSubsInfoFrag
import com.dranevia.tamilcalendar.otc_premium.TextCallback
import com.dranevia.tamilcalendar.otc_premium.WebPageFragment
import listeners.PageActionListener
import listeners.RetryListener

class FragWrapperActivity : AppCompatActivity(), PageActionListener, RetryListener, TextCallback {
    /**
     * Set only by showSubsInfoFragment; otherwise it stays null, and the safe call in
     * reloadSettings skips the reload.
     */
    private var subsInfoFrag: OtcPremiumSubsInfoFrag? = null

    private fun showPremiumFragment(url: String) {
        val fragmentManager = supportFragmentManager
        val webPage = WebPageFragment()
        val bundle = Bundle()
        bundle.putString("subUrl", url)
        webPage.arguments = bundle
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // No back-stack entry is pushed for this page, so it is taken down by tag through
        // reloadSettings rather than by popping.
        fragmentTransaction.add(R.id.fragment_container, webPage, "upgrade_to_premium_frag")
        fragmentTransaction.commit()
    }

    private fun showVideoFragment(videoId: String) {
        val fragmentManager = supportFragmentManager
        val fragment: Fragment = VideoFragment()
        val args = Bundle()
        args.putString("videoId", videoId)
        fragment.setArguments(args)
        var transaction = fragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.add(R.id.fragment_container, fragment, "video_frag")
        // The entry name matches the tag; when this fragment is the only entry, onBackPressed sees
        // a count of 1 and finishes the activity.
        transaction.addToBackStack("video_frag")
        transaction.commit()
    }

    private fun showWebViewFragment(loadurl: String) {
        val fragmentManager = supportFragmentManager
        val webviewScheme: Fragment = OtcWebviewFrag()
        val bundle = Bundle()
        bundle.putString("url", loadurl)
        webviewScheme.arguments = bundle
        val transaction = fragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.add(R.id.fragment_container, webviewScheme, "webview_frag")
        transaction.addToBackStack("webview_frag")
        transaction.commit()
    }

    private fun showSubsInfoFragment() {
        val fragmentManager = supportFragmentManager
        // Each call replaces the field with a fresh instance, so reloadSettings reaches the most
        // recently shown one.
        subsInfoFrag = OtcPremiumSubsInfoFrag()
        val transaction = fragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.add(R.id.fragment_container, subsInfoFrag!!, "subsinfo_frag")
        transaction.addToBackStack("subsinfo_frag")
        transaction.commit()
    }

    private fun showT2sFragment(loadurl: String) {
        val fragmentManager = supportFragmentManager
        val webviewScheme: Fragment = TtsFragment()
        val bundle = Bundle()
        bundle.putString("url", loadurl)
        webviewScheme.arguments = bundle
        val transaction = fragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.add(R.id.fragment_container, webviewScheme, "t2s_frag")
        transaction.addToBackStack("t2s_frag")
        transaction.commit()
    }

    /**
     * Drops the premium web page if it is showing, then asks the subscription-info fragment to
     * reload, passing an empty string.
     */
    override fun reloadSettings() {
        removeFragmentByTag("upgrade_to_premium_frag")
        subsInfoFrag?.loadSubsInfo("")
    }

    /**
     * Does nothing if no fragment has this tag; otherwise it commits the removal and also pops the
     * top back-stack entry.
     */
    fun removeFragmentByTag(tag: String) {
        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(fragment)
            transaction.commit()
            fragmentManager.popBackStack()
        }
    }

    /**
     * The received text is used directly as the URL of the premium page.
     */
    override fun onTextReceived(subsUrl: String) {
        showPremiumFragment(subsUrl)
    }

    /**
     * Every attached fragment receives the result, whichever one started the request, so each must
     * check requestCode itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, datas: Intent?) {
        super.onActivityResult(requestCode, resultCode, datas)
        val fragments = supportFragmentManager.getFragments()
        for (fragment in fragments) {
            fragment.onActivityResult(requestCode, resultCode, datas)
        }
    }

    override fun onBackPressed() {
        // With one entry left, popping would leave an empty container, so the activity closes
        // instead; e.g. a launch with "VIDEO" gives a count of 1, and back closes the screen.
        if (supportFragmentManager.getBackStackEntryCount() == 1)
            finish()
        else
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragmentcontainer_layout)
        val extras = intent.extras
        if (extras != null) {
            try {
                // Both extras default to an empty string when absent; an empty or unknown screen
                // value matches no branch and leaves the container empty.
                val loadurl = extras.getString("url", "")
                val screen = extras.getString("screen", "")
                when (screen) {
                    "VIDEO" -> showVideoFragment(loadurl.toString())
                    "FSWA" -> showWebViewFragment(loadurl.toString())
                    "SUBSINFO" -> showSubsInfoFragment()
                    "T2S" -> showT2sFragment(loadurl.toString())
                }
            } catch (e: Exception) {
                // An exception here is only logged, and the activity stays open with nothing in
                // the container.
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Opens the URL in the general web view fragment, stacked above whatever is showing.
     */
    override fun openSubsWebView(url: String) {
        showWebViewFragment(url)
    }
}
