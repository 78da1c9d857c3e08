/*
 * Hosts the bundled page in a full-screen WebView and exposes a JSBridge to its script as Android.
 * Picker results come back through onActivityResult, which routes them to the bridge by request
 * code and passes imported markers to the page's showMarkers.
 */
package com.lorrira.mapapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher

class MainActivity : Activity() {
    private lateinit var webView: WebView
    private lateinit var jsBridge: JSBridge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        jsBridge = JSBridge(this, this, launcher(IMPORT_REQUEST), launcher(EXPORT_REQUEST))
        webView.addJavascriptInterface(jsBridge, "Android")
        setContentView(webView)
        webView.loadUrl("file:///android_asset/index.html")
    }

    /**
     * Adapts the launcher to startActivityForResult, so every result returns through
     * onActivityResult tagged with this requestCode.
     */
    private fun launcher(requestCode: Int) = object : ActivityResultLauncher<Intent>() {
        override fun launch(input: Intent) = startActivityForResult(input, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any code but EXPORT_REQUEST is handled as an import, and resultCode is never checked, so
        // a cancel reaches the bridge only as null data.
        if (requestCode == EXPORT_REQUEST) jsBridge.handleExportResult(data?.data)
        else jsBridge.handleImportResult(data?.data)?.let { webView.evaluateJavascript("showMarkers($it)", null) }
    }

    private companion object {
        const val IMPORT_REQUEST = 1
        const val EXPORT_REQUEST = 2
    }
}
