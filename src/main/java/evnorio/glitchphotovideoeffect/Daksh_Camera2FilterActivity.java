/*
 * Filters one still picture handed in through AppConfig.cropBitmap, or opens the back camera into
 * the TextureView and filters a bitmap copy of every preview update. Each picture goes through
 * frame, which keeps the unfiltered source so another effect can be applied to it again, shows the
 * result in imageView, and, while a recording runs, draws it onto the MediaRecorder's input
 * surface. The photo and video buttons save into a folder named after the app, set outputFile and
 * AppConfig.isImage, and start Daksh_PlayAnimation2. The camera is closed in onPause and reopened
 * in onResume when the preview surface survived.
 */
package evnorio.glitchphotovideoeffect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import evnorio.glitchphotovideoeffect.common.AppConfig;

/**
 * Glitch effects on the crop (AppConfig.cropInProgress) or on the back camera's frames; saves the
 * filtered picture as a photo or the filtered frames as a video and shows it in Daksh_PlayAnimation2.
 */
public class Daksh_Camera2FilterActivity extends Daksh_BaseActivity
        implements View.OnClickListener, TextureView.SurfaceTextureListener {
    /**
     * Holds the last saved photo, or the video file while it is being recorded. It is static, so
     * it outlives this activity instance.
     */
    public static File outputFile;

    TextureView textureView;
    ImageView imageView;
    ViewGroup effects;
    View photo, video;
    /**
     * source is the last unfiltered picture and filtered is its glitched copy, which the photo
     * button saves.
     */
    Bitmap source, filtered;
    CameraDevice camera;
    /**
     * recorder is non-null exactly while a recording runs, and frame draws into recorderSurface
     * only then.
     */
    MediaRecorder recorder;
    Surface recorderSurface;

    /**
     * Effect 0 moves the red channel left and the blue channel right by d pixels, 1 slides every
     * second horizontal band right by d, 2 halves the brightness of every even row (scan lines).
     */
    static Bitmap glitch(Bitmap src, int effect) {
        // The +1 keeps d and band at least 1, so a bitmap under 8 rows high still gives a non-zero
        // divisor for y / band. For example, w=400 and h=800 give d=21 and band=101.
        int w = src.getWidth(), h = src.getHeight(), d = w / 20 + 1, band = h / 8 + 1;
        int[] in = new int[w * h], out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // d never exceeds w, so x - d + w stays non-negative and the modulo wraps to the
                // right edge. For example, w=400, d=21 and x=5 give index 384.
                int p = in[y * w + x], left = in[y * w + (x - d + w) % w];
                if (effect == 0) {
                    // & binds tighter than |, so alpha and green come from p, red from the pixel d
                    // to the right and blue from the pixel d to the left.
                    p = p & 0xff00ff00 | in[y * w + (x + d) % w] & 0xff0000 | left & 0xff;
                } else if (effect == 1) {
                    // Rows in odd bands take the pixel d to the left, so their content slides
                    // right and wraps. For example, with band=101, row 150 is in band 1 and is
                    // shifted.
                    p = y / band % 2 == 1 ? left : p;
                } else if (y % 2 == 0) {
                    // Any effect other than 0 or 1 reaches this branch. The arithmetic shift drags
                    // bits across channels, so the 0x7f7f7f mask drops them and the alpha byte is
                    // restored separately. For example, 0xFF804020 becomes 0xFF402010.
                    p = p & 0xff000000 | p >> 1 & 0x7f7f7f;
                }
                out[y * w + x] = p;
            }
        }
        // A new bitmap is created on every call, once per preview frame in camera mode.
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    /** One picture: filtered with the chosen effect, shown, and drawn into a running recording. */
    void frame(Bitmap bitmap) {
        source = bitmap;
        // The effect is read from the global AppConfig.sampleIndex, so the choice is shared with
        // other screens.
        filtered = glitch(bitmap, AppConfig.sampleIndex);
        imageView.setImageBitmap(filtered);
        if (recorder != null) {
            // lockCanvas(null) locks the whole surface. The bitmap is drawn unscaled at the
            // top-left corner.
            Canvas canvas = recorderSurface.lockCanvas(null);
            canvas.drawBitmap(filtered, 0, 0, null);
            recorderSurface.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * The file name is the current time in milliseconds plus the extension. The result of mkdirs
     * is ignored, because the folder may already exist.
     */
    File newFile(String extension) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + extension);
    }

    void show(File file, boolean image) {
        // Asks the media scanner to index the new file so gallery apps can see it.
        MediaScannerConnection.scanFile(this, new String[] {file.getPath()}, null, null);
        outputFile = file;
        AppConfig.isImage = image;
        startActivity(new Intent(this, Daksh_PlayAnimation2.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daksh_activity_camera2_filter);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        textureView = $(R.id.texture);
        imageView = $(R.id.filtered);
        effects = $(R.id.effects);
        photo = $(R.id.photo);
        video = $(R.id.video);
        // Each child of effects acts as an effect button, and its index in the layout becomes the
        // effect number (see onClick).
        for (int i = 0; i < effects.getChildCount(); i++) {
            effects.getChildAt(i).setOnClickListener(this);
        }
        photo.setOnClickListener(this);
        video.setOnClickListener(this);

        // A still crop gets no camera and no video button, and it is filtered once right away.
        if (AppConfig.cropInProgress) {
            video.setVisibility(View.GONE);
            frame(AppConfig.cropBitmap);
        } else {
            // In camera mode the camera opens only once the preview surface exists, through
            // onSurfaceTextureAvailable.
            textureView.setSurfaceTextureListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from a pause with the preview surface kept: the camera was closed, open it again
        if (!AppConfig.cropInProgress && textureView.isAvailable()) {
            // On the first start the texture is not yet available, so only the listener opens the
            // camera and it is not opened twice.
            openCamera(textureView.getSurfaceTexture());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the field after close keeps later calls from closing the same device a second
        // time.
        if (camera != null) {
            camera.close();
            camera = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == photo) {
            // show runs even after an IOException, with whatever the file holds.
            File file = newFile(".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                filtered.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            show(file, true);
        } else if (v == video) {
            // The video button toggles: the first press starts a recording and the next press
            // stops it and shows it.
            if (recorder == null) {
                File file = newFile(".mp4");
                recorder = new MediaRecorder();
                // MediaRecorder requires this order of calls: source, output format, encoder
                // settings, output file, prepare, then getSurface and start. With SURFACE as the
                // source, the video holds only what frame draws.
                recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                // the encoder wants even sizes; frames are the TextureView's size
                recorder.setVideoSize(textureView.getWidth() / 2 * 2, textureView.getHeight() / 2 * 2);
                // The frame rate set here does not control how often frames arrive; frames come
                // whenever frame posts one.
                recorder.setVideoFrameRate(30);
                recorder.setOutputFile(file.getPath());
                try {
                    recorder.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The input surface exists only after prepare.
                recorderSurface = recorder.getSurface();
                recorder.start();
                outputFile = file;
                AppConfig.saveInProgress = true;
            } else {
                // stop finalises the MP4 file. Setting recorder to null stops frame from drawing
                // into the released surface.
                recorder.stop();
                recorder.release();
                recorder = null;
                AppConfig.saveInProgress = false;
                show(outputFile, false);
            }
        } else {
            // Any click other than photo or video is treated as an effect child. Filtering source
            // again shows the new effect at once, which matters for a still crop because no more
            // frames arrive.
            AppConfig.sampleIndex = effects.indexOfChild(v);
            if (source != null) {
                frame(source);
            }
        }
    }

    /**
     * Opens the first camera whose lens faces back and returns after starting that open. With no
     * back camera, nothing happens. A null handler delivers the callbacks on the calling thread's
     * looper.
     */
    void openCamera(final SurfaceTexture texture) {
        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    manager.openCamera(id, new CameraDevice.StateCallback() {
                        @Override
                        public void onOpened(CameraDevice device) {
                            camera = device;
                            // The Surface wraps the TextureView's SurfaceTexture, so the preview
                            // frames land in the view.
                            Surface surface = new Surface(texture);
                            try {
                                final CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                request.addTarget(surface);
                                // The session targets only the preview surface. Each frame it
                                // streams fires onSurfaceTextureUpdated.
                                device.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                                    @Override
                                    public void onConfigured(CameraCaptureSession session) {
                                        try {
                                            session.setRepeatingRequest(request.build(), null, null);
                                        } catch (CameraAccessException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onConfigureFailed(CameraCaptureSession session) {
                                    }
                                }, new Handler());
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDisconnected(CameraDevice device) {
                            // On a disconnect or an error the device is closed and the field
                            // cleared, as in onPause.
                            device.close();
                            camera = null;
                        }

                        @Override
                        public void onError(CameraDevice device, int error) {
                            device.close();
                            camera = null;
                        }
                    }, null);
                    // The return stops the loop from opening a second back camera.
                    return;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // getBitmap copies the current frame at the view's size. The glitch then runs on the UI
        // thread for every frame.
        frame(textureView.getBitmap());
    }
}
