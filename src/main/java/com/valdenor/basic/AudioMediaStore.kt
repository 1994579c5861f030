/*
 * Publishes an existing local audio file to shared storage. It returns early on an empty path, and
 * on a missing file after logging it. Otherwise it inserts a MediaStore audio row with name, MIME
 * type, duration and a Music-relative path. It then streams the file's bytes into the Uri returned
 * by the insert. Last, it asks the media scanner to scan the source file, with a client that only
 * logs progress. The copy and the scan run only when the insert returns a non-null Uri.
 */
package com.valdenor.basic

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream

class AudioMediaStore {

    companion object {
        private const val TAG = "AudioMediaStore"
    }

    fun saveAudioToMediaStore(
        context: Context,
        filePath: String,
        fileName: String,
        extension: String,
        duration: Int
    ) {
        if(filePath.isEmpty()){
            return
        }
        val file = File(filePath)
        if(!file.exists()){
            BasicFlutterPlugin.printLog(TAG,"文件不存在：$filePath")
            return
        }
        val contentResolver = context.contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Audio.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "audio/*")
            put(MediaStore.Audio.Media.DURATION, duration)
            // Places the new entry under the shared Music directory instead of an absolute file
            // path.
            put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC)
        }
        val insertUri = contentResolver.insert(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            contentValues
        )
        BasicFlutterPlugin.printLog(TAG,"insertUri=${insertUri} authority=${insertUri?.authority}")
        // ContentResolver.insert returns null when the row cannot be created; then no copy and no
        // scan happen.
        if (insertUri != null) {
            //拷贝文件到MediaStore
            copyFileToMediaStore(contentResolver, insertUri, file)
            scannerMediaStore(context,insertUri,file)
        }
    }

    private fun copyFileToMediaStore(contentResolver: ContentResolver, uri: Uri, file: File){
        // openOutputStream can return null. `use` accepts the nullable stream and closes both
        // streams even if copyTo throws, and the copy is skipped when there is no output stream.
        contentResolver.openOutputStream(uri).use { output ->
            FileInputStream(file).use { input ->
                if (output != null) {
                    input.copyTo(output)
                }
            }
        }
    }

    private fun scannerMediaStore(context: Context,uri: Uri,file: File){
        // The scan targets the source file's absolute path; passing null MIME types lets the
        // scanner infer the type from the file extension.
        val scannerMediaClient = MyMediaScannerConnectionClient()
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, scannerMediaClient)
    }

    /**
     * Only logs the connection and the scan result.
     */
    class MyMediaScannerConnectionClient : MediaScannerConnection.MediaScannerConnectionClient {
        override fun onMediaScannerConnected() {
            BasicFlutterPlugin.printLog(TAG,"Scan Connected")
        }

        override fun onScanCompleted(path: String, uri: Uri?) {
            BasicFlutterPlugin.printLog(TAG,"Scan completed for $path")
        }
    }
}
