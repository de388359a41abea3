/*
 * Stand-in for the platform's GIF decoder behind android.graphics.Movie, which Robolectric's graphics
 * do not have (its decodeStream answers null): the stream is parsed with Glide's GIF decoder, and the
 * movie reports the GIF's width, height and duration (the sum of its frames' delays, in ms).
 */
package nativeengine;

import android.graphics.Bitmap;
import android.graphics.Movie;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@Implements(Movie.class)
public class ShadowMovie {

    private int width, height, duration;

    @Implementation
    protected static Movie decodeStream(InputStream is) throws IOException {
        if (is == null) return null;
        ByteBuffer data = ByteBuffer.wrap(is.readAllBytes());
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) return null;
        StandardGifDecoder decoder = new StandardGifDecoder(new Frames(), header, data);
        Movie movie = ReflectionHelpers.callConstructor(Movie.class,
                ReflectionHelpers.ClassParameter.from(long.class, 1L));
        ShadowMovie shadow = Shadow.extract(movie);
        shadow.width = header.getWidth();
        shadow.height = header.getHeight();
        for (int i = 0; i < decoder.getFrameCount(); i++) shadow.duration += decoder.getDelay(i);
        return movie;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return duration;
    }

    /** Plain bitmaps and arrays for the decoder (no frame is decoded here). */
    private static final class Frames implements GifDecoder.BitmapProvider {
        @Override public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }
        @Override public void release(Bitmap bitmap) {}
        @Override public byte[] obtainByteArray(int size) { return new byte[size]; }
        @Override public void release(byte[] bytes) {}
        @Override public int[] obtainIntArray(int size) { return new int[size]; }
        @Override public void release(int[] array) {}
    }
}
