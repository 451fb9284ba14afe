package cougard.stub;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.VideoView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's camera and video hardware, which Robolectric opens but which delivers
 * nothing: {@link #install()} adds a back and a front camera (16:9 JPEG sizes, 960x540 and
 * 1280x720 for recording), and the shadows below, listed in a test's
 * {@code @Config(shadows = ...)}, make the rest work as a phone does:
 * <ul>
 * <li>{@link Preview}: a SurfaceView's surface is created, valid, once the view is attached
 * ({@link VideoSurface} gives VideoView, a SurfaceView, the same, and with it the platform's own
 * playback through the media player);</li>
 * <li>{@link Display}: a TextureView gets its SurfaceTexture once attached;</li>
 * <li>{@link Session} and {@link Frame}: a still capture delivers a JPEG frame of the target
 * ImageReader's size (a plain grey picture) to that reader, and a repeating request feeds its
 * targets while the session is open;</li>
 * <li>{@link Recorder}: a recording from a surface writes its output file (an MP4 header; no
 * frames are encoded) and lets the device's media readers know its length and size;</li>
 * <li>{@link Player}: a player of such a recording reports its upright size.</li>
 * </ul>
 */
public final class DeviceCamera {

    /** The JPEG frame last captured for each image reader. */
    private static final Map<ImageReader, byte[]> frames = Collections.synchronizedMap(new WeakHashMap<>());
    /** The surfaces that each open session's repeating request feeds. */
    private static final Map<CameraCaptureSession, Collection<Surface>> fed = new ConcurrentHashMap<>();
    /** Upright width and height of each recording, by the data sources that name its file. */
    private static final Map<DataSource, int[]> recordings = new ConcurrentHashMap<>();

    private DeviceCamera() {
    }

    public static void install() {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
    }

