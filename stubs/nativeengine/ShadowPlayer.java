/*
 * Stand-in for the native player functions of com.bytedance.dreamworks.Player (libdreamworks): the
 * player state of MediaEngine's scene (range, position, fps, loop, listeners) and its clock.
 */
package nativeengine;

import com.bytedance.dreamworks.IPlayer;
import com.bytedance.dreamworks.Player;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Player.class)
public class ShadowPlayer {

    @Implementation
    protected static void nativeSetLooping(long playerPtr, boolean looping) {
        MediaEngine.scene(playerPtr).looping = looping;
    }

    @Implementation
    protected static boolean nativeIsPlaying(long playerPtr) {
        return MediaEngine.scene(playerPtr).playing;
    }

    /** Plays from the range's start. */
    @Implementation
    protected static void nativePlay(long playerPtr) {
        MediaEngine.Scene scene = MediaEngine.scene(playerPtr);
        MediaEngine.seek(scene, scene.begin);
        MediaEngine.play(scene);
    }

    @Implementation
    protected static void nativeResume(long playerPtr) {
        MediaEngine.play(MediaEngine.scene(playerPtr));
    }

    @Implementation
    protected static void nativeStop(long playerPtr) {
        MediaEngine.scene(playerPtr).playing = false;
    }

    @Implementation
    protected static void nativePause(long playerPtr) {
        MediaEngine.scene(playerPtr).playing = false;
    }

    @Implementation
    protected static void nativeSeekTo(long playerPtr, int position) {
        MediaEngine.seek(MediaEngine.scene(playerPtr), position);
    }

    @Implementation
    protected static long nativeAddOnProgressChangedListener(long playerPtr, IPlayer.PlayerListener listener) {
        long id = MediaEngine.newId();
        MediaEngine.scene(playerPtr).listeners.put(id, listener);
        return id;
    }

    @Implementation
    protected static void nativeRemoveOnProgressChangedListener(long playerPtr, long listener) {
        MediaEngine.scene(playerPtr).listeners.remove(listener);
    }

    @Implementation
    protected static void nativeSetBeginPosition(long playerPtr, int position) {
        MediaEngine.scene(playerPtr).begin = position;
    }

    @Implementation
    protected static void nativeSetEndPosition(long playerPtr, int position) {
        MediaEngine.scene(playerPtr).end = position;
    }

    @Implementation
    protected static int nativeGetPosition(long playerPtr) {
        return MediaEngine.scene(playerPtr).position;
    }

    @Implementation
    protected static void nativeSetFps(long playerPtr, int fps) {
        MediaEngine.scene(playerPtr).fps = fps;
    }
}
