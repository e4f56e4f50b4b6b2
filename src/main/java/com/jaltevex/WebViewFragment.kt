/*
 * Shows one web page in a WebView: newInstance stores the URL in the arguments, onCreate copies it
 * into url and onCreateView loads it, with JavaScript on and followed links kept in the same view.
 */
package com.jaltevex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Key shared by newInstance and onCreate; a mismatch between them leaves url null, so nothing
 * loads.
 */
private const val ARG_PARAM1 = "url"

class WebViewFragment : Fragment() {

    private var url: String? = null

    companion object {
        @JvmStatic
        fun newInstance(param1: String): WebViewFragment{
            return WebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_web_view, container, false)
        val webView = rootView.findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true marks every navigation as handled here, and reloading it in the same
            // view keeps link clicks inside this fragment; a null url or view drops that
            // navigation, since nothing is loaded yet true is still returned.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null) {
                    view.loadUrl(url)
                }
                return true
            }
        }
        // Load the URL into the WebView
        url?.let { webView.loadUrl(it) }
        return rootView
    }
}
