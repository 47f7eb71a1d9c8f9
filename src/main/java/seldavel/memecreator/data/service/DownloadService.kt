/*
 * Downloads a single URL to template_url.txt in the app's external files directory as an
 * AsyncTask, always showing a pie-style progress dialog that tracks the percentage read. The
 * caller sets downloadListener and then calls execute with the URL. The listener runs on the main
 * thread once the task ends, and the dialog is dismissed after it. As an AsyncTask, each instance
 * can be executed only once.
 */
package seldavel.memecreator.data.service

import android.content.Context
import android.graphics.Color
import android.os.AsyncTask

import com.kaopiz.kprogresshud.KProgressHUD

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class DownloadService(ct: Context): AsyncTask<String, Int, Int>(){
    private val outputFile: File = File(ct.getExternalFilesDir(null), "template_url.txt")
    private val hud: KProgressHUD = KProgressHUD.create(ct)
            .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
            .setLabel("Loading...")
            .setSize(150, 150)
            .setBackgroundColor(Color.TRANSPARENT)
            .setDimAmount(0.7f)
            .setMaxProgress(100)

    interface DownloadListener {
        fun onDownloadFinish()
    }
    /**
     * Read in onPostExecute, so it must be set before the task finishes.
     */
    var downloadListener: DownloadListener? = null


    override fun doInBackground(vararg strings: String?): Int {
        outputFile ?: return 0
        var stream: InputStream? = null
        var fos: FileOutputStream? = null
        var connection: HttpURLConnection? = null
        try {
            val url = URL(strings[0])
            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.setRequestProperty("Accept-Encoding", "identity")
            connection.connect()
            val lengthOfFile = connection.contentLength.toLong()
            stream = connection.inputStream
            fos = FileOutputStream(outputFile)
            val data = ByteArray(2048)
            var total: Long = 0
            var count: Int = stream.read(data)
            while (count != -1){
                fos.write(data, 0, count)
                total += count
                // Gives the percentage of the reported length read so far; for example, 2048 of
                // 8192 bytes gives 2048*100/8192 = 25.
                publishProgress((total * 100/lengthOfFile).toInt())
                count = stream.read(data)
            }
        }catch (e: IOException) {
            // The IOException is only logged; the method still returns 0, so onPostExecute cannot
            // tell success from failure.
            e.printStackTrace()
        }finally {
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
        // Fires whatever the result, before the dialog is dismissed.
        downloadListener?.onDownloadFinish()
        hud?.apply {
            if (hud.isShowing){
                hud.dismiss()
            }
        }
    }


    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
        hud.apply {
            if (hud.isShowing){
                hud.setProgress(values[0]!!)
            }
        }
    }

    override fun onPreExecute() {
        // Shown unconditionally on the main thread before doInBackground starts.
        hud.show()
        super.onPreExecute()
    }
}
