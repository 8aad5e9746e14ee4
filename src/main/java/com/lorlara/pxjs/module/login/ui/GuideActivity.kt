/*
 * Shows a swipeable guide with one GuideFragment page for each image URL. The URLs come from the
 * "guide" extra, a JSON array of strings decoded with Gson. Previous and next controls move
 * through the pages, and next on the last page opens login and closes the guide.
 */
package com.lorlara.pxjs.module.login.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorlara.lib.base.BaseActivity
import com.lorlara.pxjs.R

class GuideActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_guide
    override fun initUI() {
        val json = intent.getStringExtra("guide")
        // The TypeToken subclass keeps the generic List<String> type for Gson, which a plain class
        // literal would lose.
        val listType = object : TypeToken<List<String>>() {}.type
        val imageUrls = Gson().fromJson<List<String>>(json, listType)
        findViewById<ViewPager2>(R.id.vpGuide).adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return GuideFragment.newInstance(imageUrls[position])
            }

            // The page count equals the URL list size, and page n shows the URL at index n.
            override fun getItemCount(): Int = imageUrls.size
        }
        val viewPager = findViewById<ViewPager2>(R.id.vpGuide)

        // ViewPager2's first child is its internal RecyclerView, and turning off its overscroll
        // removes the edge glow. The safe call skips this when there is no child.
        viewPager.getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER

        findViewById<ImageView>(R.id.tvGuidePrevious).setOnClickListener {
            // The value is clamped at 0, so pressing previous on the first page keeps it there.
            findViewById<ViewPager2>(R.id.vpGuide).setCurrentItem(
                Math.max(
                    findViewById<ViewPager2>(R.id.vpGuide).currentItem - 1,
                    0
                )
            )
        }
        findViewById<TextView>(R.id.tvGuideNext).setOnClickListener {
            // Before the last page this moves forward one page; on the last page it opens login and
            // finishes, so the guide is not left on the back stack.
            if (findViewById<ViewPager2>(R.id.vpGuide).currentItem < imageUrls.size - 1) {
                // With three images, next advances from pages 0 and 1, and page 2 takes the else
                // branch.
                findViewById<ViewPager2>(R.id.vpGuide).setCurrentItem(
                    Math.min(
                        findViewById<ViewPager2>(R.id.vpGuide).currentItem + 1,
                        imageUrls.size - 1
                    )
                )
            } else {
                LoginActivity.open2Login(this)
                finish()
            }
        }
    }
}
