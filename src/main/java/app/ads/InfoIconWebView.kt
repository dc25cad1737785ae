/*
 * Shows an HTML ad in a web view and can overlay a tappable info icon on a RelativeLayout.
 * Construction adds the web view container and at once reports the ad as loaded and ready.
 * addInfoIcon sizes and places the icon from InfoIconConfig in dp and adds it hidden. It also
 * launches a coroutine on the injected dispatcher that fetches the icon image and then shows the
 * icon, and destroy cancels that job. A tap on the icon sends an InfoIconClickEvent to the
 * impression listener.
 */
package app.ads

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.ads.InfoIconConfig.InfoIconCorner
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class InfoIconWebView(
    context: Context,
    baseUrl: String,
    html: String,
    private val infoIcon: InfoIconConfig,
    eventTracker: EventTracker2,
    private val callback: AdCallback,
    private val impressionInterface: ImpressionListener,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main,
    cbWebViewFactory: (Context) -> WebViewContainer = { WebViewContainer(it) },
    private val cbImageDownloader: ImageDownloader = ImageDownloader(),
) : BaseAdView(
    context,
    html,
    callback,
    impressionInterface,
    baseUrl,
    eventTracker,
    cbWebViewFactory,
    factoryHtmlAdWebView = { cb, et ->
        HtmlAdWebView(
            impressionInterface,
            ContextHolder(context = context),
            cb,
            et,
        )
    },
) {
    // Cleared on completion or in destroy, so destroy cancels only a download still running.
    private var imageJob: Job? = null

    init {
        addView(webViewContainer)

        // Both callbacks fire during construction, before any info icon is added.
        callback.onAdLoaded()
        callback.onAdReady()
    }

    override fun destroy() {
        // Cancels any icon download still in flight before the base class destroys the view.
        imageJob?.cancel()
        imageJob = null
        super.destroy()
    }

    // Falls back to using dp as pixels when no density is available; for example, 15 dp at density
    // 1.5 is 22.5, rounded to 23.
    private fun dpToPx(dp: Double): Int {
        val density = context?.resources?.displayMetrics?.density
        return (if (density != null) dp * density else dp).roundToInt()
    }

    fun addInfoIcon(container: RelativeLayout) {
        val params = RelativeLayout.LayoutParams(
            dpToPx(infoIcon.size().width()),
            dpToPx(infoIcon.size().height())
        ).apply {
            when (infoIcon.corner()) {
                InfoIconCorner.TOP_LEFT -> {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
                InfoIconCorner.TOP_RIGHT -> {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
                InfoIconCorner.BOTTOM_LEFT -> {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
                InfoIconCorner.BOTTOM_RIGHT -> {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
            }
            // The horizontal margin applies to left and right and the vertical margin to top and
            // bottom, whatever the corner.
            setMargins(
                dpToPx(infoIcon.margin().horizontal()),
                dpToPx(infoIcon.margin().vertical()),
                dpToPx(infoIcon.margin().horizontal()),
                dpToPx(infoIcon.margin().vertical()),
            )
        }

        val icon = ImageView(context).apply {
            // This bundled drawable stays if the download yields no bitmap.
            setImageResource(R.drawable.info_icon)
            setOnClickListener {
                onInfoIconClicked(it)
            }
            visibility = View.GONE
        }

        // The icon stays hidden until the remote image has been fetched (or failed to).
        imageJob =
            CoroutineScope(dispatcher)
                .launch {
                    cbImageDownloader.download(imageUrl = infoIcon.imageUrl())?.apply {
                        icon.setImageBitmap(this)
                    }
                    icon.visibility = View.VISIBLE
                }.also {
                    // Runs on normal completion and on cancellation alike.
                    it.invokeOnCompletion {
                        imageJob = null
                    }
                }

        container.addView(icon, params)

        // The callback receives the icon while it may still be hidden.
        callback.onInfoIconAdded(icon)
    }

    private fun onInfoIconClicked(@Suppress("unused") it: View) {
        // inIntegratorApp is always false for clicks from this view.
        impressionInterface.onEvent(
            InfoIconClickEvent(
                infoIconId = infoIcon.id(),
                inIntegratorApp = false,
            ),
        )
    }
}
