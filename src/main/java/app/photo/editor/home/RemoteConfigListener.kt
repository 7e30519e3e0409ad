package app.photo.editor.home

import app.photo.editor.common.data.AppPrefs
import com.galsanor.accessoriesphotoedit.common.util.JNIManager
import com.galsanor.accessoriesphotoedit.home.HomeActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Stores the ad flags that remote config gives (the interstitial flag under key12, the editor's
 * preload flag under key13) and refreshes the home screen's ad views.
 */
class RemoteConfigListener(
    private val activity: HomeActivity,
    private val remoteConfig: FirebaseRemoteConfig
) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            AppPrefs.sharedPreferences.edit()
                .putBoolean(JNIManager.key12FromJNI(), remoteConfig.getBoolean(JNIManager.key12FromJNI()))
                .putBoolean(JNIManager.key13FromJNI(), remoteConfig.getBoolean(JNIManager.key13FromJNI()))
                .apply()
            activity.updateAdViews()
        }
    }
}
