/*
 * Menu fragment with a back button and two cards, ads-free and prime management. It passes each
 * tap to the hosting activity through SubscriptionActions. The host reference is taken in onAttach
 * and dropped in onDetach, so taps only have an effect while the fragment is attached to a host
 * that implements the interface.
 */
package com.dranevia.tamilcalendar.donate.managesubscription

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.dranevia.tamilcalendar.R

class ManageSubsMenuFragment : Fragment() {

    /**
     * Host activity cast in onAttach; it stays null if the host does not implement
     * SubscriptionActions, which makes the card taps no-ops.
     */
    private var callbacks: SubscriptionActions? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.manage_subs_menu_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val imgBackMoratoriumDialog =
            view.findViewById<FrameLayout>(R.id.back_manage_subs)
        val manageAdsFreeSubs =
            view.findViewById<CardView>(R.id.manage_ads_free_subs)
        val managePrimeSubs =
            view.findViewById<CardView>(R.id.manage_prime_subs)

        imgBackMoratoriumDialog.setOnClickListener { view: View ->
            onBackClicked(view)
        }

        manageAdsFreeSubs.setOnClickListener { v: View ->
            onAdsFreeClicked(
                v
            )
        }
        managePrimeSubs.setOnClickListener { v: View -> onPrimeClicked(v) }
    }

    private fun onBackClicked(view: View?) {
        // Goes through the dispatcher so the host's back callback decides whether to pop this
        // fragment or finish the activity.
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    private fun onAdsFreeClicked(view: View?) {
        callbacks?.openAdsFreeManageSubs()
    }

    private fun onPrimeClicked(view: View?) {
        callbacks?.openPrimeManageSubs()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host without the interface throws ClassCastException here; it is logged, not
            // rethrown, so attaching still succeeds.
            callbacks = context as SubscriptionActions
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    override fun onDetach() {
        super.onDetach()
        try {
            // Dropping the reference keeps the fragment from calling an activity it is no longer
            // attached to.
            callbacks = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
