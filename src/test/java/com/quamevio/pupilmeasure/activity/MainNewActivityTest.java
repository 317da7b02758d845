/*
 * Robolectric tests for the start screen. Each test launches MainNewActivity from the app's
 * launcher intent, with or without the camera and storage permissions granted. The tests check the
 * camera preview and its release on pause, how permission results are routed by request code, and
 * the grid's colour toggle. They also cover the capture and gallery paths into HappyActivity and
 * the tutorial pages. A back-facing camera is registered before each test so the activity's camera
 * open finds one.
 */
package com.quamevio.pupilmeasure.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.msmobile.pupilmeasure.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainNewActivityTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private Application app;
    private ActivityController<MainNewActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers camera 0 as back-facing, so Camera.open in the activity finds a camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Starts the app as the launcher does, from the manifest's launcher intent. */
    private MainNewActivity launch() {
        // Resolving the launcher intent also checks that the manifest makes MainNewActivity the
        // launch screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainNewActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainNewActivity.class, launcher).setup();
        return controller.get();
    }

    private MainNewActivity launchGranted() {
        // Granting before launch means the permission request made in onCreate is answered as
        // granted.
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        return launch();
    }

    @Test
    public void cameraPreviewShowsInTheViewOnceGranted() {
        MainNewActivity activity = launchGranted();
        assertNotNull(activity.camera);
        // Stands in for the view's surface becoming ready, which starts the preview.
        activity.textureView.getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        assertTrue(shadowOf(activity.camera).isPreviewing());
        // The preview is 640x480, shown in portrait: the view is sized 3:4.
        assertEquals(activity.textureView.getMeasuredWidth() * 4, activity.textureView.getMeasuredHeight() * 3, 4);

        Camera camera = activity.camera;
        // Pausing must release the camera. Resuming must open a new one, because the granted flag
        // survives the pause.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        assertTrue(activity.camera != null && activity.camera != camera);
    }

    @Test
    public void refusedCameraPermissionOpensNoCamera() {
        MainNewActivity activity = launch();
        // The request made in onCreate must ask for the camera first.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CAMERA, request.requestedPermissions[0]);
        shadowOf(activity).clearNextStartedActivities();
        // A result with the camera denied and an empty result must both leave the camera closed
        // and start nothing.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {DENIED, GRANTED, GRANTED});
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertNull(activity.camera);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void permissionResultsAreRoutedByRequestCode() {
        MainNewActivity activity = launch();
        shadowOf(activity).clearNextStartedActivities();
        int[] granted = {GRANTED, GRANTED};
        // Request code 7 belongs to no request and must be ignored.
        activity.onRequestPermissionsResult(7, new String[0], granted);
        assertNull(activity.camera);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Code 2 starts the gallery pick, code 1 opens the camera and code 0 captures. Code 1
        // comes before 0 because capture needs an open camera.
        activity.onRequestPermissionsResult(2, new String[0], granted);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(activity.camera);

        activity.onRequestPermissionsResult(1, new String[0], granted);
        assertNotNull(activity.camera);

        activity.onRequestPermissionsResult(0, new String[0], granted);
        assertEquals(HappyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnGridSwitchesItsColour() {
        MainNewActivity activity = launch();
        // The grid starts black and flips on every tap.
        assertEquals(Color.BLACK, activity.gridView.getColorCode());
        activity.gridView.performClick();
        assertEquals(Color.WHITE, activity.gridView.getColorCode());
        activity.gridView.performClick();
        assertEquals(Color.BLACK, activity.gridView.getColorCode());
    }

    @Test
    public void captureWritesThePhotoAndOpensIt() {
        MainNewActivity activity = launchGranted();
        // The assertions expect that, after one click, the picture has been written and
        // HappyActivity already started.
        activity.findViewById(R.id.btnCapture).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HappyActivity.class.getName(), opened.getComponent().getClassName());
        File photo = new File(opened.getData().getPath());
        assertTrue(photo.isFile());
        // The file must sit directly in the public pictures folder.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                photo.getParentFile());
    }

    @Test
    public void pickedPhotoOpensAndCancelledPickOpensNothing() {
        MainNewActivity activity = launchGranted();
        activity.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A cancelled result with no data must open nothing.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The URI from an OK result must be passed unchanged to HappyActivity.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HappyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(photo, opened.getData());
    }

    @Test
    public void tutorialButtonOpensThePages() {
        MainNewActivity activity = launch();
        activity.findViewById(R.id.btnTutorial).performClick();
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        // The started intent is used to build the tutorial activity, since Robolectric does not
        // launch started activities itself.
        TutorialActivity pages = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        ViewPager pager = pages.findViewById(R.id.pager);
        String[] headers = pages.getResources().getStringArray(R.array.howto_headers);
        String[] footers = pages.getResources().getStringArray(R.array.howto_footers);
        // The test expects nine pages, one per header.
        assertEquals(9, pager.getAdapter().getCount());
        for (int page : new int[] {0, 5}) {
            // Jumps without animation, then idles so the pager's fragment transaction runs and the
            // page view exists.
            pager.setCurrentItem(page, false);
            shadowOf(pages.getMainLooper()).idle();
            // FragmentPagerAdapter tags each fragment with the pager id and position, so the
            // page's fragment is found by that tag.
            View view = pages.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
            assertEquals(headers[page], ((TextView) view.findViewById(R.id.tvHeader)).getText().toString());
            assertEquals(footers[page], ((TextView) view.findViewById(R.id.tvFooter)).getText().toString());
            // Each page must show its header, its footer and an image.
            assertNotNull(((ImageView) view.findViewById(R.id.imgView)).getDrawable());
        }
    }
}
