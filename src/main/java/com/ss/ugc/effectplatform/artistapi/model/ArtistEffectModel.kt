/*
 * Describes one artist-platform resource with numeric type codes, optional per-kind payloads and
 * two derived values. identityID is built lazily from common_attr.id and common_attr.source and
 * cached in _identityId. filePath exposes _filePath, which only same-module code sets, as
 * EffectPathHelper does by joining a directory with identityID.
 */
package com.ss.ugc.effectplatform.artistapi.model

class ArtistEffectModel {
    /**
     * Collection codes equal the single-item code plus 100: word art 1 gives 101, sticker 2 gives
     * 102, audio effect 3 gives 103, video 5 gives 104.
     */
    companion object {
        /**
         * 文字类型
         */
        const val TYPE_WORD_ART = 1

        /**
         * 普通贴纸
         */
        const val TYPE_STICKER = 2

        /**
         * 音效
         */
        const val TYPE_AUDIO_EFFECT = 3

        /**
         * 音乐
         */
        const val TYPE_SONG = 4

        /**
         * 视频
         */
        const val TYPE_VIDEO = 5

        /**
         * 文字模板
         */
        const val TYPE_TEXT_TEMPLATE = 6

        /**
         * 滤镜,美颜
         */
        const val TYPE_EFFECT = 7

        const val TYPE_FACE_EFFECT = 8

        /**
         * CG图
         */
        const val TYPE_IMG = 9

        /**
         * 特效菜谱
         */
        const val TYPE_RECIPE = 50

        /**
         * 文字类型集合
         */
        const val TYPE_WORD_ART_COLLECTION = 101

        /**
         * 贴纸集合
         */
        const val TYPE_STICKER_COLLECTION = 102

        /**
         * 音效集合
         */
        const val TYPE_AUDIO_EFFECT_COLLECTION = 103

        /**
         * 视频集合
         */
        const val TYPE_VIDEO_COLLECTION = 104

        /**
         * 视觉搜索
         */
        const val TYPE_VISION = 201
    }

    var common_attr: CommonAttrModel? = null

    var sticker: StickerModel? = null

    val urlList: List<String>
        get() {
            // Each read copies item_urls into a new list, or returns an empty list when
            // common_attr or item_urls is null.
            return common_attr?.item_urls?.toList() ?: ArrayList<String>()
        }

    var audio_effect: AudioModel? = null

    var song: AudioModel? = null

    var author: Author? = null
    var collection: CollectionModel? = null
    var video: VideoModel? = null
    var text_template: TextTemplateModel? = null
    var special_effect: SpecialEffectModel? = null
    var recipe: RecipeModel? = null


    var word_art: StickerModel? = null

    private var _identityId: String = ""

    val identityID: String
        get() {
            // A blank id returns empty without caching, so later reads try again; once cached,
            // later changes to common_attr are not seen.
            if (_identityId.isNullOrBlank()) {
                if (common_attr?.id.isNullOrBlank()) {
                    return ""
                } else {
                    // Example: id "42" with source 3 gives "423"; a null source gives "42".
                    _identityId = common_attr?.id + (common_attr?.source ?: "")
                }
            }
            return _identityId
        }

    internal var _filePath: String = ""
        internal set
    val filePath: String
        get() {
            return _filePath
        }

    class Author {
        var name: String? = null
        var avatar_url: String? = null
        var source: Int? = null
        var uid: String? = null
    }


}
