package com.galsanor.accessoriesphotoedit.common.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.galsanor.accessoriesphotoedit.R
import com.galsanor.accessoriesphotoedit.common.extension.gone
import com.galsanor.accessoriesphotoedit.common.extension.visible
import kotlin.reflect.KClass

/**
 * The screens' base. A screen that gives getLayoutId is built in order: setContentView,
 * setupServices, bindViews, loadPhoto. The tool methods work on the editor's fragment_container
 * and loading_view.
 */
abstract class BaseActivity : FragmentActivity() {

    @LayoutRes
    open fun getLayoutId(): Int = 0

    open fun setupServices(bundle: Bundle?) {}

    open fun bindViews() {}

    open fun loadPhoto() {}

    open fun refreshAds() {}

    open fun updateAdViews() {}

    open fun onFocusChanged(hasFocus: Boolean) {}

    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
            setupServices(savedInstanceState)
            bindViews()
            loadPhoto()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        onFocusChanged(hasFocus)
    }

    fun findView(id: Int): View = findViewById(id)

    // Looks a view up once and keeps it for later calls
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view as T
    }

    /**
     * Opens a new tool of the given class in fragment_container, in place of the open one.
     */
    fun openFragment(fragmentClass: KClass<out Fragment>) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragmentClass.java.getDeclaredConstructor().newInstance())
            .commit()
    }

    /**
     * Shows the loading view while the picture is worked on (written out, or searched for faces).
     */
    fun prepareSave() {
        findViewById<View>(R.id.loading_view).visible()
    }

    /**
     * Takes the loading view away, so the editor can be used again.
     */
    fun returnToEditor() {
        findViewById<View>(R.id.loading_view).gone()
    }

    /**
     * Closes the open tool without applying it; with quit the screen closes too.
     */
    fun toggleQuit(quit: Boolean) {
        supportFragmentManager.findFragmentById(R.id.fragment_container)?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        if (quit) {
            finish()
        }
    }
}
