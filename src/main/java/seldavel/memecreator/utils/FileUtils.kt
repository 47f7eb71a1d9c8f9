package seldavel.memecreator.utils

import android.content.Context
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File

object FileUtils {

    /**
     * The meme folder lives in the app's own storage; returns its path.
     */
    fun createInternalFolder(context: Context, folderName: String): String {
        val folder = File(context.filesDir, folderName)
        if (!folder.exists()) folder.mkdirs()
        return folder.absolutePath
    }

    /**
     * Paths of the images in the meme folder, newest first.
     */
    fun getMemeInFolder(context: Context, folderName: String): List<String> {
        val files = File(createInternalFolder(context, folderName)).listFiles() ?: return emptyList()
        return files.filter { it.isFile && it.extension.lowercase() in listOf("jpg", "jpeg", "png") }
            .sortedByDescending { it.lastModified() }
            .map { it.absolutePath }
    }

    fun deleteMemeInFolder(context: Context, folderName: String) {
        File(createInternalFolder(context, folderName)).listFiles()?.forEach { it.delete() }
    }

    fun deleteFile(context: Context, path: String): Boolean {
        return File(path).delete()
    }

    /**
     * "" when the file is missing.
     */
    fun readTextFile(file: File): String {
        return if (file.exists()) file.readText() else ""
    }

    /**
     * Degrees the image must be turned to stand upright, from its EXIF orientation.
     */
    fun getCameraPhotoOrientation(context: Context, uri: Uri): Int {
        val stream = context.contentResolver.openInputStream(uri) ?: return 0
        val orientation = stream.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        }
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }
}
