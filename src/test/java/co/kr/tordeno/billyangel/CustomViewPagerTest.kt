/*
 * Checks that CustomViewPager takes over a horizontal swipe and turns the page only while paging
 * is enabled. The pager gets a two-page adapter and becomes the activity's content. The swipe runs
 * from 90 to 5 percent of its width, far enough to reach page 1 when allowed.
 */
package co.kr.tordeno.billyangel

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import co.kr.tordeno.billyangel.CustomView.CustomViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomViewPagerTest {
    @Test
    fun swipeTurnsThePageOnlyWhilePagingEnabled() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = CustomViewPager(activity, null)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 2
            // instantiateItem returns the view itself as the page object, so the match is by
            // identity.
            override fun isViewFromObject(view: View, page: Any) = view === page
            override fun instantiateItem(container: ViewGroup, position: Int) = View(activity).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView(page as View)
        }
        activity.setContentView(pager)
        // Runs the layout so that pager.width is set before w is derived from it.
        shadowOf(activity.mainLooper).idle()
        // w is one percent of the width, so the x values below read as percentages.
        val w = pager.width / 100f
        // a right-to-left swipe; true when the pager takes the drag from its pages
        fun swipe(): Boolean {
            // Builds three events 30 ms apart at y 50, all with down time 0.
            val events = listOf(MotionEvent.ACTION_DOWN to 90f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 5f)
                .mapIndexed { i, (action, x) -> MotionEvent.obtain(0, 30L * i, action, x * w, 50f, 0) }
            // `or` evaluates both calls, so the move reaches onInterceptTouchEvent even after the
            // down. ViewPager decides to take a drag on a move past touch slop.
            val taken = pager.onInterceptTouchEvent(events[0]) or pager.onInterceptTouchEvent(events[1])
            // The full sequence is then dispatched so the pager handles the drag and release
            // itself.
            events.forEach { pager.dispatchTouchEvent(it) }
            return taken
        }

        pager.setPagingEnabled(false)
        assertFalse(swipe())
        assertEquals(0, pager.currentItem)
        pager.setPagingEnabled(true)
        assertTrue(swipe())
        assertEquals(1, pager.currentItem)
    }
}
