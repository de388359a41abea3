/*
 * Maps tag names to factories that build each tag's native UI, layout shadow node or both, and
 * hands the full set to the runtime through getBehaviors. A fixed list of component behaviors is
 * built once with the object. The image behaviors are rebuilt on each getBehaviors call and placed
 * ahead of it. Which image set is returned depends on whether the host page is enabled: if so,
 * image loads are routed to the host's loader through ImageLoadDelegate; otherwise Fresco-backed
 * behaviors are used. Every Fresco-backed factory calls initFresco first, so Fresco is set up
 * lazily on first use.
 */
package com.lm.components.lynx.behavior

import android.content.Context
import com.bytedance.ies.xelement.LynxAudio
import com.bytedance.ies.xelement.LynxBounceView
import com.bytedance.ies.xelement.LynxImpressionView
import com.bytedance.ies.xelement.LynxPullRefreshView
import com.bytedance.ies.xelement.LynxRefreshFooter
import com.bytedance.ies.xelement.LynxRefreshHeader
import com.bytedance.ies.xelement.LynxScrollView
import com.bytedance.ies.xelement.LynxVideoManager
import com.bytedance.ies.xelement.banner.LynxSwiperView
import com.bytedance.ies.xelement.bytedlottie.LynxBytedLottieView
import com.bytedance.ies.xelement.input.AutoHeightInputShadowNode
import com.bytedance.ies.xelement.input.LynxInputView
import com.bytedance.ies.xelement.input.LynxTextAreaView
import com.bytedance.ies.xelement.overlay.LynxOverlayViewProxy
import com.bytedance.ies.xelement.pickview.LynxPickView
import com.bytedance.ies.xelement.pickview.LynxPickerViewColumn
import com.bytedance.ies.xelement.text.inlineimage.LynxInlineImageShadowNode
import com.bytedance.ies.xelement.text.inlinetext.LynxInlineTextShadowNode
import com.bytedance.ies.xelement.text.inlinetruncation.LynxInlineTruncationShadowNode
import com.bytedance.ies.xelement.text.text.LynxTextShadowNode
import com.bytedance.ies.xelement.text.text.LynxTextUI
import com.bytedance.ies.xelement.viewpager.LynxFoldView
import com.bytedance.ies.xelement.viewpager.LynxTabBarView
import com.bytedance.ies.xelement.viewpager.LynxViewPager
import com.bytedance.ies.xelement.viewpager.childitem.LynxFoldHeader
import com.bytedance.ies.xelement.viewpager.childitem.LynxFoldToolbar
import com.bytedance.ies.xelement.viewpager.childitem.LynxTabbarItem
import com.bytedance.ies.xelement.viewpager.childitem.LynxViewpagerItem
import com.bytedance.lynx.tasm.ui.imageloader.ImageLoader
import com.bytedance.lynx.tasm.ui.imageloader.InlineImageShadowNode
import com.bytedance.lynx.tasm.ui.imageloader.UIFilterImage
import com.facebook.drawee.backends.pipeline.Fresco
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.view.image.YxUIImage
import com.lm.components.lynx.view.list.UIList2Hooker
import com.lm.components.lynx.view.lossimage.UILossImage
import com.lm.components.lynx.view.nestedscroll.LynxNestedScrollView
import com.lm.components.lynx.view.reveal.LynxRevealInnerBottom
import com.lm.components.lynx.view.reveal.LynxRevealInnerLeft
import com.lm.components.lynx.view.reveal.LynxRevealInnerRight
import com.lm.components.lynx.view.reveal.LynxRevealInnerTop
import com.lm.components.lynx.view.reveal.LynxRevealView
import com.lm.components.lynx.view.seekbar.LynxSeekBarView
import com.lm.components.lynx.view.videodocker.LynxCommonOpenLivePreview
import com.lm.components.lynx.view.videodocker.LynxCommonVideo
import com.lm.components.lynx.view.videodocker.LynxVideoDocker
import com.zenlafen.component.svg.UISvg
import com.zenlafen.tasm.LynxEnv
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxFlattenUI
import com.zenlafen.tasm.behavior.shadow.ShadowNode
import com.zenlafen.tasm.behavior.shadow.text.TextShadowNode
import com.zenlafen.tasm.behavior.ui.LynxUI
import com.zenlafen.tasm.behavior.ui.swiper.XSwiperUI
import com.zenlafen.tasm.behavior.ui.text.UIText
import com.zenlafen.tasm.behavior.ui.view.UIView
import com.zenlafen.tasm.image.AutoSizeImage
import com.zenlafen.tasm.ui.image.FlattenUIImage
import com.zenlafen.tasm.ui.image.FrescoInlineImageShadowNode
import com.zenlafen.tasm.ui.image.UIImage
import com.zenlafen.tasm.ui.image.b_2
import com.zenlafen.tasm.ui.image.f
import com.bytedance.ies.xelement.c.a_2
import kotlin.collections.emptyMap

