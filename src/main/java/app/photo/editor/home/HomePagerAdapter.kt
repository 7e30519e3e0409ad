/*
 * Builds each pager page from the icon and description at the same position. A page is added to
 * the pager when asked for and removed when the pager drops it. The page view itself is the key
 * object the pager tracks.
 */
package app.photo.editor.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.galsanor.accessoriesphotoedit.R

/**
 * The home pager's pages: an icon each, with its description under it.
 */
class HomePagerAdapter(
    private val icons: List<Int>,
    private val descriptions: List<String>
) : PagerAdapter() {

    /**
     * The count comes from icons only, so descriptions must have at least as many entries.
     */
    override fun getCount(): Int = icons.size

    /**
     * A page belongs to a key only when it is that very view, since instantiateItem returns the
     * page itself.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(container.context).inflate(R.layout.item_home_pager, container, false)
        page.findViewById<ImageView>(R.id.iv_home_pager).setImageResource(icons[position])
        page.findViewById<TextView>(R.id.tv_home_pager).text = descriptions[position]
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
