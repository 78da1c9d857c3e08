/*
 * Lets a web page keep its markers as JSON in one app-private file and move that file to or from a
 * document the user picks. Save and load touch the file directly. Export and import only open the
 * system picker through launchers from the host, which must pass the chosen Uri to
 * handleExportResult or handleImportResult. Errors are logged and swallowed.
 */
package com.lorrira.mapapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.activity.result.ActivityResultLauncher
import java.io.File

class JSBridge(
    private val context: Context,
    private val activity: Activity,
    private val importFileLauncher: ActivityResultLauncher<Intent>,
    private val exportFileLauncher: ActivityResultLauncher<Intent>
) {
    private val fileName = "markers.json"

    @JavascriptInterface
    fun saveMarkers(json: String) {
        try {
            // Replaces the whole file with the text as given, without checking that it is JSON.
            File(context.filesDir, fileName).writeText(json)
            Log.d("JSBridge", "saveMarkers → wrote $fileName")
        } catch (e: Exception) {
            Log.e("JSBridge", "saveMarkers error", e)
        }
    }

    @JavascriptInterface
    fun loadMarkers(): String {
        return try {
            val f = File(context.filesDir, fileName)
            // A missing file and a read error both give "[]", so the page always gets a list.
            if (!f.exists()) {
                Log.d("JSBridge", "loadMarkers → no file, returning []")
                "[]"
            } else {
                val content = f.readText()
                Log.d("JSBridge", "loadMarkers → read $fileName")
                content
            }
        } catch (e: Exception) {
            Log.e("JSBridge", "loadMarkers error", e)
            "[]"
        }
    }


    @JavascriptInterface
    fun exportMarkers() {
        try {
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "application/json"
                putExtra(Intent.EXTRA_TITLE, "mapapp_export.json")
            }
            // Only opens the picker. The chosen Uri arrives later through the launcher's callback.
            exportFileLauncher.launch(intent)
        } catch (e: Exception) {
            Log.e("JSBridge", "exportMarkers error", e)
        }
    }

    @JavascriptInterface
    fun importMarkers() {
        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "application/json"
            }
            importFileLauncher.launch(intent)
        } catch (e: Exception) {
            Log.e("JSBridge", "importMarkers error", e)
        }
    }

    fun handleExportResult(uri: Uri?) {
        if (uri == null) return
        try {
            // Export copies the last saved file, not what the page currently holds. With no saved
            // file, it writes an empty list, as loadMarkers returns.
            val json = File(context.filesDir, fileName).run { if (exists()) readText() else "[]" }
            // A null stream writes nothing and logs nothing.
            context.contentResolver.openOutputStream(uri)?.use {
                it.write(json.toByteArray())
                it.flush()
                Log.d("JSBridge", "Export successful")
            }
        } catch (e: Exception) {
            Log.e("JSBridge", "Export failed", e)
        }
    }

    /**
     * Returns the imported text, or null on a null Uri, a null stream or any failure.
     */
    fun handleImportResult(uri: Uri?): String? {
        if (uri == null) return null
        try {
            context.contentResolver.openInputStream(uri)?.use {
                val json = it.bufferedReader().readText()
                // Overwrites the saved markers before returning, so a later loadMarkers returns
                // the imported text, whether or not it is valid JSON.
                File(context.filesDir, fileName).writeText(json)
                Log.d("JSBridge", "Import successful")
                return json
            }
        } catch (e: Exception) {
            Log.e("JSBridge", "Import failed", e)
        }
        return null
    }

    @JavascriptInterface
    fun log(message: String) {
        // Uses the tag "JS_LOG" so page messages stay apart from the bridge's own "JSBridge" logs.
        Log.d("JS_LOG", message)
    }
}
