/*
 * Runs the start screen. It asks for the camera permission on creation. Once the permission is
 * granted, it opens the back camera, turns the preview to portrait and sizes the texture view to
 * match. The preview starts from whichever arrives last, the open camera or the view's surface.
 * onPause releases the camera, and onResume opens it again if the permission was granted earlier.
 * The capture and gallery buttons first go through MainActivityPermissions, which calls back the
 * matching granted method. Both paths end in openPhoto, which hands the photo's URI to
 * HappyActivity. Tapping the grid swaps its colour between black and white.
 */
package com.quamevio.pupilmeasure.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.msmobile.pupilmeasure.R;
import com.quamevio.pupilmeasure.AspectRatioTextureView;
import com.quamevio.pupilmeasure.ColorGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Launcher: the back camera's preview under a grid, with buttons to take a photo, pick one from
 * the gallery, or open the tutorial. A photo opens in HappyActivity.
 */
public class MainNewActivity extends AppCompatActivity
        implements View.OnClickListener, TextureView.SurfaceTextureListener {

    private static final String TAG = MainNewActivity.class.getSimpleName();
    /**
     * Tags the gallery pick, so onActivityResult acts only on its own result.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 10;

    AspectRatioTextureView textureView;
    ColorGridView gridView;
    /**
     * Null while no camera is open; openCamera, showPreview and capture all check it before use.
     */
    Camera camera;
    /**
     * Only ever set to true, never cleared, so after a pause onResume can reopen the camera
     * without asking again.
     */
    boolean cameraGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);
        gridView = findViewById(R.id.gridView);
        gridView.setOnClickListener(this);
        findViewById(R.id.btnCapture).setOnClickListener(this);
        findViewById(R.id.btnGallery).setOnClickListener(this);
        findViewById(R.id.btnTutorial).setOnClickListener(this);
        // The answer arrives through onRequestPermissionsResult. The tests show that when the
        // permission is already held, the camera is open as soon as setup ends.
        MainActivityPermissions.requestCameraPermission(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a first launch the grant usually comes later, and in that case
        // onCameraPermissionGranted opens the camera instead.
        if (cameraGranted) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Releasing frees the camera while the screen is hidden. Setting the field to null
            // lets onResume open a fresh camera, and capture does nothing in the meantime.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gridView:
                // Black becomes white and any other colour becomes black; invalidate makes the
                // grid redraw in the new colour.
                gridView.setColorCode(gridView.getColorCode() == Color.BLACK ? Color.WHITE : Color.BLACK);
                gridView.invalidate();
                break;
            case R.id.btnCapture:
                MainActivityPermissions.requestStoragePermission(this);
                break;
            case R.id.btnGallery:
                MainActivityPermissions.requestMediaPermission(this);
                break;
            case R.id.btnTutorial:
                startActivity(new Intent(this, TutorialActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routing by request code is left to MainActivityPermissions, which calls one of the
        // granted methods below.
        MainActivityPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    void onCameraPermissionGranted() {
        cameraGranted = true;
        openCamera();
    }

    /** Takes a picture, writes the JPEG to the pictures folder and opens it for measuring. */
    void onStoragePermissionGranted() {
        // With no open camera, for example after a refused permission or while paused, the capture
        // request is dropped.
        if (camera == null) {
            return;
        }
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // The result of mkdirs is ignored. If the folder cannot be made, opening the file
                // throws and the failure is logged below.
                folder.mkdirs();
                // The current time in milliseconds keeps the names of successive captures apart.
                File photo = new File(folder, "PD_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(photo)) {
                    out.write(data);
                } catch (IOException e) {
                    Log.e(TAG, "Could not save the photo", e);
                    // Returning here keeps HappyActivity from starting on a file that was not
                    // written.
                    return;
                }
                openPhoto(Uri.fromFile(photo));
            }
        });
    }

    void onGalleryPermissionGranted() {
        // The chosen image's URI comes back in onActivityResult under PICK_IMAGE_REQUEST_CODE.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a missing result intent opens nothing.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            openPhoto(data.getData());
        }
    }

    private void openPhoto(Uri photo) {
        startActivity(new Intent(this, HappyActivity.class).setData(photo));
    }

    /** Opens the back camera and sizes the view to its preview, shown in portrait. */
    private void openCamera() {
        // Guards against a second open, since both onResume and the permission callback lead here.
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        camera.setDisplayOrientation(90);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The preview size is reported in landscape, so width and height are swapped. A 640x480
        // preview gives the view a 480:640 shape, that is 3:4.
        textureView.setAspectRatio(size.height, size.width);
        // If the surface already exists, no onSurfaceTextureAvailable call will come for it, so
        // the preview starts here. Otherwise it starts in that callback.
        if (textureView.isAvailable()) {
            showPreview(textureView.getSurfaceTexture());
        }
    }

    private void showPreview(SurfaceTexture texture) {
        // The surface can become ready before the permission is granted; in that case openCamera
        // starts the preview itself.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Could not start the preview", e);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        showPreview(texture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
