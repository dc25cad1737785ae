/*
 * Shows a full-screen, transparent confirm-or-skip dialog whose title and message come from the
 * arguments bundle built by newInstance. It can also fly a coin image from a view inside the
 * dialog to a coin view outside it. Callers create the dialog with newInstance and register
 * listeners. They must call setTargetScoreView before addCoinWithAnimation, because that method
 * reads the lateinit coinImage. Only the first button tap acts: skip dismisses at once, while
 * confirm leaves dismissal to CoinAnimEndListener or the caller.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import com.dranevia.virtualpooja.R

class ConfirmDialogFragment : DialogFragment() {

    private var onConfirmListener: (() -> Unit)? = null
    private var onSkipListener: (() -> Unit)? = null
    /**
     * Set by whichever button is tapped first, so double taps and a later tap on the other button
     * are ignored.
     */
    private var userResponded = false

    private lateinit var dialogTitle: TextView
    private lateinit var dialogMessage: TextView
    private lateinit var btnYesContainer: CardView
    private lateinit var btnYes: TextView
    private lateinit var btnNo: AppCompatButton

    private var titleArg: String? = null
    private var messageArg: String? = null

    private lateinit var txtScore: TextView
    /**
     * Destination of the coin flight; accessing it before setTargetScoreView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var coinImage: ImageView

    /**
     * Sums a density-based base with a status-bar-based extra. For example, at density 3.0
     * (DENSITY_XXHIGH) the base is 69 px, and a 72 px status bar meets the 24 dp (72 px) tier,
     * adding 15 px for 84 px.
     */
    private fun calculateOffsetBasedOnSystemUI(): Int {
        val statusBarHeight = getStatusBarHeight()

        val densityDpi = resources.displayMetrics.densityDpi
        val baseOffset = when (densityDpi) {
            DisplayMetrics.DENSITY_XHIGH -> dpToPx(18)
            DisplayMetrics.DENSITY_XXHIGH -> dpToPx(23)
            DisplayMetrics.DENSITY_XXXHIGH -> dpToPx(25)
            else -> dpToPx(23)
        }

        val heightBasedAdjustment = when {
            statusBarHeight >= dpToPx(30) -> dpToPx(8)
            statusBarHeight >= dpToPx(24) -> dpToPx(5)
            else -> dpToPx(2)
        }

        return baseOffset + heightBasedAdjustment
    }

    /**
     * Truncates toward zero, so at density 2.75 a value of 18 dp gives 49.5, which becomes 49 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun getStatusBarHeight(): Int {
        var result = 0
        // Looks up the platform dimen by name; if it is missing, the id is 0 and the height stays
        // 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun addCoinWithAnimation(startView: TextView, coinAnimEnd: () -> Unit) {
        // This local coin shadows the field; this.coinImage below refers to the destination view.
        val coinImage = ImageView(requireContext()).apply {
            setImageResource(R.drawable.coin_icon)
            layoutParams = FrameLayout.LayoutParams(dpToPx(40), dpToPx(40))
        }

        val startLocation = IntArray(2)
        startView.getLocationOnScreen(startLocation)
        val endLocation = IntArray(2)
        this.coinImage.getLocationOnScreen(endLocation)

        // The 40 dp coin is centred horizontally on startView (minus half its width, 20 dp) and
        // placed 50 dp above startView's top.
        val startX = startLocation[0] + (startView.width / 2) - dpToPx(20)
        val startY = startLocation[1] - (dpToPx(50))
        // Returns before adding anything when the dialog or its window is absent.
        val decorView = dialog?.window?.decorView ?: return

        (decorView as? ViewGroup)?.addView(coinImage)
        coinImage.apply {
            x = startX.toFloat()
            y = startY.toFloat()
        }

        // Centres the coin over the destination view's screen position.
        val endX = endLocation[0] + (this.coinImage.width / 2) - dpToPx(20)
        val endY = endLocation[1] + (this.coinImage.height / 2) - dpToPx(20)

        // Holds the combined offset from calculateOffsetBasedOnSystemUI, which is subtracted from
        // the screen-based end Y.
        val statusBarHeight = calculateOffsetBasedOnSystemUI()

        val xAnim = ObjectAnimator.ofFloat(coinImage, "x", endX.toFloat())
        val yAnim = ObjectAnimator.ofFloat(coinImage, "y", endY.toFloat() - statusBarHeight)

        xAnim.duration = 1000
        yAnim.duration = 1000

        // Only the y animator gets the end listener; both animators run for 1000 ms, so they
        // finish together.
        yAnim.addListener(CoinAnimEndListener(decorView, coinImage, coinAnimEnd, this))

        xAnim.start()
        yAnim.start()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, both values stay null and are shown as empty text.
        arguments?.let {
            titleArg = it.getString("title")
            messageArg = it.getString("message")
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Transparent background
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.confirmation_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Filling the screen lets the coin travel anywhere inside the decor view, and zero dim
            // leaves the screen behind the dialog undarkened.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setDimAmount(0f)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialogTitle = view.findViewById(R.id.dialogTitle)
        dialogMessage = view.findViewById(R.id.dialogMessage)
        btnYesContainer = view.findViewById(R.id.btnYesContainer)
        btnYes = view.findViewById(R.id.btnYes)
        btnNo = view.findViewById(R.id.btnNo)

        btnYes.text = getString(R.string.homescreen_next_batsman)

        btnNo.text = getString(R.string.homescreen_skip_ni)

        dialogTitle.text = titleArg ?: ""
        dialogMessage.text = messageArg ?: ""

        // Confirm does not dismiss here; the dialog stays open until something else closes it.
        btnYesContainer.setOnClickListener {
            if (!userResponded) {
                userResponded = true
                onConfirmListener?.invoke()
            }
        }

        btnNo.setOnClickListener {
            if (!userResponded) {
                userResponded = true
                onSkipListener?.invoke()
                dismiss()
            }
        }
    }


    fun setOnConfirmListener(listener: () -> Unit) {
        this.onConfirmListener = listener
    }

    fun setSkipListener(listener: () -> Unit) {
        this.onSkipListener = listener
    }

    /**
     * Must be called before addCoinWithAnimation; scoreView is only stored.
     */
    fun setTargetScoreView(scoreView: TextView, coinImage: ImageView) {
        this.txtScore = scoreView
        this.coinImage = coinImage
    }

    companion object {
        /**
         * Stores title and message under the keys that onCreate reads back.
         */
        fun newInstance(title: String, message: String): ConfirmDialogFragment {
            val fragment = ConfirmDialogFragment()
            val args = Bundle().apply {
                putString("title", title)
                putString("message", message)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
