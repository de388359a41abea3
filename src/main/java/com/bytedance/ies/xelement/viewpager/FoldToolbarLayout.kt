/*
 * Builds a collapsing-header screen. The constructor inflates an app bar that holds a collapsing
 * toolbar, and callers then add views in three places: behind the collapsing area, inside the
 * toolbar, and below the app bar as scrolling content. A FoldableTabView passed to addUnFoldView
 * gives up its TabLayout, which moves into the app bar, and later tab-layout updates swap it in
 * through replaceTabLayout. The collapsing toolbar's starting scroll flags are read once at
 * construction into savedScrollFlags, so setScrollEnable can set them to zero and later restore
 * them.
 */
package com.bytedance.ies.xelement.viewpager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.bytedance.heycan.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout

class FoldToolbarLayout(context: Context) : CoordinatorLayout(context) {
  private var scrollEnabled = true
  private var savedScrollFlags = 0

  init {
    // With attachToRoot true, inflate returns this layout itself, so the full-size params are set
    // on this FoldToolbarLayout. Each later findViewById with !! throws if the inflated layout
    // lacks that id.
    LayoutInflater.from(context).inflate(R.layout.x_foldtoolbar_layout, this, true)
        .layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)!!.let { collapsingToolbarLayout ->
      val p = collapsingToolbarLayout.layoutParams
      if (p is AppBarLayout.LayoutParams) {
        // The flags are saved only when the params are AppBarLayout params, and before any
        // setScrollEnable call can set them to zero.
        savedScrollFlags = p.scrollFlags
      }
    }
  }

  fun setScrollEnable(enable: Boolean) {
    this.scrollEnabled = enable
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)!!.let { collapsingToolbarLayout ->
      val p = collapsingToolbarLayout.layoutParams
      if (p is AppBarLayout.LayoutParams) {
        if (!enable) {
          p.scrollFlags = 0
        } else {
          p.scrollFlags = savedScrollFlags
        }
        // Assigning the params again, even the same object, makes the view pick up the changed
        // flags.
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)!!.let { collapsingToolbarLayout ->
          collapsingToolbarLayout.layoutParams = p
        }
      }
    }
  }

  fun addUnFoldView(unFoldView: View) {
    if (unFoldView is FoldableTabView) {
      unFoldView.tabLayoutUpdateListener = object : FoldableTabView.TabLayoutUpdateListener {
        override fun onTabLayoutUpdated(mTabLayout: TabLayout, isEnableTabDrag: Boolean) {
          unFoldView.detachTabLayout(mTabLayout)
          replaceTabLayout(mTabLayout)
          // The drag setting comes with each tab-layout update, so it is pushed to the app bar
          // every time the TabLayout is swapped.
          findViewById<CustomAppBarLayout>(R.id.app_bar_layout)!!.setIsEnableTabbarDrag(isEnableTabDrag)
        }
      }
      unFoldView.mTabLayout?.let { mTabLayout ->
        unFoldView.detachTabLayout(mTabLayout)

        addAppBarView(mTabLayout)
      }
      val layoutParams = CoordinatorLayout.LayoutParams(
          ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT
          )
      )
      // This behavior places the content below the app bar and ties its scrolling to the app bar's
      // collapse.
      layoutParams.behavior = AppBarLayout.ScrollingViewBehavior()
      unFoldView.layoutParams = layoutParams
    }
    addView(unFoldView)
  }

  fun replaceTabLayout(newTabLayout: TabLayout) {
    val appBarLayout = findViewById<CustomAppBarLayout>(R.id.app_bar_layout)!!
    var oldTabLayout: TabLayout? = null
    // Only the first TabLayout child is removed. The new one is appended after the other children,
    // not put back at the old index.
    for (i in 0 until appBarLayout.childCount) {
      val child = appBarLayout.getChildAt(i)
      if (child is TabLayout) {
        oldTabLayout = child
        break
      }
    }
    oldTabLayout?.let {
      appBarLayout.removeView(it)
    }
    addAppBarView(newTabLayout)
  }

  fun addFoldView(needFoldView: View) {
    addCollapsingView(needFoldView)
  }

  fun addToolbarView(mView: View) {
    this.findViewById<Toolbar>(R.id.x_fold_toolbar)!!.let {
      it.visibility = View.VISIBLE
      it.addView(mView)
    }
  }

  private fun addAppBarView(view: View) {
    findViewById<CustomAppBarLayout>(R.id.app_bar_layout)!!.let {
      it.addView(view)
    }
  }

  private fun addCollapsingView(view: View) {
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)!!.let {
      // Index 0 puts the fold view ahead of the existing children, so those children draw over it.
      it.addView(view, 0)
    }
  }
}
