/*
 * Shows the pooja songs in a list, lets the user toggle play and pause per row, and on
 * confirmation passes the chosen song back to the activity-scoped room view model before going
 * back. Songs flow from the room view model's list into this fragment's own view model as copies;
 * that view model's state then refills the adapter's list. The coin count, also read from the room
 * view model, is shown capped at 999+.
 */
package com.dranevia.virtualpooja.ui.poojaSongs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.model.PoojaSongs
import com.dranevia.virtualpooja.ui.homeScreen.PoojaRoomViewModel
import com.dranevia.virtualpooja.utils.ResultWrapper
import listeners.ItemClickListener

class PoojaSongsFragment : Fragment() {

    private val poojaSongsViewmodel: PoojaSongsViewModel by viewModels()
    private val poojaRoomViewModel : PoojaRoomViewModel by activityViewModels()
    private var poojaSongsRecyclerview: RecyclerView? = null
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private var poojaSongsDataList : ArrayList<PoojaSongs?>? = null
    private var poojaSongsAdapter: SongsAdapter? = null
    private lateinit var coinCountView : TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.songs_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A fresh list is made by setupRecyclerView when the view is next created.
        poojaSongsDataList?.clear()
        poojaSongsAdapter = null
        poojaSongsRecyclerview = null
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        // setupViews must run first, because this step attaches the adapter to the RecyclerView it
        // looks up; observers come after so the adapter exists when data arrives.
        setupRecyclerView()
        setupObservers()

        coinCountView = view.findViewById(R.id.coinCountTextView)
        // For example, 1500 shows "999+" and 999 shows "999".
        poojaRoomViewModel.currentCoin.observe(viewLifecycleOwner){ count ->
            coinCountView.text = if (count > 999) "999+" else count.toString()
        }

        if(savedInstanceState == null)
            // Only on first creation, so a recreated view keeps the selection its surviving view
            // model already has.
            poojaSongsViewmodel.updateSelectUsingId()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupObservers(){
        poojaSongsViewmodel.poojaSongsState.observe(viewLifecycleOwner, Observer { resultWrapper ->
            when(resultWrapper){
                is ResultWrapper.ValueResult -> {
                    val poojaData = resultWrapper.value
                    if (poojaData != null){
                        poojaSongsDataList?.clear()
                        // Refilling in place keeps the list the adapter was built with.
                        poojaSongsDataList?.addAll(poojaData as List<PoojaSongs>)
                        poojaSongsAdapter?.notifyDataSetChanged()
                    }
                }
                else -> null
            }
        })

        // When the fragment view model already holds the songs, the first value replayed here is
        // skipped so the playing and selected flags are kept.
        val currentState = poojaSongsViewmodel.poojaSongsState.value
        // LiveData delivers its current value to a new observer, so when songs are already loaded
        // that first delivery is dropped once and later updates still pass.
        var skipReplay = currentState is ResultWrapper.ValueResult && currentState.value != null
        poojaRoomViewModel.poojaSongsList.observe(viewLifecycleOwner) {
                newList ->
            if (skipReplay) {
                skipReplay = false
                return@observe
            }
            // Each item is copied with copy() into a new list, so the fragment view model works on
            // its own objects.
            poojaSongsViewmodel.setSongListState(ArrayList(newList.map { it.copy() }))
        }
    }

    private fun setupRecyclerView(){

        poojaSongsDataList = ArrayList()

        poojaSongsRecyclerview?.layoutManager = LinearLayoutManager(requireActivity())
        // Both this callback and the item click listener toggle the song at the given position.
        poojaSongsAdapter = SongsAdapter(poojaSongsDataList!!){
            songPosition -> poojaSongsViewmodel.togglePlayPause(songPosition)
        }
        poojaSongsRecyclerview?.adapter = poojaSongsAdapter
        poojaSongsAdapter?.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                poojaSongsViewmodel.togglePlayPause(position)
            }
        })
    }

    private fun setupViews(view: View){
        poojaSongsRecyclerview = view.findViewById(R.id.rv_pooja_songs_list)
        view.findViewById<TextView>(R.id.setPoojaMusic).setOnClickListener {

            // The selection is saved before its index and playing state are read and sent to the
            // room view model, then the screen goes back.
            poojaSongsViewmodel.saveSelectedSong()

            val isSelctedSongPlayed = poojaSongsViewmodel.isSongPlaying()
            val  selectedSongIndex = poojaSongsViewmodel.currentSelectedSongIndex
            poojaRoomViewModel.setSelectedSong(selectedSongIndex,isSelctedSongPlayed)

            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        view.findViewById<View>(R.id.layout_back_btn).setOnClickListener {
            // Unlike the set button, this leaves without saving the selection.
            parentFragmentManager.popBackStack()
        }
    }
}
