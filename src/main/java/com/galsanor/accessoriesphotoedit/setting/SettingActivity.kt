package com.galsanor.accessoriesphotoedit.setting

import android.view.View
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.base.BaseActivity
import com.galsanor.accessoriesphotoedit.common.extension.setOnSafeClickListener

/**
 * The settings screen: a title and a way back home.
 */
class SettingActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun bindViews() {
        findViewById<View>(R.id.bt_back).setOnSafeClickListener { finish() }
    }
}
