/*
 * Runs a full-screen camera screen built on CameraView. The capture button takes a picture; its
 * bytes are decoded to a bitmap and shown in a PreviewFragment added to the back stack, then the
 * bitmap is saved and the saved path is handed to that fragment. The flip button toggles the lens
 * and records the result in cameraFacing, which is passed to each new preview, and the flash
 * button steps through flash modes. While resumed, the activity listens to the accelerometer and
 * keeps the public orientation field classified as flat, portrait or landscape. Legacy preview
 * frames go to the frame processor and renderer, and raw captured frames are saved as bitmaps.
 */
package com.lantanor.kgspicker.camera.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lantanor.kgspicker.R;
import com.lantanor.kgspicker.camera.orientation.DeviceOrientation;
import com.lantanor.kgspicker.camera.gl.GlRenderer;
import com.lantanor.kgspicker.camera.listener.CaptureListener;
import com.lantanor.kgspicker.camera.processing.FrameProcessor;
import com.lantanor.kgspicker.camera.utils.ImageDecoder;
import com.lantanor.kgspicker.camera.utils.ImageSaver;
import com.lantanor.kgspicker.camera.utils.MainThreadRunner;
import com.lantanor.kgspicker.camera.FlashController;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

import java.nio.ByteBuffer;

public class CameraActivity extends AppCompatActivity implements Camera.PreviewCallback, SensorEventListener, View.OnClickListener, PreviewFragment.PreviewFragmentListener, CaptureListener {
    private CameraView cameraView;
    private FrameProcessor frameProcessor;
    private GlRenderer glRenderer;
    private Camera camera = null;
    /**
     * Uses the legacy Camera.CameraInfo facing constants; onClick rewrites it from CameraView's
     * new facing after each flip.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Rewritten on every accelerometer event by onSensorChanged, and holds PotraitUp until the
     * first reading arrives.
     */
    public DeviceOrientation orientation = DeviceOrientation.PotraitUp;
    private RelativeLayout previewLayout;
    private ImageButton captureButton;
    private ImageButton flipButton;
    private ImageView closeButton;
    private PreviewFragment previewFragment;
    private FlashController flashController = new FlashController();
    private ImageView flashButton;
    private String savedImagePath;

    private void showPreviewFragment(Bitmap bitmap) {
        // Replaces the previous fragment reference, so the save task posted by processPicture
        // reports its path to the fragment created here.
        previewFragment = PreviewFragment.newInstance("", bitmap, cameraFacing, this);
        // Added to the back stack so Back removes the preview and returns to the camera.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, previewFragment, PreviewFragment.class.getName())
                .addToBackStack(null)
                .commit();
    }

    private void onFlashButtonClicked(View view) {
        cycleFlashMode();
    }

    private void onPictureTaken(byte[] picture) {
           processPicture(picture, null);
    }
    private void processPicture(byte[] picture, Camera camera) {
        // Decode the picture, show it in the preview, then save it and pass the saved path to the preview
        ImageDecoder.decode(picture, 3000, 3000, bitmap -> {
            showPreviewFragment(bitmap);

            // Runs after showPreviewFragment has assigned previewFragment, so setImagePath reaches
            // the preview just shown; the save and the path update happen together in one posted
            // task.
            MainThreadRunner.post(() -> {
                savedImagePath = ImageSaver.save(bitmap, CameraActivity.this);
                previewFragment.setImagePath(savedImagePath);
            });
        });
    }


    private void bindViews() {
        previewLayout = findViewById(R.id.preview);
        captureButton = findViewById(R.id.capture_imgbutton);
        flipButton = findViewById(R.id.cameraflip_imagebutton);
        closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(this::onCloseClicked);
        captureButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        flashButton = findViewById(R.id.button_flash);
        flashButton.setOnClickListener(this::onFlashButtonClicked);
    }

    private void onCloseClicked(View view) {
        finish();
    }



