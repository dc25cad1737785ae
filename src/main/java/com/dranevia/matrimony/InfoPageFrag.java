package com.dranevia.matrimony;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;

/**
 * A matrimony info page (support, FAQ, privacy, terms, a bulletin or the premium-service page):
 * the page at the "infoUrl" argument in a web view. Close goes back.
 */
public class InfoPageFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.omm_info_page, container, false);
        rootView.findViewById(R.id.close).setOnClickListener(v -> requireActivity().onBackPressed());
        WebView webView = rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Without arguments the page stays blank.
        if (getArguments() != null) {
            webView.loadUrl(getArguments().getString("infoUrl", ""));
        }
        return rootView;
    }
}
