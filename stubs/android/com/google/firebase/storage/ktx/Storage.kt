// Stand-in for Firebase Storage's ktx extension: Firebase.storage.
package com.google.firebase.storage.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

/**
 * A new instance on every read, unlike the real FirebaseStorage.getInstance().
 */
val Firebase.storage: FirebaseStorage
    get() = FirebaseStorage()
