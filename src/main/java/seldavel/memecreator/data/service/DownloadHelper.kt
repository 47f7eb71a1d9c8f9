/*
 * Downloads URLs to files in the background through AsyncTask, optionally showing a pie-style
 * progress dialog that all downloads of one helper share. Callers set a listener, then call
 * downloadFromDropbox or downloadImage. Each call starts a fresh FileDownloader, which streams the
 * response to its file and reports percentages to the dialog. On success it calls the listener on
 * the main thread.
 */
package seldavel.memecreator.data.service

import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.util.Log

import com.kaopiz.kprogresshud.KProgressHUD

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs each download on an AsyncTask and shares one progress dialog; the listener runs on the main
 * thread after each one that succeeds.
 */
class DownloadHelper(ct: Context){
    private var downloadListener: DownloadListener? = null
    private var context: Context = ct
    /**
     * Created once per helper, so concurrent downloads drive the same dialog, and whichever
     * finishes first dismisses it.
     */
    private val hud: KProgressHUD = KProgressHUD.create(ct)
            .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
            .setLabel("Loading...")
            .setSize(150, 150)
            .setBackgroundColor(Color.TRANSPARENT)
            .setDimAmount(0.7f)
            .setMaxProgress(100)

    companion object {
        var tag: String = "thered " + DownloadHelper::class.java.simpleName
    }

    interface DownloadListener      {
        fun onDownloadDone()
    }

    fun setDownloadListener(dl: DownloadListener) {
        downloadListener = dl
    }

    fun downloadFromDropbox(url: String){
        // Always overwrites template_url.txt in the app's external files directory, with no
        // progress dialog.
        val file = File(context.getExternalFilesDir(null), "template_url.txt")
        val downloader = FileDownloader(file)
        downloader.showProgress = false
        downloader.execute(url)
    }

    fun downloadImage(url: String, filePath: String, showProgress: Boolean?){
        val file = File(filePath)
        val downloader = FileDownloader(file)
        // A null showProgress throws NullPointerException here, before any download starts.
        downloader.showProgress = showProgress!!

        downloader.execute(url)
    }


    private inner class FileDownloader(private val outputFile: File?): AsyncTask<String, Int, Int>(){
        var showProgress: Boolean = false
        override fun doInBackground(vararg strings: String?): Int {
            // Returns 0 for success and 1 when an IOException occurs; onPostExecute calls the
            // listener only for 0.
            outputFile ?: return 0
            var stream: InputStream? = null
            var fos: FileOutputStream? = null
            var connection: HttpURLConnection? = null
            try {
                val url = URL(strings[0])
                connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                // Asks for an uncompressed body so that contentLength matches the bytes actually
                // read.
                connection.setRequestProperty("Accept-Encoding", "identity")
                connection.connect()
                val fileLength = connection.contentLength.toLong()
                stream = connection.inputStream
                fos = FileOutputStream(outputFile)
                val data = ByteArray(2048)
                var total: Long = 0
                var count: Int = stream.read(data)
                while (count != -1){
                    fos.write(data, 0, count)
                    total += count
                    Log.d(tag, "progress: $total")
                    // contentLength is -1 when the server reports no size, so progress is skipped
                    // then. For example, 4096 of 10000 bytes gives 4096*100/10000 = 40.
                    if (fileLength > 0) publishProgress((total*100/fileLength).toInt())
                    count = stream.read(data)
                }
            }catch (e: IOException) {
                e.printStackTrace()
                return 1
            }finally {
                // Each close sits in its own try, so a failing close still lets the other stream
                // close and the connection disconnect.
                stream?.let {
                    try {
                        it.close()
                    } catch (e: IOException){
                        e.printStackTrace()
                    }
                }
                fos?.let {
                    try {
                        it.close()
                    } catch (e: IOException){
                        e.printStackTrace()
                    }
                }
                connection?.disconnect()
            }
            return 0
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            if (result == 0) downloadListener?.onDownloadDone()
            // Dismisses the shared dialog after both success and failure.
            if (hud.isShowing){
                hud.dismiss()
            }
        }


        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
            // Any running downloader moves the dialog while it shows, including one started with
            // showProgress false.
            if (hud.isShowing) {
                hud.setProgress(values[0]!!)
            }
        }
        override fun onPreExecute() {
            if (showProgress) hud.show()
            super.onPreExecute()
        }
    }
}
