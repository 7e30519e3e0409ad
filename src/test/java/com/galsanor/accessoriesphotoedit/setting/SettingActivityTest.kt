/*
 * Opens the settings screen through a full Robolectric lifecycle and checks that its back button
 * is visible and that tapping it finishes the activity.
 */
package com.galsanor.accessoriesphotoedit.setting

import android.view.View
import com.galsanor.accessoriesphotoedit.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    @Test
    fun opensAndBackClosesIt() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // isShown holds only when the view and all its ancestors are visible and attached to a
        // window.
        assertTrue(activity.findViewById<View>(R.id.bt_back).isShown)

        activity.findViewById<View>(R.id.bt_back).performClick()

        assertTrue(activity.isFinishing)
    }
}