    private static CameraCharacteristics camera(int facing) {
        final int implementationDefined = 0x22;
        final int blob = 0x21;
        StreamConfiguration[] configurations = {
                new StreamConfiguration(implementationDefined, 1280, 720, false),
                new StreamConfiguration(implementationDefined, 960, 540, false),
                new StreamConfiguration(blob, 1920, 1080, false),
                new StreamConfiguration(blob, 1280, 720, false)};
        SparseIntArray formats = new SparseIntArray();
        formats.put(implementationDefined, 2);
        formats.put(blob, 2);
        StreamConfigurationMap map = ReflectionHelpers.callConstructor(StreamConfigurationMap.class);
        ReflectionHelpers.setField(StreamConfigurationMap.class, map, "mConfigurations", configurations);
        ReflectionHelpers.setField(StreamConfigurationMap.class, map, "mOutputFormats", formats);
        ReflectionHelpers.setField(StreamConfigurationMap.class, map, "mAllOutputFormats", formats);

        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map);
        return characteristics;
    }

    /** A plain grey picture of this size, as a JPEG. */
    private static byte[] jpeg(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.GRAY);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A SurfaceView whose surface is created once it is attached to a window. */
    @Implements(SurfaceView.class)
    public static class Preview extends ShadowSurfaceView {
        private final Holder holder = new Holder();

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }

        @Override
        @Implementation
        protected void onAttachedToWindow() {
            holder.surface = new ValidSurface();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGB_565, 1080, 1920);
            }
        }
    }

    /** A VideoView with the surface of {@link Preview}; list both. */
    @Implements(VideoView.class)
    public static class VideoSurface extends Preview {
    }

    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        private Surface surface;

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    static class ValidSurface extends Surface {
        @Override
        public boolean isValid() {
            return true;
        }
    }

    /** A TextureView that gets its SurfaceTexture, and tells its listener so, once attached. */
    @Implements(TextureView.class)
    public static class Display extends ShadowTextureView {
        @RealObject
        private TextureView view;

        @Implementation
        protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
            reflector(TextureViewReflector.class, view).setSurfaceTextureListener(listener);
            if (listener == null) {
                return;
            }
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    view.removeOnAttachStateChangeListener(this);
                    TextureViewReflector texture = reflector(TextureViewReflector.class, view);
                    if (texture.getSurface() == null) {
                        texture.setSurface(new SurfaceTexture(false));
                        listener.onSurfaceTextureAvailable(texture.getSurface(), view.getWidth(), view.getHeight());
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener);

        @Accessor("mSurface")
        SurfaceTexture getSurface();

        @Accessor("mSurface")
        void setSurface(SurfaceTexture surface);
    }

    /**
     * A capture session whose still captures deliver a frame to the image readers they target, and
     * whose repeating request feeds its targets until the session closes.
     */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSessionImpl session;

        @Override
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
                throws CameraAccessException {
            fed.put(session, request.getTargets());
            return super.setRepeatingRequest(request, callback, handler);
        }

        @Override
        @Implementation
        protected void close() {
            fed.remove(session);
            super.close();
        }

        @Override
        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            for (Surface target : request.getTargets()) {
                if (target.getClass().getName().equals(ShadowImageReader.class.getName() + "$FakeSurface")) {
                    ImageReader reader = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "this$0"), "imageReader");
                    frames.put(reader, jpeg(reader.getWidth(), reader.getHeight()));
                    target.unlockCanvasAndPost(target.lockCanvas(null));
                }
            }
            return 1;
        }
    }

    /** An image of an image reader: its one plane holds the frame last captured for the reader. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long readerUsage) throws ReflectiveOperationException {
            ImageReader reader = ReflectionHelpers.getField(image, "this$0");
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> plane = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            plane.setAccessible(true);
            Object planes = Array.newInstance(planeClass, 1);
            Array.set(planes, 0, plane.newInstance(image, 0, 0, ByteBuffer.wrap(frames.get(reader))));
            return planes;
        }
    }

    /**
     * A recorder that writes its output file when it starts and, when it stops, lets the media
     * readers know the recording's length, its size and its rotation. A recording from a surface
     * counts a stretch of time only if a camera session feeds that surface when the stretch ends.
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private int orientation;
        private long recorded;
        private long resumedAt = -1;

        @Implementation
        protected void setOrientationHint(int degrees) {
            orientation = degrees;
        }

        @Override
        @Implementation
        protected void start() {
            super.start();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            recorded = 0;
            resumedAt = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void pause() {
            if (resumedAt >= 0) {
                boolean hasFrames = getVideoSource() != MediaRecorder.VideoSource.SURFACE
                        || fed.values().stream().anyMatch(targets -> targets.contains(getSurface()));
                recorded += hasFrames ? SystemClock.uptimeMillis() - resumedAt : 0;
                resumedAt = -1;
            }
        }

        @Implementation
        protected void resume() {
            if (resumedAt < 0) {
                resumedAt = SystemClock.uptimeMillis();
            }
        }

        @Override
        @Implementation
        protected void stop() {
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException("stop called in an invalid state: " + getState());
            }
            pause();
            super.stop();
            String path = getOutputPath();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(recorded));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, Integer.toString(getVideoWidth()));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, Integer.toString(getVideoHeight()));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, Integer.toString(orientation));
            boolean sideways = orientation == 90 || orientation == 270;
            int[] upright = sideways ? new int[] {getVideoHeight(), getVideoWidth()} : new int[] {getVideoWidth(), getVideoHeight()};
            recordings.put(DataSource.toDataSource(path), upright);
            recordings.put(DataSource.toDataSource("file://" + path), upright);
        }
    }

    /** A player that reports a recording's upright size, as a player of the file does. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Override
        @Implementation
        protected int getVideoWidth() {
            int[] size = getDataSource() == null ? null : recordings.get(getDataSource());
            return size != null ? size[0] : super.getVideoWidth();
        }

        @Override
        @Implementation
        protected int getVideoHeight() {
            int[] size = getDataSource() == null ? null : recordings.get(getDataSource());
            return size != null ? size[1] : super.getVideoHeight();
        }
    }
}
