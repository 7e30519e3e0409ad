// Stand-in for Firebase's ktx entry point: the receiver of the Firebase.analytics and
// Firebase.remoteConfig extensions.
package com.google.firebase.ktx

/** Entry point that the Firebase ktx extensions hang off. */
object Firebase
