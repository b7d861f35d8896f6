package com.zennetra.Zennetra.activities.about.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Shows one web page, the FAQ answer that FAQActivity opens over the list.
 */
public class WebViewFragment extends Fragment {
    private static final String ARG_URL = "url";

    public static WebViewFragment newInstance(String url) {
        WebViewFragment f = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        // The page covers the list beneath it, so touches must not fall through.
        webView.setClickable(true);
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        if (url != null) webView.loadUrl(url);
        return webView;
    }
}
