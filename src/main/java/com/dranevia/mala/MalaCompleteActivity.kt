/*
 * Completion screen shown after a mala is finished. It reads the language and in-house ad settings
 * from default preferences and localises its texts. It then shows either an ad block built from
 * stored JSON or a share row. Confetti starts 600 ms after creation. The back text, close icon and
 * system back all go through the back dispatcher to one callback that returns result 666 and
 * finishes.
 */
package com.dranevia.mala

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.PromoAdapter
import com.airbnb.lottie.LottieAnimationView
import com.dranevia.utils.GlideHolder
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Size
import org.json.JSONException
import org.json.JSONObject
import nl.dionsegijn.konfetti.models.Shape

class MalaCompleteActivity:AppCompatActivity() {

    /**
     * Read from MALA_LANG in onCreate before checkLanguageSettings uses it; "en" selects English
     * and every other value selects Tamil.
     */
    private var language = "tm"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mala_complete_dialog)
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        language = preference.getString("MALA_LANG","tm")!!
        checkLanguageSettings()
        val closeBtn = findViewById<ImageView>(R.id.mala_complete_close)
        val backBtn = findViewById<TextView>(R.id.mala_complete_back)
        val konfettiView = findViewById<KonfettiView>(R.id.mala_end_confetti)
        val lottieView = findViewById<LottieAnimationView>(R.id.mala_complete_icon)
        lottieView.playAnimation()
        val adTitle = findViewById<TextView>(R.id.mala_inhouse_ads_title)
        val adSubTitle = findViewById<TextView>(R.id.mala_inhouse_ad_subtitle)
        val enableAd = preference.getString("MALA_ENABLE_IN_HOUSE_ADS","N")
        // The ad block appears only when the flag is exactly "Y" and MALA_IN_HOUSE_ADS_DATA
        // exists; otherwise the else branch hides it and shows the share row.
        if(enableAd.equals("Y")
            && preference.getString("MALA_IN_HOUSE_ADS_DATA",null) != null
        ) {
            //set layout visibility
            val adLayout = findViewById<LinearLayout>(R.id.mala_ads_layout)
            adLayout.setVisibility(View.VISIBLE)
            val shratxt = findViewById<LinearLayout>(R.id.mala_share_txt_layout)
            shratxt.setVisibility(View.GONE)
            val adImage = findViewById<ImageView>(R.id.mala_inhouse_ads)
            //set recyclet view
            val recyclerView = findViewById<RecyclerView>(R.id.mala_end_recycler_view)
            // The horizontal list holds the promo items parsed below.
            val layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
            recyclerView.setLayoutManager(layoutManager)
            recyclerView.hasFixedSize()
            //get data from preference
            val inHouseAdsData = preference.getString("MALA_IN_HOUSE_ADS_DATA","")!!
            //parse data
            val adsData = try { JSONObject(inHouseAdsData) } catch (e: JSONException) { JSONObject() }
            // A missing key throws JSONException: fields set before it stay set, the adapter is
            // never attached and the list stays empty. Data that is not JSON reads as no keys.
            try {
                adTitle.setText(adsData.getString("rudraCTitle"))
                adSubTitle.setText(adsData.getString("rudraCSubTitle"))
                GlideHolder.getRequestManagerForContext(applicationContext)
                    .load(adsData.getString("rudraCImage"))
                    .centerCrop()
                    .placeholder(R.drawable.ic_andro_640_360)
                    .into(adImage);
                // Each rudraList element must be an object with every key read below, or the whole
                // list is skipped.
                val listArray = adsData.getJSONArray("rudraList")
                val lenth = listArray.length()
                val infoList = ArrayList<AddressDetails>()
                var index = 0
                while (index < lenth) {
                    val list = listArray.getJSONObject(index)
                    // Promo values are packed into AddressDetails slots as they stand: rudraTitle
                    // into phone, originalPrice into name, offerPrice into email, isShowPrice into
                    // pincode, rudraInfo into city, rudraImage into addressLine1. The action
                    // object goes into addressLine2 as JSON text.
                    val info = AddressDetails()
                    info.phone = list.getString("rudraTitle")
                    info.name = list.getString("originalPrice")
                    info.email = list.getString("offerPrice")
                    info.pincode = list.getString("isShowPrice")
                    info.city = list.getString("rudraInfo")
                    info.addressLine1 = list.getString("rudraImage")
                    info.addressLine2 = list.getJSONObject("action").toString()
                    infoList.add(info)
                    index++
                }
                // Reached only if every item parsed; a list of zero items still gets an adapter.
                recyclerView.setAdapter(PromoAdapter(this,infoList))
            }catch (e: JSONException){
                e.printStackTrace()
            }


        }
        else{
            val adLayout = findViewById<LinearLayout>(R.id.mala_ads_layout)
            adLayout.setVisibility(View.GONE)
            val shratxt = findViewById<LinearLayout>(R.id.mala_share_txt_layout)
            shratxt.setVisibility(View.VISIBLE)
        }

        // Routing through the dispatcher rather than calling finish lets the callback registered
        // below set the result code.
        backBtn.setOnClickListener { view -> onBackPressedDispatcher.onBackPressed() }
        // The click listener is attached in both branches, even when the share row is hidden.
        val shareTxtLayout = findViewById<LinearLayout>(R.id.mala_share_txt_layout)
        shareTxtLayout.setOnClickListener { shareText() }
        closeBtn.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        val mHandler = Handler(Looper.getMainLooper())
        // startConfetti reads konfettiView.width; posting it rather than calling it inline runs it
        // after onCreate returns, once the view has had a layout pass.
        mHandler.postDelayed(
            object : Runnable{
                override fun run(){
                    startConfetti(konfettiView)
                }

            },600
        )
        if (MalaCounters.TOTAL_MALA_COUNT>=108) {
            mHandler.postDelayed(
                object : Runnable {
                    override fun run() {
                        doNothing()
                    }
                }
                , 1000
            )
        }
        // Result code 666 tells the calling activity that this screen was left by any of the three
        // back routes.
        onBackPressedDispatcher.addCallback(this,object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                setResult(666)
                finish()
            }

        })
    }

    private fun doNothing() {

    }

    /**
     * Particles emit along a line from x=20 to the view's width plus 5, at y=-50 just above the
     * top edge. They take any direction from 0 to 359 degrees and a speed between -4.3 and -1, and
     * live for 10 s without fading. streamFor(200, 600L) emits 200 per second for 600 ms, about
     * 120 particles in all.
     */
    private fun startConfetti(konfettiView: KonfettiView){
        konfettiView.build()
            .addColors(
                ContextCompat.getColor(this,R.color.color_confetti_1),
                ContextCompat.getColor(this,R.color.color_confetti_2),
                ContextCompat.getColor(this,R.color.color_confetti_3)
            )
            .setDirection(0.0,359.0)
            .setSpeed(-4.3f,-1f)
            .setFadeOutEnabled(false)
            .setTimeToLive((10*1000).toLong())
            .addShapes(Shape.Square, Shape.Circle)
            .addSizes(nl.dionsegijn.konfetti.models.Size(5),
                Size(7,6f)
                )
            .setPosition(20f,konfettiView.width+5f,-50f,-50f)
            .streamFor(200,600L)

    }

    /**
     * Sets the heading, content, back label and share text together, so a new language needs all
     * four strings.
     */
    private fun checkLanguageSettings() {
        val heading = findViewById<TextView>(R.id.mala_complete_heading)
        val subHeading = findViewById<TextView>(R.id.mala_complete_content)
        val backtxt = findViewById<TextView>(R.id.mala_complete_back)
        val sharetxt = findViewById<TextView>(R.id.mala_share_txt_tamil)
        if (language.equals("en")){
            heading.setText(getString(R.string.mala_complete_dialog_heading_eng))
            subHeading.setText(getString(R.string.mala_complete_dialog_content_eng))
            backtxt.setText(getString(R.string.language_en))
            sharetxt.setText(getString(R.string.mala_share_eng))
        }
        else{
            heading.setText(getString(R.string.mala_complete_dialog_heading_tam))
            subHeading.setText(getString(R.string.mala_complete_dialog_content_tam))
            backtxt.setText(getString(R.string.language_tm))
            sharetxt.setText(getString(R.string.mala_share_tamil))
        }
    }

    /**
     * Opens the system chooser with the shared text as a plain-text ACTION_SEND.
     */
    private fun shareText() {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
            Intent.EXTRA_TEXT,
            getString(R.string.text_to_share)
        )
        startActivity(Intent.createChooser(intent, getString(R.string.share_choser_title)))
    }
}
