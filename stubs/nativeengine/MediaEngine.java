/*
 * Stand-in for the native media engine behind com.bytedance.dreamworks (libdreamworks and
 * libdreamworks-jni): the state the engine keeps for each scene (its size, tracks, clips with their
 * times and transforms, export and preview rects) and for its player (range, position, fps, loop,
 * listeners), a plain frame of the scene's size drawn from the visible clips, a player clock, and
 * the GIF and video exports through the encoders the host hands in. The Shadow* classes beside it
 * route the `external` functions here; they are registered for every Robolectric run in
 * src/test/resources/robolectric.properties.
 */
package nativeengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Size;
import android.view.Surface;
import com.bytedance.dreamworks.Exporter;
import com.bytedance.dreamworks.IPlayer;
import com.bytedance.dreamworks.IRenderCallback;
import com.bytedance.dreamworks.SceneRenderer;
import com.bytedance.dreamworks.api.IGifDecoder;
import com.bytedance.dreamworks.api.IGifEncoder;
import com.bytedance.dreamworks.api.IVideoDecoder;
import com.bytedance.dreamworks.api.IVideoEncoder;
import com.bytedance.dreamworks.codec.IImageDecoder;
import com.bytedance.dreamworks.log.INativeLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class MediaEngine {

    /** One scene: the editor's graphic engine and its player. */
    public static final class Scene {
        final long id;
        int width, height;
        SceneRenderer renderer;
        final List<Long> tracks = new CopyOnWriteArrayList<>();
        final Map<Long, IPlayer.PlayerListener> listeners = new ConcurrentSkipListMap<>();
        float[] exportRect, previewRect;
        int refreshRate = 60, fps = 30, transactions;
        boolean active, looping;
        volatile boolean playing, exportCancelled, exportPaused;
        volatile int position, begin, end;
        Thread clock;

        Scene(long id) {
            this.id = id;
        }
    }

    /** One clip of a scene; x and y are kept as the engine gets them, y upwards. */
    public static final class Clip {
        final long id, scene;
        final String kind;
        String path;
        Object data;
        float x, y, rotation, scaleX = 1, scaleY = 1, anchorX, anchorY;
        float[] bounds = new float[4];
        int start, duration, frameRate, frames;
        boolean visible = true, preview;
        Bitmap image;
        IVideoDecoder videoDecoder;
        IGifDecoder gifDecoder;

        Clip(long id, long scene, String kind) {
            this.id = id;
            this.scene = scene;
            this.kind = kind;
        }
    }

    private static final AtomicLong ids = new AtomicLong(1);
    static final Map<Long, Scene> scenes = new ConcurrentHashMap<>();
    static final Map<Long, Clip> clips = new ConcurrentHashMap<>();
    /** track handle → the clip it was created with */
    static final Map<Long, Long> tracks = new ConcurrentHashMap<>();
    static final ExecutorService renderThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "dreamworks-render");
        t.setDaemon(true);
        return t;
    });
    static volatile IImageDecoder imageDecoder;
    static volatile INativeLogger logger;

    private MediaEngine() {
    }

    static long newId() {
        return ids.getAndIncrement();
    }

    static Scene scene(long ptr) {
        Scene scene = scenes.get(ptr);
        if (scene == null) throw new IllegalStateException("no scene " + ptr);
        return scene;
    }

    static Clip clip(long handle) {
        return clips.get(handle);
    }

    static long createScene() {
        Scene scene = new Scene(newId());
        scenes.put(scene.id, scene);
        log("create scene " + scene.id);
        return scene.id;
    }

    static void destroyScene(long ptr) {
        Scene scene = scenes.remove(ptr);
        if (scene == null) return;
        scene.playing = false;
        scene.exportCancelled = true;
        clips.values().removeIf(c -> c.scene == ptr);
        log("destroy scene " + ptr);
    }

    static Clip createClip(long scenePtr, String kind) {
        Clip clip = new Clip(newId(), scenePtr, kind);
        clips.put(clip.id, clip);
        return clip;
    }

    static void log(String message) {
        INativeLogger log = logger;
        if (log != null) log.i("dreamworks", "MediaEngine.java", 0, "engine", message);
    }

    static Size size(Scene scene) {
        if (scene.width > 0 && scene.height > 0) return new Size(scene.width, scene.height);
        Size size = scene.renderer != null ? scene.renderer.getWindowSize() : null;
        return size != null && size.getWidth() > 0 && size.getHeight() > 0 ? size : new Size(1, 1);
    }

    static void onRender(Scene scene) {
        if (scene.renderer instanceof IRenderCallback) ((IRenderCallback) scene.renderer).onRender();
    }

    // ---- drawing ----

    /** The clip's rect on the window, top-down: left, top, right, bottom. */
    static float[] windowRect(Clip c, int windowHeight) {
        float w = c.bounds[2] - c.bounds[0], h = c.bounds[3] - c.bounds[1];
        float[] anchor = anchor(c);
        float ax = anchor[0], ay = anchor[1];
        float left = ax - c.anchorX * w * c.scaleX, bottom = ay - c.anchorY * h * c.scaleY;
        float right = left + w * c.scaleX, top = bottom + h * c.scaleY;
        return new float[]{left, windowHeight - top, right, windowHeight - bottom};
    }

    /** Where the clip's anchor stands on the window, y upwards: x, y. */
    static float[] anchor(Clip c) {
        float w = c.bounds[2] - c.bounds[0], h = c.bounds[3] - c.bounds[1];
        return new float[]{c.x + c.anchorX * laidOut(c, w), c.y + c.anchorY * laidOut(c, h)};
    }

    /**
     * The size the anchor is placed in: a clip's given bounds; a text clip is given none (the
     * engine measures it), so its position is its anchor and its measured box sits about it.
     */
    private static float laidOut(Clip c, float size) {
        return "text".equals(c.kind) ? 0 : size;
    }

    /** The four corners (ld, lu, ru, rd, y upwards) turned about the anchor by the rotation. */
    static float[] obbPoints(Clip c) {
        float w = c.bounds[2] - c.bounds[0], h = c.bounds[3] - c.bounds[1];
        float[] anchor = anchor(c);
        float ax = anchor[0], ay = anchor[1];
        float left = ax - c.anchorX * w * c.scaleX, bottom = ay - c.anchorY * h * c.scaleY;
        float right = left + w * c.scaleX, top = bottom + h * c.scaleY;
        float[] points = {left, bottom, left, top, right, top, right, bottom};
        double r = Math.toRadians(-c.rotation);
        for (int i = 0; i < 8; i += 2) {
            float dx = points[i] - ax, dy = points[i + 1] - ay;
            points[i] = (float) (ax + dx * Math.cos(r) - dy * Math.sin(r));
            points[i + 1] = (float) (ay + dx * Math.sin(r) + dy * Math.cos(r));
        }
        return points;
    }

    static boolean showsAt(Clip c, int position) {
        return c.visible && position >= c.start && (c.duration <= 0 || position < c.start + c.duration);
    }

    /**
     * A frame of the scene at its position: each visible clip fills its rect, images and GIF
     * frames with their pixels, video and text with a plain colour of their kind. Cropped to the
     * export rect when one is set.
     */
    static Bitmap frame(long ptr) {
        Scene scene = scene(ptr);
        Size size = size(scene);
        int w = size.getWidth(), h = size.getHeight();
        int[] pixels = new int[w * h];
        for (Clip c : sceneClips(scene)) {
            if (showsAt(c, scene.position)) draw(c, pixels, w, h);
        }
        int[] crop = {0, 0, w, h};
        if (scene.exportRect != null) {
            crop = new int[]{clamp(scene.exportRect[0], w), clamp(h - scene.exportRect[1], h),
                clamp(scene.exportRect[2], w), clamp(h - scene.exportRect[3], h)};
        }
        int cw = Math.max(1, crop[2] - crop[0]), ch = Math.max(1, crop[3] - crop[1]);
        Bitmap bitmap = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
        int[] out = new int[cw * ch];
        for (int row = 0; row < ch && crop[1] + row < h; row++) {
            int n = Math.min(cw, w - crop[0]);
            if (n > 0) System.arraycopy(pixels, (crop[1] + row) * w + crop[0], out, row * cw, n);
        }
        bitmap.setPixels(out, 0, cw, 0, 0, cw, ch);
        return bitmap;
    }

    /** The clips of the scene that still belong to it, in the order they were made. */
    static List<Clip> sceneClips(Scene scene) {
        List<Clip> list = new ArrayList<>();
        for (Clip c : clips.values()) if (c.scene == scene.id) list.add(c);
        list.sort((a, b) -> Long.compare(a.id, b.id));
        return list;
    }

    private static int clamp(float v, int max) {
        return Math.max(0, Math.min(max, Math.round(v)));
    }

    /** Fills the clip's rect, turned about its anchor by its rotation, with its pixels. */
    private static void draw(Clip c, int[] pixels, int w, int h) {
        float[] r = windowRect(c, h);
        // the turned rect's extent on the window, top-down
        float[] obb = obbPoints(c);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 8; i += 2) {
            minX = Math.min(minX, obb[i]);
            maxX = Math.max(maxX, obb[i]);
            minY = Math.min(minY, h - obb[i + 1]);
            maxY = Math.max(maxY, h - obb[i + 1]);
        }
        int left = clamp(minX, w), top = clamp(minY, h), right = clamp(maxX, w), bottom = clamp(maxY, h);
        if (right <= left || bottom <= top) return;
        float[] anchor = anchor(c);
        float ax = anchor[0], ay = h - anchor[1];
        // the rotation turns the clip clockwise on the screen: a window pixel turned back by it
        // lands on the clip's own rect
        double turn = Math.toRadians(-c.rotation);
        float cos = (float) Math.cos(turn), sin = (float) Math.sin(turn);
        Bitmap image = c.image;
        if (image == null && "image".equals(c.kind) && c.path != null && imageDecoder != null) {
            image = c.image = imageDecoder.decodeToBitmap(c.path);
        }
        int[] src = null;
        int sw = 0, sh = 0;
        if (image != null && !image.isRecycled()) {
            sw = image.getWidth();
            sh = image.getHeight();
            src = new int[sw * sh];
            image.getPixels(src, 0, sw, 0, 0, sw, sh);
        }
        int color = "video".equals(c.kind) ? 0xFF3949AB : "text".equals(c.kind) ? 0xFFFFB300 : 0xFF757575;
        float rw = r[2] - r[0], rh = r[3] - r[1];
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                float ux = x, uy = y;
                if (c.rotation != 0) {
                    ux = ax + (x - ax) * cos - (y - ay) * sin;
                    uy = ay + (x - ax) * sin + (y - ay) * cos;
                    if (ux < r[0] || ux >= r[2] || uy < r[1] || uy >= r[3]) continue;
                }
                int p = color;
                if (src != null) {
                    int sx = Math.min(sw - 1, (int) ((ux - r[0]) * sw / rw));
                    int sy = Math.min(sh - 1, (int) ((uy - r[1]) * sh / rh));
                    p = src[Math.max(0, sy) * sw + Math.max(0, sx)];
                }
                pixels[y * w + x] = p;
            }
        }
    }

    // ---- player ----

    static int endOf(Scene scene) {
        if (scene.end > scene.begin) return scene.end;
        int end = 0;
        for (Clip c : sceneClips(scene)) end = Math.max(end, c.start + Math.max(c.duration, 0));
        return end;
    }

    /** Moves the scene to the position and lets its decoders bring the frame for it. */
    static void seek(Scene scene, int position) {
        scene.position = position;
        for (Clip c : sceneClips(scene)) {
            int relative = position - c.start;
            try {
                if (c.gifDecoder != null) c.gifDecoder.decodeFrame(relative, false);
                if (c.videoDecoder != null) c.videoDecoder.decodeFrame(relative, false);
            } catch (InterruptedException | RuntimeException e) {
                log("decode at " + position + ": " + e);
            }
        }
        onRender(scene);
    }

    static void play(Scene scene) {
        scene.playing = true;
        for (IPlayer.PlayerListener l : scene.listeners.values()) l.onStart();
        if (scene.clock != null && scene.clock.isAlive()) return;
        scene.clock = new Thread(() -> tick(scene), "dreamworks-player-" + scene.id);
        scene.clock.setDaemon(true);
        scene.clock.start();
    }

    /**
     * The player's clock: one frame each 1000 / fps ms while playing, with a progress call per
     * frame; at the end it starts over when looping, else it stops and reports the finish.
     */
    private static void tick(Scene scene) {
        while (scene.playing && scenes.containsKey(scene.id)) {
            int step = 1000 / Math.max(1, scene.fps);
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                return;
            }
            if (!scene.playing) return;
            int end = endOf(scene);
            int next = Math.max(scene.position, scene.begin) + step;
            if (end > scene.begin && next >= end) {
                if (scene.looping) {
                    seek(scene, scene.begin);
                    continue;
                }
                seek(scene, end);
                scene.playing = false;
                for (IPlayer.PlayerListener l : scene.listeners.values()) l.onProgressChanged(end, end);
                for (IPlayer.PlayerListener l : scene.listeners.values()) l.onFinish();
                return;
            }
            seek(scene, next);
            for (IPlayer.PlayerListener l : scene.listeners.values()) l.onProgressChanged(next, end);
        }
    }

    // ---- export ----

    private static boolean waitExport(Scene scene) {
        while (scene.exportPaused && !scene.exportCancelled) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return !scene.exportCancelled;
    }

    /** Draws frameCount frames from the range's start, fps apart, into the GIF encoder. */
    static boolean exportGif(long ptr, String path, int frameCount, int fps, IGifEncoder encoder,
                             Exporter.OnProgressChangedListener progress) {
        Scene scene = scene(ptr);
        scene.exportCancelled = false;
        int saved = scene.position;
        Bitmap first = frame(ptr);
        // the host's encoder takes the frame rate and the longest side a frame may have
        encoder.prepare(path, fps, Math.max(first.getWidth(), first.getHeight()));
        for (int i = 0; i < frameCount; i++) {
            if (!waitExport(scene)) return false;
            seek(scene, scene.begin + i * 1000 / Math.max(1, fps));
            encoder.addImage(frame(ptr));
            progress.onProgressChanged((i + 1) * 100 / frameCount);
        }
        encoder.flush();
        seek(scene, saved);
        return true;
    }

    /**
     * Draws the range (at least one frame) fps frames a second onto the encoder's input surface
     * and has the encoder take each one.
     */
    static boolean exportVideo(long ptr, String path, int fps, IVideoEncoder encoder,
                               Exporter.OnProgressChangedListener progress) {
        Scene scene = scene(ptr);
        scene.exportCancelled = false;
        int saved = scene.position;
        Bitmap first = frame(ptr);
        int w = first.getWidth(), h = first.getHeight();
        Surface surface;
        try {
            surface = encoder.prepare(path, fps, w, h);
        } catch (IOException e) {
            log("export video: " + e);
            return false;
        }
        int count = Math.max(1, (endOf(scene) - scene.begin) * fps / 1000);
        for (int i = 0; i < count; i++) {
            if (!waitExport(scene)) return false;
            int position = scene.begin + i * 1000 / Math.max(1, fps);
            seek(scene, position);
            Bitmap frame = frame(ptr);
            // a surface with no native window behind it (Robolectric's native graphics) takes no
            // canvas; the frame reaches the codec all the same
            if (surface.isValid()) {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawBitmap(frame, 0, 0, null);
                surface.unlockCanvasAndPost(canvas);
            }
            ShadowEncoderMediaCodec.queueFrame(surface, frame, position * 1000L);
            encoder.encodeFrame();
            progress.onProgressChanged((i + 1) * 100 / count);
        }
        encoder.flush();
        seek(scene, saved);
        return true;
    }
}