    /**
     * Advances the controller to its next mode and applies it to the camera view and the button
     * icon.
     */
    private void cycleFlashMode() {
        FlashController.FlashMode currentFlashMode = flashController.nextFlashMode();

        if (currentFlashMode == FlashController.FlashMode.FLASH_OFF) {
            cameraView.setFlash(Flash.OFF);
            flashButton.setBackgroundResource(R.drawable.ic_flash_off);
        } else if (currentFlashMode == FlashController.FlashMode.FLASH_AUTO) {
            cameraView.setFlash(Flash.AUTO);
            flashButton.setBackgroundResource(R.drawable.ic_flash_auto);
        } else if (currentFlashMode == FlashController.FlashMode.FLASH_ON) {
            cameraView.setFlash(Flash.ON);
            flashButton.setBackgroundResource(R.drawable.ic_flash_on);
        }
    }

    @Override
    public void onShutter() {

    }

    @Override
    public void onBusyStateChanged(boolean isBusy) {

    }

    @Override
    public void onFrameCaptured(byte[] frame, int height, int width) {
        // Parameters arrive as height then width, but the bitmap is built width by height; the
        // frame must hold at least width × height × 4 bytes of ARGB_8888 pixels (640 × 480 needs
        // 1,228,800 bytes), or copyPixelsFromBuffer throws.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame));

        Log.d("<===>",
                "camera saveImage: " + ImageSaver.save(bitmap, this));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.capture_imgbutton) {
            // The result arrives later, in the CameraListener registered in onCreate.
            cameraView.takePicture();
        } else if (view.getId() == R.id.cameraflip_imagebutton) {
            // toggleFacing returns the new facing, which is mapped to the legacy constant so
            // PreviewFragment gets the same kind of value as the field's default.
            cameraFacing = cameraView.toggleFacing() == Facing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera_activity);

        bindViews();
        // CameraView is bound here, after bindViews; cycleFlashMode and onClick both use it, so
        // they depend on onCreate having run.
        cameraView = findViewById(R.id.camera);
        // Lets CameraView open and close the camera along with this activity's lifecycle, so no
        // explicit start or stop calls appear here.
        cameraView.setLifecycleOwner(this);

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult picture) {
                // Process the taken picture.
                CameraActivity.this.onPictureTaken(picture.getData());
            }

            @Override
            public void onVideoTaken(VideoResult video) {
                super.onVideoTaken(video);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Each legacy preview frame is handed to the processor before the renderer is asked to
        // redraw.
        frameProcessor.process(bytes);
        glRenderer.requestRender();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Registered here and removed in onPause, so orientation is updated only between resume
        // and pause.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

            // Values are gravity components in m/s²: values[0] is x, along the screen width, and
            // values[1] is y, along its height.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Small gravity on both x and y means the device is lying flat
                if (sensorEvent.values[0] < 3 && sensorEvent.values[0] > -3 && sensorEvent.values[1] < 3 && sensorEvent.values[1] > -3) {
                    // The bounds are strict, so a reading of exactly 3 or -3 on either axis falls
                    // through to the portrait and landscape checks.
                    orientation = DeviceOrientation.Flat;
                } else {
                    // The axis with the larger magnitude chooses portrait or landscape, and its
                    // sign chooses the direction. For example, x = 1 and y = 9.5 gives PotraitUp,
                    // and x = -8 and y = 2 gives LandscapeDown. Equal magnitudes take the
                    // landscape branch.
                    if (Math.abs(sensorEvent.values[1]) > Math.abs(sensorEvent.values[0])) {
                        if (sensorEvent.values[1] < 0) {
                            orientation = DeviceOrientation.PotraitDown;
                        } else {
                            orientation = DeviceOrientation.PotraitUp;
                        }
                    } else {
                        if (sensorEvent.values[0] < 0) {
                            orientation = DeviceOrientation.LandscapeDown;

                        } else {
                            orientation = DeviceOrientation.LandscapeUp;

                        }
                    }
                }
            }


    }
}
