/*
 * Stand-in for the native track function of com.bytedance.dreamworks.Track (libdreamworks): a
 * track handle that remembers the clip it was made with.
 */
package nativeengine;

import com.bytedance.dreamworks.Track;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Track.class)
public class ShadowTrack {

    @Implementation
    protected static long nativeCreateTrack(long clipHandle) {
        long id = MediaEngine.newId();
        MediaEngine.tracks.put(id, clipHandle);
        return id;
    }
}
