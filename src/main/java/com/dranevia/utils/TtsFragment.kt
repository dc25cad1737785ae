/*
 * Fetches an article by a POST request and reads its paragraphs aloud with Android text-to-speech,
 * one utterance per paragraph, while a seek bar tracks the paragraph index. onViewCreated wires
 * the views and creates the engine. When the engine reports success in onInit and the Tamil
 * (India) language is usable, requestArticle runs; parseArticle fills paragraphs and calls
 * playText, and each onDone moves currentPosition on and calls playText again until the list runs
 * out. The buttons, seek bar, lifecycle hooks and speech callbacks all share currentPosition,
 * isPlaying and paragraphs.
 */
package com.dranevia.utils

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.dranevia.tamilcalendar.R
import java.util.Locale
import org.json.JSONObject

class TtsFragment : Fragment() , TextToSpeech.OnInitListener {
    /**
     * Index of the paragraph being spoken or spoken next; it equals paragraphs.size once reading
     * has finished, and startPlayback treats that value as a request to rewind.
     */
    private var currentPosition = 0
    private var tts: TextToSpeech? = null
    /**
     * Guards startPlayback and pausePlayback so repeated calls do not stop or restart speech
     * twice, and decides whether updateAnimation plays or pauses.
     */
    private var isPlaying = false
    private var paragraphs: MutableList<String> = mutableListOf()
    private lateinit var articleImage: ImageView
    private lateinit var titleView: TextView
    private lateinit var playButton: ImageView
    private lateinit var skipButton: ImageView
    private lateinit var restartButton : ImageView
    private lateinit var seekBar: SeekBar
    private var url: String? = null
    private lateinit var animationView: LottieAnimationView
    private lateinit var errorLayout: LinearLayout
    lateinit var loadingProgress: ProgressBar
    private lateinit var errorTitleView : TextView
    private lateinit var retryButton : TextView
    private lateinit var playerLayout : RelativeLayout

