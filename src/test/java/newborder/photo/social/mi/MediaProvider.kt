/*
 * An in-memory media content provider for the tests. query filters the rows into a MatrixCursor,
 * insert adds a row backed by a new temporary file, and openFile opens the file of the row whose
 * id ends the URI. Tests fill rows directly and may set refuseInserts to make every insert fail.
 */
package newborder.photo.social.mi

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

/** The host's MediaStore: images and videos as rows, each backed by a file. */
class MediaProvider : ContentProvider() {
    class Row(val id: Long, val video: Boolean, val bucket: String, val date: Long, val file: File)

    val rows = ArrayList<Row>()
    var refuseInserts = false

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(projection).apply {
            // A row matches when its kind agrees with whether the URI path contains "video". When
            // selection arguments are given, its bucket must also equal the first one. The
            // selection string itself is not read.
            for (row in rows.filter { it.video == uri.path!!.contains("video") && (args == null || it.bucket == args[0]) }) {
                // Each requested column is looked up by name, and unknown columns give null. Every
                // row reports a duration of 61000 whatever its file holds. A null projection
                // throws here.
                addRow(projection!!.map { mapOf("_id" to row.id, "date_added" to row.date, "duration" to 61000, "bucket_display_name" to row.bucket)[it] })
            }
        }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // A null result makes the insert fail for the caller, which SaveTest uses to reach the
        // failure alert.
        if (refuseInserts) return null
        // Ids are 100 plus the current row count, so with the three rows mediaStore seeds, the
        // first insert gets id 103, clear of ids 1 to 3. New rows are always in the Pictures
        // bucket with date 0.
        val row = Row(rows.size + 100L, uri.path!!.contains("video"), "Pictures", 0, File.createTempFile("media", null))
        rows.add(row)
        return ContentUris.withAppendedId(uri, row.id)
    }

    /**
     * Throws NoSuchElementException when no row has the URI's id.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(rows.first { it.id == ContentUris.parseId(uri) }.file, ParcelFileDescriptor.parseMode(mode))

    /**
     * Updates report one row changed without changing anything; deletes report none.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null
}
