// Stand-in for LoopViewPager (com.imbryk.viewPager): a ViewPager whose pages loop, so past the last
// page comes the first and before the first the last.
package com.imbryk.viewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the adapter with one extra page at each end: before page 0 a copy of the last page, after
 * the last a copy of page 0. When a scroll comes to rest on one of these, the pager jumps without
 * animation to the real page it copies. The adapter, the current item and the positions given to
 * page change listeners are the real ones (0..n-1).
 */
public class LoopViewPager extends ViewPager {

    private PagerAdapter realAdapter;
    private int scrollState = SCROLL_STATE_IDLE;
    private final Map<OnPageChangeListener, OnPageChangeListener> wrappedListeners = new HashMap<>();

    // Jumps from an extra end page to the real page it copies, once no scroll is running
    private final Runnable jumpFromEnd = () -> {
        if (scrollState == SCROLL_STATE_IDLE && isEndPage(super.getCurrentItem())) {
            super.setCurrentItem(toReal(super.getCurrentItem()) + 1, false);
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (isEndPage(position)) post(jumpFromEnd);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE && isEndPage(LoopViewPager.super.getCurrentItem())) {
                    post(jumpFromEnd);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        super.setCurrentItem(1, false);
    }

    /** The adapter that was set, not the wrapper. */
    @Override
    public PagerAdapter getAdapter() {
        return realAdapter;
    }

    @Override
    public int getCurrentItem() {
        return realAdapter == null ? 0 : toReal(super.getCurrentItem());
    }

    /** Shows the real page item; one past the last shows page 0 and one before the first the last. */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item + 1);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item + 1, smoothScroll);
    }

    /** Adds the listener so that it hears real positions. */
    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener wrapped = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(toReal(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        wrappedListeners.put(listener, wrapped);
        super.addOnPageChangeListener(wrapped);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener wrapped = wrappedListeners.remove(listener);
        if (wrapped != null) super.removeOnPageChangeListener(wrapped);
    }

    private boolean isEndPage(int innerPosition) {
        return realAdapter != null && (innerPosition == 0 || innerPosition == realAdapter.getCount() + 1);
    }

    // Maps a wrapper position to the real page it shows
    private int toReal(int innerPosition) {
        int count = realAdapter.getCount();
        return count == 0 ? 0 : Math.floorMod(innerPosition - 1, count);
    }

    /** The real adapter's pages with a copy of its last page first and of its first page last. */
    private final class LoopAdapter extends PagerAdapter {

        private final PagerAdapter adapter;

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            int count = adapter.getCount();
            return count == 0 ? 0 : count + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }
    }
}