    private val handler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerLayout = view.findViewById(R.id.playerLayout)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)

        val premBtn = view.findViewById<ImageView>(R.id.image_prem)
        val pf = UserInfoProvider(requireActivity())
        // A premium flag of "Y" hides the upgrade button; any other value shows it.
        if ((pf.premiumPlanFlag) == "Y") {
            premBtn.visibility = View.GONE
        } else {
            premBtn.visibility = View.VISIBLE
        }

        premBtn.setOnClickListener {
            openSubscriptionScreen()
        }
        val mActivity = activity as AppCompatActivity
        mActivity.setSupportActionBar(toolbar)
        mActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mActivity.supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        url = arguments?.getString("url")

        // Initialize Text-to-Speech
        tts = TextToSpeech(requireActivity(), this)

        animationView = view.findViewById(R.id.lottie_animation)
        paragraphs = ArrayList()
        playButton = view.findViewById(R.id.btn_play)
        seekBar = view.findViewById(R.id.seek_bar)
        skipButton = view.findViewById(R.id.btn_fwd)
        restartButton= view.findViewById(R.id.btn_rev)
        titleView= view.findViewById(R.id.txtvw_articletitle)
        articleImage = view.findViewById(R.id.imgvw_articleimg)
        errorTitleView= view.findViewById(R.id.txtvw_replay)
        retryButton = view.findViewById(R.id.btn_makerpt)
        retryButton.setOnClickListener {
            retryLoad(view)
        }
        errorLayout = view.findViewById(R.id.ll_errormain)
        loadingProgress = view.findViewById(R.id.pbar_loading)
        // The animation runs while the article loads; updateAnimation later pauses or resumes it
        // along with playback.
        animationView.playAnimation()

        playButton.setOnClickListener {
            if (isPlaying) {
                pausePlayback()
            } else {
                startPlayback()
            }
        }
        // Passing paragraphs.size to playText takes its out-of-range branch, which ends playback
        // and leaves currentPosition at the end, so the next play starts again from paragraph 0.
        skipButton.setOnClickListener {
            seekBar.progress=paragraphs.size
            tts!!.stop()
            playText(paragraphs.size)
        }


        // Restart playback button
        restartButton.setOnClickListener {
            // Stopping first matters because playText queues with QUEUE_ADD, so without stop the
            // first paragraph would wait behind the current one.
            seekBar.progress=0
            tts!!.stop()
            playText(0)
        }

        // The seek bar's maximum is paragraphs.size, so dragging it to the end acts like skip.
        // Only user drags react, so updateProgressBar's own setProgress calls do not trigger a
        // loop of restarts.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    tts!!.stop()
                    currentPosition = progress
                    playText(currentPosition)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Opens the wrapper activity on its subscription screen, passing an empty url.
     */
    fun openSubscriptionScreen() {
        val intent = Intent(requireActivity(), FragWrapperActivity::class.java)
        val bundle = Bundle()
        bundle.putString("url", "")
        bundle.putString("screen", "SUBSINFO")
        intent.putExtras(bundle)
        startActivity(intent)
    }

    fun retryLoad(mView : View){
        mView.findViewById<View>(R.id.pbar_loading).visibility = View.VISIBLE
        mView.findViewById<View>(R.id.ll_errormain).visibility = View.GONE
        requestArticle()
    }

    /**
     * Volley calls getParams when it builds the form body. A successful response goes to
     * parseArticle and any error goes to showError. The "T2S" tag lets onDestroy cancel the
     * request if it is still pending.
     */
    private fun requestArticle(){
        loadingProgress.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        val jsonRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST, url,
                Response.Listener { response: String? -> parseArticle(response) },
                Response.ErrorListener { error: VolleyError? -> showError() }
            ) {

                override fun getParams(): MutableMap<String, String> {
                    val userInfo = UserInfoProvider(requireActivity())
                    val params: HashMap<String, String> = HashMap<String, String>()
                    params.put("appDetails", userInfo.getAppInfoJson())
                    params.put("userDetails", userInfo.getUserInfoJson())

                    return params
                }
            }

        VolleyManager.getInstance(requireActivity()).addRequestWithTag(jsonRequest, "T2S")
    }

    /**
     * Expects an object holding articletitle, an optional imgUrl and a desc array of objects, each
     * with a para string. A missing required key throws, which the catch turns into the error
     * screen. A null response only hides the spinner.
     */
    private fun parseArticle(response: String?) {
        loadingProgress.visibility = View.GONE
        if (response != null) {
            try {
                val articlejson = JSONObject(response)
                val title = articlejson.getString("articletitle")
                val imgurl = articlejson.optString("imgUrl")
                val desc = articlejson.getJSONArray("desc")
                paragraphs.clear()
                for (i in 0 until desc.length()) {
                    val para = desc.getJSONObject(i).getString("para") // Use getString directly
                    paragraphs.add(para) // Add the paragraph to the list
                }

                // Bind the JSON data to the UI elements
                titleView.text = title
                ImageLoaderUtils.loadImageWithPlaceholder(requireActivity(), imgurl, articleImage, R.drawable.news, false)
                // With 5 paragraphs the seek bar ranges from 0 to 5, and 5 means reading has
                // finished.
                seekBar.max=(paragraphs.size)
                seekBar.progress=(0)
                // Starts from currentPosition rather than 0; on the first load that value is still
                // 0.
                playText(currentPosition)

            } catch (e: Exception) {
                e.printStackTrace()
                showError()
            }
        }
    }
    /**
     * Hides the player and the spinner and shows the retry message in their place.
     */
    fun showError(){
        if (playerLayout.visibility == View.VISIBLE)
        requireActivity().runOnUiThread { playerLayout.visibility = View.GONE }
        errorLayout.visibility = View.VISIBLE
        loadingProgress.visibility = View.GONE
        errorTitleView.setText(R.string.string_notalking)
        retryButton.setText(R.string.string_tapretry)
    }

    /**
     * pausePlayback stops the engine but keeps currentPosition, so onResume restarts that same
     * paragraph from its beginning.
     */
    override fun onPause() {
        super.onPause()
        if (tts != null) {
            pausePlayback()
        }
    }

    /**
     * Also runs on first display, before any article has arrived. Worked case: paragraphs is empty
     * and currentPosition is 0, so startPlayback keeps 0, sets isPlaying and calls playText(0).
     * That call takes the out-of-range branch, clears isPlaying, cancels the animation and shows
     * the play icon.
     */
    override fun onResume() {
        super.onResume()

        if (tts != null) {
            startPlayback()
        }
    }

    /**
     * Releases the speech engine and cancels any pending article request, so no response callback
     * reaches this fragment after it is destroyed.
     */
    override fun onDestroy() {
        if (tts != null) {
            tts!!.stop()
            tts!!.shutdown()
        }
        VolleyManager.getInstance(requireActivity()).requestQueue.cancelAll("T2S")
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Called by the engine once it finishes starting up. If the language data is missing or
     * unsupported, no article is requested and the loading state remains. The progress listener is
     * attached whatever the status.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val result = tts!!.setLanguage(Locale("ta", "IN"))
            // The trailing arguments ask for a voice that does not require a network connection
            // and has no extra features.
            val tamilVoice= Voice("voice", Locale("ta", "IN"), Voice.QUALITY_VERY_HIGH, Voice.LATENCY_VERY_LOW, false, null)
            tts!!.setVoice(tamilVoice)
            tts!!.setSpeechRate(1.2f)


            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            } else {
               requestArticle()
            }
        }

        // These callbacks arrive off the main thread, which is why each UI change is posted
        // through runOnUiThread.
        tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {
                // Optional: Handle start of speech
                if (loadingProgress.visibility == View.VISIBLE)
                    requireActivity().runOnUiThread { loadingProgress.visibility = View.GONE }
            }

            // Chains playback: each finished utterance advances the index and queues the next
            // paragraph. Past the last one, playText marks playback as finished.
            override fun onDone(utteranceId: String){
                // Handle completion here
                requireActivity().runOnUiThread {
                    currentPosition++ // Move to the next paragraph
                    playText(currentPosition) // Read the next paragraph
                    updateProgressBar()
                }
            }
            override fun onError(utteranceId: String) {
                // Optional: Handle error
            }
        })
    }

    /**
     * For an index in range, it records the index, queues that paragraph with the index as its
     * utterance id and shows the pause icon. Otherwise it ends playback and stores the index as it
     * is.
     */
    private fun playText(currentPlayTextPosition: Int) {
        if (paragraphs.size > currentPlayTextPosition) {
            currentPosition = currentPlayTextPosition
            playButton.setImageResource(R.drawable.pause)
            val params = HashMap<String, String>()
            params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = currentPosition.toString()
            if (playerLayout.visibility == View.GONE)
                requireActivity().runOnUiThread { playerLayout.visibility = View.VISIBLE }
            // QUEUE_ADD appends to whatever is already queued, so any caller that jumps to another
            // position calls stop first.
            tts!!.speak(
                paragraphs.get(currentPlayTextPosition),
                TextToSpeech.QUEUE_ADD,
                params
            ) // Use a unique utterance ID

            if (!isPlaying) {
                isPlaying = true
                updateAnimation()
            }
        } else {

            // Because isPlaying is cleared first, the pausePlayback call here does nothing; the
            // animation is cancelled directly instead.
            if (isPlaying) {
                isPlaying = false
                pausePlayback()
                requireActivity().runOnUiThread {animationView.cancelAnimation()}
            }
            currentPosition = currentPlayTextPosition
            playButton.setImageResource(R.drawable.play)
        }
    }

    /**
     * Rewinds only from the finished state: with 5 paragraphs, a currentPosition of 5 becomes 0,
     * while 3 resumes at paragraph 3.
     */
    private fun startPlayback() {
        if (!isPlaying) {
            if (currentPosition == paragraphs.size) {
                currentPosition = 0
            }
            // Setting isPlaying before playText means playText skips its own first-start branch,
            // so the animation is started only once.
            isPlaying = true
            updateAnimation()
            updateProgressBar()
            playText(currentPosition)
        }
    }

    /**
     * stop drops the current utterance and any queued ones, and currentPosition stays unchanged.
     */
    private fun pausePlayback() {
        if (isPlaying) {
            tts!!.stop()
            playButton.setImageResource(R.drawable.play)
            isPlaying = false
            updateAnimation() // Stop animation
        }
    }

    private fun updateAnimation() {
        if (isPlaying) {
            animationView.playAnimation()
        } else {
            animationView.pauseAnimation()
        }
    }

    /**
     * This setProgress call reaches the listener with fromUser false, so speech is not restarted.
     */
    private fun updateProgressBar() {
        requireActivity().runOnUiThread { seekBar.setProgress(currentPosition) }
    }
}