object BehaviorRegistry {
    /**
     * Returns the object itself, giving callers an instance-style accessor for the singleton.
     */
    val instance get() = this


    /**
     * Created once, when the object is first accessed. Every getBehaviors call appends these same
     * Behavior instances to its returned list. Each entry is an anonymous Behavior keyed by its
     * tag name that overrides createUI, createShadowNode or both.
     */
    private val behaviors: MutableList<Behavior> = mutableListOf(

        object : Behavior("x-text") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxTextUI(context)
            }

            // x-text pairs LynxTextUI with LynxTextShadowNode, so layout and rendering for this
            // tag come from the same text package.
            override fun createShadowNode(): ShadowNode {
                return LynxTextShadowNode()
            }
        },

        object : Behavior("x-inline-text") {
            // This inline tag and the two that follow override only createShadowNode; no createUI
            // override is given for them here.
            override fun createShadowNode(): ShadowNode {
                return LynxInlineTextShadowNode()
            }
        },

        object : Behavior("x-inline-image") {
            override fun createShadowNode(): ShadowNode {
                // Fresco is initialized before the node is built, as the Fresco image behaviors
                // below also do; once Fresco is set up the call does nothing.
                BehaviorRegistry.initFresco()
                return LynxInlineImageShadowNode()
            }
        },

        object : Behavior("x-inline-truncation") {
            override fun createShadowNode(): ShadowNode {
                return LynxInlineTruncationShadowNode()
            }
        },
        // 组件申明
        object : Behavior("x-scroll-view") {
            // x-scroll-view resolves to this app's nested-scroll view, while x-scroll-view-origin
            // below keeps the library's LynxScrollView under a separate tag.
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxNestedScrollView(context)
            }
        },

        object : Behavior("x-scroll-view-origin") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxScrollView(context)
            }
        },

        object : Behavior("x-impression-view") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxImpressionView(context)
            }
        },

        object : Behavior("x-bounce-view") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxBounceView(context)
            }
        },

        object : Behavior("tt-text") {
            // tt-text uses the runtime's own UIText and TextShadowNode rather than the LynxTextUI
            // pair registered for x-text.
            override fun createUI(context: LynxContext?): LynxUI<*> {
                return UIText(context)
            }

            override fun createShadowNode(): ShadowNode {
                return TextShadowNode()
            }
        },

        object : Behavior("lottie-view") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxBytedLottieView(context)
            }
        },

        object : Behavior("x-swiper") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxSwiperView(context)
            }
        },

        object : Behavior("swiper2") {
            // swiper2 builds the runtime's XSwiperUI, separate from the LynxSwiperView used for
            // x-swiper.
            override fun createUI(context: LynxContext): LynxUI<*> {
                return XSwiperUI(context)
            }
        },

        object : Behavior("x-swiper-item") {
            // x-swiper-item gets a plain UIView; x-foldview-item below does the same.
            override fun createUI(context: LynxContext): LynxUI<*> {
                return UIView(context)
            }
        },

        object : Behavior("x-video") {
            override fun createUI(context: LynxContext?): LynxUI<*> {
                return LynxVideoManager(context)
            }
        },

        object : Behavior("x-overlay") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxOverlayViewProxy(context)
            }
        },

        object : Behavior("x-seekbar") {
            override fun createUI(context: LynxContext?): LynxUI<*> {
                return LynxSeekBarView(context)
            }
        },

        object : Behavior("x-tabbar") {
            override fun createUI(context: LynxContext?): LynxUI<*> {
                return LynxTabBarView(context)
            }
        },

        object : Behavior("x-tabbar-item") {
            override fun createUI(context: LynxContext?): LynxUI<*> {
                return LynxTabbarItem(context)
            }
        },

        object : Behavior("x-tabbar-pro") {
            // The -pro tags here and for viewpager, viewpager-item, foldview, foldview-header and
            // foldview-toolbar build the same classes as their plain counterparts, so both
            // spellings behave alike.
            override fun createUI(context: LynxContext?): LynxUI<*> {
                return LynxTabBarView(context)
            }
        },

        object : Behavior("x-tabbar-item-pro") {
            override fun createUI(context: LynxContext?): LynxUI<*> {
                return LynxTabbarItem(context)
            }
        },

        object : Behavior("x-viewpager") {
            override fun createUI(context: LynxContext?): LynxUI<*> {
                return LynxViewPager(context)
            }
        },

        object : Behavior("x-viewpager-pro") {
            override fun createUI(context: LynxContext?): LynxUI<*> {
                return LynxViewPager(context)
            }
        },

        object : Behavior("x-viewpager-item") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxViewpagerItem(context)
            }
        },

        object : Behavior("x-viewpager-item-pro") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxViewpagerItem(context)
            }
        },

        object : Behavior("x-foldview") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxFoldView(context)
            }
        },

        object : Behavior("x-foldview-pro") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxFoldView(context)
            }
        },

        object : Behavior("x-foldview-header") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxFoldHeader(context)
            }
        },

        object : Behavior("x-foldview-header-pro") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxFoldHeader(context)
            }
        },

        object : Behavior("x-foldview-toolbar") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxFoldToolbar(context)
            }
        },

        object : Behavior("x-foldview-toolbar-pro") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxFoldToolbar(context)
            }
        },

        object : Behavior("x-foldview-item") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return UIView(context)
            }
        },

        object : Behavior("x-reveal-view") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxRevealView(context)
            }
        },

        object : Behavior("x-reveal-view-inner-left") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxRevealInnerLeft(context)
            }
        },

        object : Behavior("x-reveal-view-inner-right") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxRevealInnerRight(context)
            }
        },

        object : Behavior("x-reveal-view-inner-bottom") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxRevealInnerBottom(context)
            }
        },

        object : Behavior("x-reveal-view-inner-top") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxRevealInnerTop(context)
            }
        },

        object : Behavior("x-refresh-view") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxPullRefreshView(context)
            }
        },

        object : Behavior("x-refresh-header") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxRefreshHeader(context)
            }
        },

        object : Behavior("x-refresh-footer") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxRefreshFooter(context)
            }
        },

        object : Behavior("x-video-gui") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxVideoDocker(context)
            }
        },

        object : Behavior("lv-video") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxCommonVideo(context)
            }
        },

        object : Behavior("lm-video") {
            // lv-video and lm-video both build LynxCommonVideo, so the two tags share one
            // implementation.
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxCommonVideo(context)
            }
        },

        object : Behavior("lv-live-preview") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxCommonOpenLivePreview(context)
            }
        },

        object : Behavior("x-input") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxInputView(context)
            }
        },

        object : Behavior("x-audio") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxAudio(context)
            }
        },
        object : Behavior("list") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                // The list tag is served by UIList2Hooker from this app's list package.
                return UIList2Hooker(context)
            }
        },

        object : Behavior("x-textarea") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxTextAreaView(context)
            }

            // x-textarea pairs its view with AutoHeightInputShadowNode, whereas x-input overrides
            // only createUI.
            override fun createShadowNode(): ShadowNode {
                return AutoHeightInputShadowNode()
            }
        },
        object : Behavior("loss-image") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return UILossImage(context)
            }
        },

        object : Behavior("svg") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return UISvg(context)
            }
        },

        object : Behavior("x-picker-view") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                return LynxPickView(context)
            }
        },

        object : Behavior("x-picker-view-column") {
            override fun createUI(context: LynxContext): LynxUI<*> {
                // Each column gets its own EmptyPickerDataSource instance.
                return LynxPickerViewColumn(context, EmptyPickerDataSource())
            }
        }

    )

    /**
     * 图片behaviors会根据场景换，所以单独放在[createImageBehaviors]中
     */
    fun getBehaviors(): List<Behavior> {
        // A new mutable list is built on every call, so appending the shared behaviors never
        // changes the behaviors field. The image behaviors come first, then the fixed list in
        // declaration order. Every call also reruns the loader setup inside createImageBehaviors.
        val lst = createImageBehaviors()
        lst.addAll(behaviors)
        return lst
    }

    /**
     * Both branches register the same four tags: image, lm-image, filter-image and inline-image.
     * Only the implementations behind them change. Each branch also writes a process-wide setting
     * before returning: ImageLoader.instance in the host branch, a LynxEnv field in the Fresco
     * branch. Neither branch resets the setting written by the other.
     */
    private fun createImageBehaviors(): MutableList<Behavior> {
        // isEnabled is read at call time, so a later getBehaviors call picks the set matching the
        // host's state at that moment.
        return if (LynxRuntimeInitializer.dependencies.pageHost.isEnabled) {
            // 使用宿主提供的图片加载器
            ImageLoader.instance = ImageLoadDelegate.instance
            mutableListOf(
                ImageBehavior("image"),
                LmImageBehavior("lm-image"),

                FilterImageBehavior("filter-image"),
                InlineImageBehavior("inline-image")
            )
        } else {
            // 默认使用 Fresco 加载图片
            LynxEnv.inst().run {
                // This assignment runs on each call that takes the Fresco branch, before the
                // behaviors are built.
                o = b_2()
            }
            // The true argument is passed as the flatten flag to Behavior for image and lm-image.
            // It matches the createFlattenUI overrides in those two classes.
            mutableListOf(
                FrescoImageBehavior("image", true),
                LmFrescoImageBehavior("lm-image", true),

                FrescoFilterImageBehavior("filter-image"),
                FrescoInlineImageBehavior("inline-image")
            )
        }
    }

    /**
     * Host-loader image behavior: YxUIImage draws the image and AutoSizeImage is its shadow node.
     * LmImageBehavior below builds exactly the same pair under the lm-image tag.
     */
    class ImageBehavior(name: String) : Behavior(name) {
        override fun createUI(context: LynxContext): LynxUI<*> {
            return YxUIImage(context)
        }

        override fun createShadowNode(): ShadowNode {
            return AutoSizeImage()
        }
    }

    /**
     * Same view and shadow node as ImageBehavior, kept as a separate class for the lm-image tag.
     */
    class LmImageBehavior(name: String) : Behavior(name) {
        override fun createUI(context: LynxContext): LynxUI<*> {
            return YxUIImage(context)
        }

        override fun createShadowNode(): ShadowNode {
            return AutoSizeImage()
        }
    }

    /**
     * Builds the UIFilterImage imported from the imageloader package, not the one
     * FrescoFilterImageBehavior builds.
     */
    class FilterImageBehavior(name: String) : Behavior(name) {
        override fun createUI(context: LynxContext?): LynxUI<*> {
            return UIFilterImage(context)
        }
    }

    /**
     * Supplies only a shadow node, matching FrescoInlineImageBehavior but without the Fresco
     * setup.
     */
    class InlineImageBehavior(name: String) : Behavior(name) {
        override fun createShadowNode(): ShadowNode {
            return InlineImageShadowNode()
        }
    }

    /**
     * Both createUI and createFlattenUI call initFresco first. Whichever path the runtime takes,
     * Fresco is initialized before UIImage or FlattenUIImage is constructed.
     */
    class FrescoImageBehavior(name: String, flatten: Boolean) : Behavior(name, flatten) {
        override fun createUI(context: LynxContext?): LynxUI<*> {
            BehaviorRegistry.initFresco()
            val image = UIImage(context)
            // UIImage's view is typed FrescoImageView, and setResizeMethod is only reachable
            // through that type.
            val view = image.view
            view.setResizeMethod(f.RESIZE)
            return image
        }

        /**
         * Flatten path for the same tag; it returns FlattenUIImage with no resize setting applied,
         * unlike createUI.
         */
        override fun createFlattenUI(context: LynxContext?): LynxFlattenUI {
            BehaviorRegistry.initFresco()
            return FlattenUIImage(context)
        }
    }

    /**
     * Same construction as FrescoImageBehavior, including the resize setting and the flatten
     * override, registered under lm-image.
     */
    class LmFrescoImageBehavior(name: String, flatten: Boolean) : Behavior(name, flatten) {
        override fun createUI(context: LynxContext?): LynxUI<*> {
            BehaviorRegistry.initFresco()
            val image = UIImage(context)
            val view = image.view
            view.setResizeMethod(f.RESIZE)
            return image
        }

        override fun createFlattenUI(context: LynxContext?): LynxFlattenUI {
            BehaviorRegistry.initFresco()
            return FlattenUIImage(context)
        }
    }

    /**
     * The filter view here comes from the runtime's image package and needs Fresco, hence the
     * initFresco call.
     */
    class FrescoFilterImageBehavior(name: String) : Behavior(name) {
        override fun createUI(context: LynxContext?): LynxUI<*> {
            BehaviorRegistry.initFresco()
            // Fully qualified because the simple name UIFilterImage is already imported from the
            // imageloader package for FilterImageBehavior.
            return com.zenlafen.tasm.ui.image.UIFilterImage(context)
        }
    }

    /**
     * Initializes Fresco before creating the runtime's FrescoInlineImageShadowNode for
     * inline-image.
     */
    class FrescoInlineImageBehavior(name: String) : Behavior(name) {
        override fun createShadowNode(): ShadowNode {
            BehaviorRegistry.initFresco()
            return FrescoInlineImageShadowNode()
        }
    }

    /**
     * Holds no state: its single override returns emptyMap(), giving callers a read-only map with
     * no entries.
     */
    class EmptyPickerDataSource : a_2 {
        override fun a(): Map<String, String> {
            return emptyMap()
        }
    }

    /**
     * The private constructor and companion instance make this one shared loader.
     * createImageBehaviors installs it as ImageLoader.instance when the host page is enabled.
     */
    private class ImageLoadDelegate private constructor() : ImageLoader.Loader {

        /**
         * Parameters arrive as cacheKey then url, but are passed on to loadImage as url then
         * cacheKey. Keep that mapping if either signature changes. Width, height and the
         * completion handler go through as received.
         */
        override fun load(
            context: Context,
            cacheKey: String,
            url: String,
            width: Float,
            height: Float,
            filter: ImageLoader.BitmapFilter?,
            completionHandler: ImageLoader.LoadCallback
        ) {
            // The resource loader is looked up on every load rather than stored, so each load uses
            // whatever the runtime dependencies return at that moment. All arguments, including a null
            // filter, are passed through unchanged.
            LynxRuntimeInitializer.dependencies.pageHost.getImageLoader().loadImage(context, url, cacheKey, width, height, filter, completionHandler)
        }

        companion object {
            /**
             * Created when the companion is first accessed; every host-branch call to
             * createImageBehaviors assigns this same instance.
             */
            val instance = ImageLoadDelegate()
        }
    }

    /**
     * Called by every Fresco-backed factory and by x-inline-image. Once Fresco reports itself
     * initialized, the call returns without doing anything, so only the first call initializes.
     * LynxRuntimeInitializer.dependencies must be available before any such view or node is
     * created.
     */
    fun initFresco() {
        if (!Fresco.hasBeenInitialized()) {
            // The application context is passed rather than the dependencies' context itself, so
            // Fresco is bound to an application-lifetime context.
            Fresco.initialize(LynxRuntimeInitializer.dependencies.context.applicationContext)
        }
    }
}
