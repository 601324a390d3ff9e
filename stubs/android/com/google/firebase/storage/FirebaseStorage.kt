// Stand-in for Firebase Storage (FirebaseStorage, StorageReference): an upload is stored as a file
// at its path under a local folder, the system property firebase.storage.dir or else
// <java.io.tmpdir>/firebase-storage.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption

class FirebaseStorage {
    val reference: StorageReference
        get() = StorageReference(File(System.getProperty("firebase.storage.dir")
            ?: (System.getProperty("java.io.tmpdir") + "/firebase-storage")))
}

class StorageReference(val file: File) {
    fun child(pathString: String) = StorageReference(File(file, pathString))

    /** Stores the stream's bytes at this path; the task holds the stored file. */
    fun putStream(stream: InputStream): Task<File> = try {
        // Copies to local disk at once, giving a finished task; the real putStream uploads to the
        // bucket and returns an UploadTask.
        file.parentFile!!.mkdirs()
        val part = File(file.path + ".part")
        stream.use { Files.copy(it, part.toPath(), StandardCopyOption.REPLACE_EXISTING) }
        // The file appears whole, so a reader never sees half an upload.
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        Tasks.forResult(file)
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}
