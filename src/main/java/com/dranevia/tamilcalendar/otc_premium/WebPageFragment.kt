/*
 * Shows a page with a toolbar and one action button, and takes a subscription URL from the
 * fragment arguments under "subUrl". onViewCreated reads that URL, installs the toolbar as the
 * host AppCompatActivity's action bar with an up arrow, and wires two clicks: the navigation icon
 * forwards to the activity's back handling, and the button hands subUrl to the attached
 * PageActionListener. The host must be an AppCompatActivity for the toolbar casts to succeed.
 */
package com.dranevia.tamilcalendar.otc_premium

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dranevia.tamilcalendar.R
import listeners.PageActionListener

class WebPageFragment : Fragment() {
    private var listener: PageActionListener? = null
    /**
     * Stays null when the arguments are missing or lack "subUrl"; onActionClick reads it only when
     * the button is clicked.
     */
    private var subUrl: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as PageActionListener
        } catch (e: ClassCastException) {
            // Host does not implement the listener; it stays null
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
       return inflater.inflate(R.layout.fragment_purchase_go_ad_free, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When there is no arguments bundle, only an error is logged and the view setup below
        // still runs.
        arguments?.let {
            subUrl = it.getString("subUrl")
        } ?: Log.e("TAG", "Url Not Found")

        val pageTitleTextView = view.findViewById<TextView>(R.id.page_title_text)
        pageTitleTextView.text = getString(R.string.ad_free_title)
        val purchaseGoAdFreeToolbar = view.findViewById<Toolbar>(R.id.purchaseGoAdFreeToolbar)


        (activity as AppCompatActivity).setSupportActionBar(purchaseGoAdFreeToolbar)
        (activity as AppCompatActivity?)!!.getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity?)!!.getSupportActionBar()!!
            .setDisplayShowHomeEnabled(true)
        // The navigation icon defers to the activity's back handling, so the back stack or the
        // activity decides what closes.
        purchaseGoAdFreeToolbar.setNavigationOnClickListener { onBackClick(this,it) }

        val followFacebookButton = view.findViewById<Button>(R.id.followFacebookButton)
        followFacebookButton.setOnClickListener { onActionClick(this,it) }
    }
    private fun onBackClick(fragmentRef: WebPageFragment, v: View?) {
        fragmentRef.requireActivity().onBackPressed()
    }
    private fun onActionClick(fragmentRef: WebPageFragment, v: View?) {
        fragmentRef.listener!!.openSubsWebView(fragmentRef.subUrl!!)
    }
}
