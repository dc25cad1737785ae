/*
 * Provides static helpers for bundled assets: one decodes a PNG into a Drawable, and the other
 * reads a text asset into a single string. Both handle IO errors themselves and never throw them
 * to the caller.
 */
package com.dranevia.utils

import android.content.Context
import android.graphics.drawable.Drawable
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

abstract class OpenAssetFile {

    companion object{
        @JvmStatic
        fun loadImageFromAsset(ctx: Context,imageName: String):Drawable?{
            var drawable :Drawable?= null;
            try {

                // The ".png" suffix is added here, so callers pass the name without an extension;
                // use closes the stream even if decoding throws.
                ctx.getAssets().open("${imageName}.png").use { stream ->
                    drawable = Drawable.createFromStream(stream, null);
                }
            } catch (ex:IOException) {
                // A missing or unreadable asset gives null instead of an exception.
                return null
            }
                return drawable
            }

        @JvmStatic
        fun readJsonData(ctx: Context,fileName: String): String {
            val jsonString = StringBuilder()
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(InputStreamReader(ctx.assets.open(fileName)))
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    jsonString.append(line)
                }
            } catch (e: IOException) {
                // After a failure, the text read so far is returned, or an empty string if opening
                // the asset failed.
                e.printStackTrace()
            } finally {
                // reader is still null when opening the asset threw.
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            return jsonString.toString()
        }
    }
}
