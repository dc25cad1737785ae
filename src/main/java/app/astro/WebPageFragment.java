/*
 * Shows the page named in the arguments in a WebView with JavaScript and DOM storage enabled, a
 * title from the arguments and a progress bar while pages load. A MyJavaScriptInterface object is
 * exposed to page script as webPages. During navigation it stays attached only for URLs whose
 * scheme, host and port match the starting URL. A load error blanks the view and closes the host
 * activity.
 */
package app.astro;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.MyJavaScriptInterface;
import com.dranevia.tamilcalendar.R;

//This Fragment shows a web page with a title bar and a progress bar
public class WebPageFragment extends Fragment {

	 /**
	  * url is the starting page and also the origin that isSameOrigin compares against.
	  */
	 private String url = "", title = "", loadingContent="";

	 private WebView webView;
     private TextView titleText;
     private ProgressBar progressBar;
     private View rootView;
     private MyJavaScriptInterface jsInterface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.webpage_view, container, false);

        ImageView backImage = rootView.findViewById(R.id.imgv_back);
        backImage.setImageResource(R.drawable.whatsapp_bot_whiteicon);

        titleText = rootView.findViewById(R.id.textPageTitle);
        progressBar = rootView.findViewById(R.id.pageProgressBar);
        webView = rootView.findViewById(R.id.webView);
        webView.clearHistory();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        jsInterface = new MyJavaScriptInterface(getActivity());
        // Attached before the first load, which targets the starting url itself.
        webView.addJavascriptInterface(jsInterface, "webPages");
        settings.setDomStorageEnabled(true);

        rootView.findViewById(R.id.processingBlock).setVisibility(View.GONE);

        //Get url to load
        Bundle bundle = getArguments();

        // url must be present. An empty or missing title leaves the layout's own text.
        url = bundle.getString("url");
        title = bundle.getString("title");
        
        if(title != null && !title.isEmpty()){
		    titleText.setText(title);
        }
       
        loadPage();
        
        return rootView;
        
	}
	
	public void loadPage(){

        //Start loading the page
        progressBar.setVisibility(View.VISIBLE);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource (WebView view, String url){
            }

            // This method will be triggered when the Page Loading is started
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page, including same-origin link loads, shows the progress bar again.
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            // This method will be triggered when the Page Loading is completed
            @Override
            public void onPageFinished(WebView view, String url) {
                try{
                    if(progressBar.getVisibility() == View.VISIBLE){
                        progressBar.setVisibility(View.GONE);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            //Load clicked links inside this WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // Links open inside this WebView. Before loading, the webPages bridge is re-added
                // for same-origin targets and removed for all others, so only pages from the
                // starting origin get it.
                if (isSameOrigin(urlNewString)) {
                    view.addJavascriptInterface(jsInterface, "webPages");
                } else {
                    view.removeJavascriptInterface("webPages");
                }
                view.loadUrl(urlNewString);
                // Returning true tells the WebView this method has already handled the load
                // itself.
                return true;
            }

            //Catch the error if any
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Blanks the view, shows a server error and closes the host activity; a missing
                // activity is only logged.
                view.loadUrl("about:blank");
                try {
                    Toast.makeText(requireActivity(), R.string.serverErrorString, Toast.LENGTH_SHORT).show();
                    requireActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        webView.loadUrl(url);

	}

    /**
     * Compares scheme and host ignoring case, and ports exactly. Uri.getPort returns -1 when no
     * port is written, so a URL with its default port written out does not match the same URL
     * without it. A null URL never matches.
     */
    private boolean isSameOrigin(String otherUrl) {
        if (url == null || otherUrl == null) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri other = Uri.parse(otherUrl);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(other.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(other.getHost())
                && base.getPort() == other.getPort();
    }
}
