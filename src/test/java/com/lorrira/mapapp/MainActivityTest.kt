/*
 * Robolectric tests that build a real MainActivity and take its JSBridge from the WebView shadow
 * under the name Android. The content resolver is faked for one uri, and pick plays back the
 * picker result.
 */
package com.lorrira.mapapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val view = shadowOf(activity).contentView as WebView
    private val webView = shadowOf(view)
    private val bridge = webView.getJavascriptInterface("Android") as JSBridge
    private val uri = Uri.parse("content://m")
    private val json = """[{"lat":1,"lng":2}]"""
    /**
     * Registering this stream sends export writes into out, and "$out" reads them back as text.
     */
    private val out = ByteArrayOutputStream().also { shadowOf(activity.contentResolver).registerOutputStream(uri, it) }

    /**
     * Takes the intent the bridge last started for a result and returns it with RESULT_OK; passing
     * null data acts like a cancelled picker.
     */
    private fun pick(data: Intent?) =
        shadowOf(activity).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, data) }

    @Test
    fun start() {
        assertTrue(view.settings.javaScriptEnabled)
        assertEquals("file:///android_asset/index.html", webView.lastLoadedUrl)
        assertEquals("[]", bridge.loadMarkers())
    }

    @Test
    fun saveThenExport() {
        bridge.saveMarkers(json)
        bridge.exportMarkers()
        pick(Intent().setData(uri))
        assertEquals(json, "$out")
    }

    @Test
    fun import() {
        shadowOf(activity.contentResolver).registerInputStream(uri, json.byteInputStream())
        bridge.importMarkers()
        pick(Intent().setData(uri))
        // An imported file becomes the saved markers and is also pushed to the page as a
        // showMarkers(...) call.
        assertEquals(json, bridge.loadMarkers())
        assertEquals("showMarkers($json)", webView.lastEvaluatedJavascript)
    }

    /**
     * Exporting before anything is saved is expected to write "[]", and an import with null data
     * must run no script.
     */
    @Test
    fun cancelOrNoSavedFile() {
        bridge.exportMarkers()
        pick(Intent().setData(uri))
        bridge.importMarkers()
        pick(null)
        assertEquals("[]", "$out")
        assertEquals(null, webView.lastEvaluatedJavascript)
    }

    @Test
    fun log() {
        bridge.log("oops")
        assertEquals("oops", ShadowLog.getLogsForTag("JS_LOG").single().msg)
    }
}
