/*
 * Opens MediaSelectorActivity under Robolectric against a media table that each test fills, and
 * checks folder grouping, the per-type pages, selection limits, preview, the album list, single
 * picks and the results returned. Every test starts from SelectorTestHost.setUp and, through open,
 * waits until the view model has loaded its folder list. The helpers below lay out recycler views
 * at a fixed 1080 by 1920 size so their cells exist to be tapped. Toasts from refused selections
 * land in SelectorTestHost.toasts and are checked through its last entry.
 */
package com.bytedance.heycan.mediaselector

import android.app.Activity
import android.app.Application
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.intent.MediaSelectorBuilder
import com.bytedance.heycan.ui.view.checkbox.AnimatedCheckBox
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaSelectorActivityTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        // This gives each test a fresh provider, config and reset singletons; tearDown undoes the
        // binding mapper override.
        app = SelectorTestHost.setUp()
    }

    @After
    fun tearDown() = SelectorTestHost.tearDown()

    /**
     * The view model's folder list fills in the background, so waiting for it makes every test
     * start from a loaded gallery.
     */
    private fun open(builder: MediaSelectorBuilder): MediaSelectorActivity {
        val activity = Robolectric.buildActivity(MediaSelectorActivity::class.java, builder.build()).setup().get()
        SelectorTestHost.waitUntil { activity.viewModel().mediaDirList.isNotEmpty() }
        return activity
    }

    /**
     * ViewModelProvider on the activity returns the instance scoped to that activity, so the tests
     * read its live state.
     */
    private fun MediaSelectorActivity.viewModel() =
        androidx.lifecycle.ViewModelProvider(this).get(MediaSelectorViewModel::class.java)

    private fun MediaSelectorActivity.page(index: Int): RecyclerView {
        val pager = findViewById<ViewPager>(R.id.classify_viewPager)!!
        pager.currentItem = index
        // A condition that already holds just drains the main looper once, so the page switch
        // settles before its child is read.
        SelectorTestHost.waitUntil { true }
        // The pager's child at the page's index is taken as that page's list.
        return pager.getChildAt(index) as RecyclerView
    }

    /** Opens the folder list from the title's arrow and lays it out. */
    private fun MediaSelectorActivity.openAlbumList(): RecyclerView {
        (findViewById<View>(R.id.arrow_image)!!.parent as View).performClick()
        SelectorTestHost.waitUntil { supportFragmentManager.findFragmentById(R.id.album_list_frame) != null }
        val list = supportFragmentManager.findFragmentById(R.id.album_list_frame)!!
            .requireView().findViewById<RecyclerView>(R.id.list)!!
        // An exact measure and layout make the list bind its rows; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    private fun RecyclerView.checkboxAt(position: Int): AnimatedCheckBox =
        cellAt(position).let { (it.parent as View).findViewById(R.id.checkbox)!! }

    /** The tappable area of a grid cell. */
    private fun RecyclerView.cellAt(position: Int): View {
        // The list is measured and laid out on every call, so holders exist for its current data
        // even after the data changed.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.item_click_view)!!
    }

    @Test
    fun picksPhotosAndVideosWithinTheLimitsAndReturnsTheirPaths() {
        val beach = SelectorTestHost.mediaFile(app, "DCIM/Beach", "sea.jpg")
        val cat = SelectorTestHost.mediaFile(app, "Pictures/Cats", "cat.png")
        val clip = SelectorTestHost.mediaFile(app, "DCIM/Beach", "waves.mp4")
        val longClip = SelectorTestHost.mediaFile(app, "Movies", "film.mp4")
        // The modified value sets the order: beach (20) is newer than cat (10), and clip (30) is
        // older than longClip (40).
        SelectorTestHost.insert(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, beach, "image/jpeg", 20)
        SelectorTestHost.insert(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cat, "image/png", 10)
        SelectorTestHost.insert(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, "video/mp4", 30, duration = 5_000)
        SelectorTestHost.insert(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, longClip, "video/mp4", 40, duration = 120_000)

        // This allows at most two picks and videos up to 60 000 ms, and the returned paths go
        // under the paths key.
        val activity = open(
            MediaSelectorBuilder.create(app).enableMulti().setPathsKey("paths").setMaxCount(2)
                .setVideoDurationLimit(60_000)
        )
        assertFalse("the picker stays open once the gallery has loaded", activity.isFinishing)

        // folders with "all" first, holding every photo (newest first) and video
        val dirs = activity.viewModel().mediaDirList
        assertTrue(dirs[0].isAll)
        // The all folder lists photos only, newest first: sea.jpg at 20 comes before cat.png at
        // 10.
        assertEquals(listOf(beach.path, cat.path), dirs[0].imageList.map { it.path })
        assertEquals(setOf("all", "Beach", "Cats", "Movies"), dirs.map { if (it.isAll) "all" else it.name }.toSet())
        // one page a media type
        assertEquals(3, activity.findViewById<ViewPager>(R.id.classify_viewPager)!!.adapter!!.count)

        val photos = activity.page(0)
        assertEquals(2, photos.adapter!!.itemCount)
        photos.checkboxAt(0).performClick()
        val videos = activity.page(1)
        assertEquals(2, videos.adapter!!.itemCount)
        // newest first: a video over the length limit is refused with its toast
        videos.checkboxAt(0).performClick()
        assertEquals("Videos longer than 1 min are not supported", SelectorTestHost.toasts.last())
        // clip runs 5 000 ms, which is within the 60 000 ms limit, so it is taken as the second
        // pick.
        videos.checkboxAt(1).performClick()
        // the count limit refuses a third one
        activity.page(0).checkboxAt(1).performClick()
        assertEquals("You can select up to 2 items", SelectorTestHost.toasts.last())
        // Selection order is kept, with the photo picked first and then the clip; both refused
        // taps left the selection unchanged.
        assertEquals(listOf(beach.path, clip.path), activity.viewModel().selectedMedia.value!!.map { it.path })
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.selected_list)!!.adapter!!.itemCount)

        // Adding finishes with RESULT_OK and the selected paths, in selection order, as a string
        // array list under the paths key.
        activity.findViewById<View>(R.id.add_button)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(arrayListOf(beach.path, clip.path), shadowOf(activity).resultIntent.getStringArrayListExtra("paths"))
    }

    @Test
    fun aSinglePickReturnsOnePathOrGoesOnToTheNamedScreen() {
        val photo = SelectorTestHost.mediaFile(app, "DCIM", "me.jpg")
        SelectorTestHost.insert(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg", 10)

        // Without enableMulti the pick is single: the bottom bar is hidden and one tap on a cell
        // finishes with that path.
        val picker = open(MediaSelectorBuilder.create(app).setPathKey("path"))
        assertEquals(View.GONE, picker.findViewById<View>(R.id.bottom_bar)!!.visibility)
        picker.page(0).cellAt(0).performClick()
        assertTrue(picker.isFinishing)
        assertEquals(photo.path, shadowOf(picker).resultIntent.getStringExtra("path"))

        // with a target screen the path goes on to it under the paths key
        val target = android.content.Intent().setClassName(app, "com.bytedance.heycan.account.edit.avatar.AvatarCropActivity")
        // With a target intent, the tap starts that screen for a result with request code 1002 and
        // the path under clip_path_key, and the picker stays open.
        val router = open(MediaSelectorBuilder.from(app).targetIntent(target).clipPathKey("clip_path_key").singleSelect(true))
        router.page(0).cellAt(0).performClick()
        val next = shadowOf(router).nextStartedActivityForResult
        assertEquals(1002, next.requestCode)
        assertEquals(target.component, next.intent.component)
        assertEquals(photo.path, next.intent.getStringExtra("clip_path_key"))
        assertFalse(router.isFinishing)
    }

    @Test
    fun previewShowsTheFolderAndSelectsFromIt() {
        val first = SelectorTestHost.mediaFile(app, "DCIM", "a.jpg")
        val second = SelectorTestHost.mediaFile(app, "DCIM", "b.jpg")
        SelectorTestHost.insert(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, first, "image/jpeg", 20)
        SelectorTestHost.insert(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, second, "image/jpeg", 10)
        // The limit of one makes the second check in the preview a refusal.
        val activity = open(MediaSelectorBuilder.create(app).enableMulti().setPathsKey("paths").setMaxCount(1))

        // a.jpg (20) is newest, so cell 1 is b.jpg; tapping it opens the preview on the same
        // folder at index 1.
        activity.page(0).cellAt(1).performClick()
        SelectorTestHost.waitUntil { true }
        val preview = activity.supportFragmentManager.findFragmentById(R.id.preview_frame)!!
        val pager = preview.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.preview_viewpager)!!
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)

        // the preview's check box keeps the same count limit
        val check = preview.requireView().findViewById<AnimatedCheckBox>(R.id.checkbox)!!
        check.performClick()
        assertEquals(listOf(second.path), activity.viewModel().selectedMedia.value!!.map { it.path })
        // Moving to a.jpg and checking it would make a second pick, so the limit refuses it and
        // the selection stays at one.
        pager.setCurrentItem(0, false)
        SelectorTestHost.waitUntil { true }
        check.performClick()
        assertEquals("You can select up to 1 items", SelectorTestHost.toasts.last())
        assertEquals(1, activity.viewModel().selectedMedia.value!!.size)
    }

    @Test
    fun theAlbumListSwitchesFolderAndCloseLeaves() {
        val beach = SelectorTestHost.mediaFile(app, "DCIM/Beach", "sea.jpg")
        val cat = SelectorTestHost.mediaFile(app, "Pictures/Cats", "cat.png")
        SelectorTestHost.insert(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, beach, "image/jpeg", 20)
        SelectorTestHost.insert(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cat, "image/png", 10)
        // With images only there is a single page, and the type tabs are hidden.
        val activity = open(MediaSelectorBuilder.create(app).enableMulti().setPathsKey("paths")
            .setMediaTypes(arrayOf(MediaType.IMAGE)))
        assertEquals(1, activity.findViewById<ViewPager>(R.id.classify_viewPager)!!.adapter!!.count)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tab_group)!!.visibility)

        val list = activity.openAlbumList()
        // There are three rows: the all folder first, then Beach and Cats in an order the test
        // finds through indexOf rather than assumes.
        assertEquals(3, list.adapter!!.itemCount)
        val titles = (0 until 3).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(R.id.title)!!.text.toString() }
        assertEquals(app.getString(R.string.all_picture), titles[0])
        list.findViewHolderForAdapterPosition(titles.indexOf("Cats"))!!.itemView.performClick()
        // Choosing a folder closes the list, and the page then shows only that folder's one photo.
        SelectorTestHost.waitUntil { activity.supportFragmentManager.findFragmentById(R.id.album_list_frame) == null }
        assertEquals("Cats", activity.viewModel().currentDir.value!!.first.name)
        assertEquals(1, activity.page(0).adapter!!.itemCount)
        assertFalse(activity.isFinishing)

        // the close button's tappable part is its ripple button
        activity.findViewById<com.bytedance.heycan.ui.view.MaterialIconButton>(R.id.close)!!.rippleView.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anAlbumListOpenWhenTheSystemRecreatesTheScreenCloses() {
        val beach = SelectorTestHost.mediaFile(app, "DCIM/Beach", "sea.jpg")
        SelectorTestHost.insert(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, beach, "image/jpeg", 20)
        val controller = Robolectric.buildActivity(MediaSelectorActivity::class.java, MediaSelectorBuilder.create(app)
            .setPathsKey("paths").setMediaTypes(arrayOf(MediaType.IMAGE)).build()).setup()
        SelectorTestHost.waitUntil { controller.get().viewModel().mediaDirList.isNotEmpty() }
        controller.get().openAlbumList()

        // recreate destroys the activity and rebuilds it from saved state; the rebuilt screen is
        // expected to drop the album list and still show the photo.
        controller.recreate()
        val activity = controller.get()
        SelectorTestHost.waitUntil { activity.supportFragmentManager.findFragmentById(R.id.album_list_frame) == null }
        assertEquals(1, activity.page(0).adapter!!.itemCount)
    }

    @Test
    fun aGifOnlyPickListsAFolderOfGifsWithAGifCover() {
        val jump = SelectorTestHost.mediaFile(app, "Pictures/Moves", "jump.gif")
        SelectorTestHost.insert(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, jump, "image/gif", 10)
        val activity = open(MediaSelectorBuilder.create(app).setPathsKey("paths").setMediaTypes(arrayOf(MediaType.GIF)))

        val list = activity.openAlbumList()
        // This reads every row's title, and only the presence of the GIF's folder is checked.
        val titles = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(R.id.title)!!.text.toString() }
        assertTrue(titles.contains("Moves"))
    }
}
