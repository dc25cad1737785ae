/*
 * Shows the user's coin balance and a paged list of coin transactions, loaded through
 * CoinHistoryViewModel. onCreate binds the views, shows the current coin count, and subscribes to
 * coinHistoryState. It then attaches an adapter backed by coinHistoryList and requests the first
 * page if the device is online. The adapter's load-more callback calls loadMoreHistory, and each
 * state emitted afterwards drives the screen. Loading shows a spinner or a footer row, success
 * appends the page, and errors switch to the no-network panel with a retry button.
 */
package com.dranevia.virtualpooja.ui.coinHistory

import android.os.Bundle
import com.dranevia.virtualpooja.data.remote.dto.CoinHistoryResponse
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.utils.NetworkUtils
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.remote.dto.CoinTransaction
import com.dranevia.virtualpooja.utils.ResultWrapper
import dagger.hilt.android.AndroidEntryPoint
import listeners.ItemClickListener
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener

@AndroidEntryPoint
class CoinHistoryActivity : Hilt_CoinHistoryActivity() {

    private val coinHistoryViewModel: CoinHistoryViewModel by viewModels()
    private lateinit var setErrorTitle: TextView
    private lateinit var setErrorMsg: TextView
    private lateinit var btnRetry: LinearLayout
    private var coinHistoryAdapter: CoinHistoryAdapter? = null
    private lateinit var coinHistoryRecyclerView:RecyclerView
    /**
     * The adapter receives this same list instance, so every change made here must be followed by
     * the matching notify call. A null entry marks the load-more footer row.
     */
    private lateinit var coinHistoryList:ArrayList<CoinTransaction?>
    private lateinit var progressBar: ProgressBar
    private lateinit var coinCardTitle: TextView
    private lateinit var coinCardValue: TextView
    private lateinit var emptyCoinHistory: TextView
    private lateinit var noInternetview: LinearLayout
    private lateinit var transHistoryContainer: LinearLayout
    private lateinit var coinCountView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin_history)
        // Goes through the dispatcher so any registered back callbacks run before the activity
        // finishes.
        findViewById<ImageView>(R.id.backBtn).setOnClickListener{
            onBackPressedDispatcher.onBackPressed()
        }
        coinHistoryRecyclerView = findViewById(R.id.coinHistoryList)
        progressBar = findViewById(R.id.progressBar)
        noInternetview = findViewById(R.id.noInternetLayout)
        transHistoryContainer = findViewById(R.id.transHistoryContainer)
        btnRetry = findViewById(R.id.btn_retry)
        setErrorTitle = findViewById(R.id.txt_error_title)
        setErrorMsg = findViewById(R.id.hi)
        coinCardTitle = findViewById(R.id.coinCardTitle)
        coinCardValue = findViewById(R.id.coinCardValue)
        emptyCoinHistory = findViewById(R.id.emptyCoinHistory)
        coinCountView = findViewById(R.id.coinCountTxtView)

        coinHistoryList = ArrayList()
        val coin = coinHistoryViewModel.getCurrentCoin()
        // Caps the badge text at four characters: a balance of 1500 shows "999+", and 999 shows
        // "999".
        coinCountView.text = if (coin > 999) {
            "999+"
        } else{
            coin.toString()
        }
        // The observer is registered before the first fetch so that the loading state from that
        // fetch is not missed.
        coinHistoryViewModel.coinHistoryState.observe(this) { result ->
            when (result) {

                /**
                 * Loading; a null entry is appended as the load-more footer
                 * when items are already shown
                 */
                is ResultWrapper.EmptyResult -> {
                    if (coinHistoryList.isNotEmpty()) {
                        // With 10 items already shown, the null footer is added at index 10 and
                        // notifyItemInserted(10) is sent.
                        coinHistoryList.add(null)
                        val lastItem = coinHistoryList.size - 1
                        coinHistoryAdapter?.notifyItemInserted(lastItem)
                    } else {
                        showLoadingIndicator(true)
                    }

                }

                /**
                 * Success
                 */
                is ResultWrapper.ValueResult -> {
                    transHistoryContainer.visibility = View.VISIBLE
                    showLoadingIndicator(false)

                    if (coinHistoryList.isNotEmpty()) {
                        val lastItem = coinHistoryList[coinHistoryList.size - 1]
                        if (lastItem == null) {
                            // After removal the size equals the footer's old index: 11 entries
                            // become 10, and notifyItemRemoved(10) names the removed row.
                            coinHistoryList.removeAt(coinHistoryList.size - 1)
                            coinHistoryAdapter?.notifyItemRemoved(coinHistoryList.size)
                        }
                    }

                    // A null value skips the card and list updates, but the footer is still
                    // removed and setLoaded still runs.
                    val response = result.value as CoinHistoryResponse?
                    if(response!=null) {
                        coinCardTitle.text = response.walletSummary.title
                        coinCardValue.text = response.walletSummary.value.toString()
                        // The new page starts right after the existing rows: 10 existing rows plus
                        // a page of 20 inserts positions 10 through 29.
                        val posiitionStart = coinHistoryList.size
                        coinHistoryList.addAll(response.tData)
                        coinHistoryAdapter?.notifyItemRangeInserted(posiitionStart, response.tData.size)
                        // The empty message appears only when nothing at all has been loaded. A
                        // later empty page keeps the existing rows on screen.
                        if(response.tData.isEmpty() && coinHistoryList.isEmpty()){
                            coinHistoryRecyclerView.visibility = View.GONE
                            emptyCoinHistory.visibility = View.VISIBLE
                        }else{
                            coinHistoryRecyclerView.visibility = View.VISIBLE
                            emptyCoinHistory.visibility = View.GONE
                        }
                    }
                    // Runs for every successful result, after the footer is removed and the page
                    // appended, so the next scroll can request more.
                    coinHistoryAdapter?.setLoaded()

                }

                /**
                 * Error
                 */
                is ResultWrapper.MessageResult -> {
                    // Every error, whatever its cause, is shown as the no-network panel.
                    showNoInternetView()
                }
            }
        }

        coinHistoryRecyclerView.layoutManager = LinearLayoutManager(
            this,
        )
        // coinHistoryList must already exist here, since the adapter holds on to this instance.
        coinHistoryAdapter = CoinHistoryAdapter(this, coinHistoryRecyclerView, coinHistoryList)
        coinHistoryRecyclerView.adapter = coinHistoryAdapter

        coinHistoryAdapter?.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Item clicks are ignored
            }
        })

        coinHistoryAdapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                coinHistoryViewModel.loadMoreHistory()
            }
        })

        // The first page is requested only when online. Otherwise the retry panel is shown
        // straight away, and loading starts only from its button.
        if (NetworkUtils.isOnline(this)) {
            coinHistoryViewModel.fetchCoinHistory()
        } else {
            showNoInternetView()
        }

    }

    private fun showLoadingIndicator(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Hides the spinner and the history and fills the error panel with fixed no-network texts.
     * This runs both on failed results and on the offline checks.
     */
    private fun showNoInternetView() {
        showLoadingIndicator(false)
        noInternetview.visibility = View.VISIBLE
        transHistoryContainer.visibility = View.GONE

        setErrorTitle.setText(R.string.header_no_network)
        setErrorMsg.setText(R.string.msg_no_network)
        val txtBtnTitle: TextView = findViewById(R.id.txt_btn_title)
        txtBtnTitle.setText(R.string.header_try_again)

        // Hides both panels and shows the spinner. If still offline it shows this panel again;
        // otherwise the fetch's observed results decide what appears next.
        btnRetry.setOnClickListener {
            showLoadingIndicator(true)
            noInternetview.visibility = View.GONE
            transHistoryContainer.visibility = View.GONE
            if (NetworkUtils.isOnline(this)) {
                coinHistoryViewModel.fetchCoinHistory()
            } else {
                showNoInternetView()
            }
        }

    }
}
