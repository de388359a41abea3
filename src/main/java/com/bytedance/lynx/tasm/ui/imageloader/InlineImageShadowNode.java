/*
 * Holds an inline image's source and scale mode, builds an InlineImageRequest sized from the
 * style, and fills that request's matrix drawable with the image fetched by the shared image
 * loader. b() is the entry that builds the request, and setSource and setMode then update it in
 * place. loadImage keys the loader cache on size and mode, keeps only a weak reference to the
 * node, and drops callbacks for a source that has since changed.
 */
package com.bytedance.lynx.tasm.ui.imageloader;

import android.graphics.drawable.Drawable;

import com.zenlafen.tasm.behavior.shadow.h;
import com.zenlafen.tasm.behavior.shadow.text.AbsInlineImageShadowNode;

import java.lang.ref.WeakReference;

public class InlineImageShadowNode extends AbsInlineImageShadowNode {

    /**
     * Holds the resolved value from setSource; while it is null, loadImage returns without
     * loading.
     */
    String source;
    String mode;

    /**
     * Stays null until createImage runs, which is why setSource and setMode check it before
     * touching the drawable.
     */
    InlineImageRequest imageRequest;

    @Override
    public com.zenlafen.tasm.behavior.ui.text.a_2 b() {
      return createImage();
    }

    @Override
    public void setSource(String source) {
        // Reloads at once once createImage has run (it loads itself otherwise); loadImage
        // returns early until there is a positive size.
        this.source = com.zenlafen.tasm.behavior.ui.image.a_2.a(getContext(), source);
        // A removed source clears the shown image, as UIImage does.
        if (imageRequest != null && this.source == null) imageRequest.matrixDrawable.setDrawable(null);
        if (imageRequest != null) loadImage();
    }

    @Override
    public void setMode(String mode) {
        this.mode = mode;
        if (imageRequest != null) imageRequest.matrixDrawable.setScaleMode(mode);
    }

    public InlineImageRequest createImage() {

      float width = mStyle.a();
      float height = mStyle.b();
      int[] marginOffset = mStyle.c();

      // Sizes are rounded up, so a width of 12.3 becomes a 13 pixel request.
      imageRequest =
          new InlineImageRequest((int) Math.ceil(width), (int) Math.ceil(height),
              marginOffset);

      h shadowStyle = getShadowStyle();
      if (shadowStyle != null) {
        imageRequest.setShadowOffset(shadowStyle.a, shadowStyle.b);
      }
      imageRequest.matrixDrawable.setScaleMode(mode);
      loadImage();
      return imageRequest;
    }

    private void loadImage() {
      float width = mStyle.a();
      float height = mStyle.b();

      if (source == null || width <= 0 || height <= 0) return;

      ImageLoader.Loader loader = ImageLoader.instance;
      if (loader == null) return;

      // Source is not part of the key, so width 20.0, height 10.0 and a null mode give
      // "InlineImage_20.0 10.0null".
      String cacheKey = "InlineImage_" + width + " " + height + mode;

      WeakReference<InlineImageShadowNode> nodeRef = new WeakReference<InlineImageShadowNode>(this);

      String currentSource = source;

      loader.load(getContext(), cacheKey, source, width, height, null,
          new ImageLoader.LoadCallback() {
            @Override
            public void onLoaded(Drawable drawable, Throwable error) {
              InlineImageShadowNode node = nodeRef.get();
              if (node == null) return;
              // Ignore results for a source that has since been replaced
              if (!(InlineImageShadowNode.this.source == null ? currentSource == null : InlineImageShadowNode.this.source.equals(currentSource))) return;
              if (drawable == null) {
                String err = error == null ? "unknown" : error.getMessage();
                a(err);
                getContext().reportResourceError(InlineImageShadowNode.this.source, "image", err);
              } else {
                a(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
              }
              // This also runs after a failure, so a null drawable clears the image that was shown
              // before.
              node.imageRequest.matrixDrawable.setDrawable(drawable);
            }
          });
    }
}
