/*
 * Robolectric tests for the measuring screen. Each test launches HappyActivity on a blank 400x300
 * PNG written to the cache folder and drives it with synthetic touch events. The first checks four
 * things: the photo is fitted and centred, a pinch stops at three times the fitted scale, panning
 * stops at the photo's edges, and touches leave the image alone while zoom mode is off. The second
 * places four marks and checks the saved PD. The third deletes saved records through the
 * confirmation dialog and watches the list and its average row.
 */
package com.quamevio.pupilmeasure.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.msmobile.pupilmeasure.R;
import com.quamevio.pupilmeasure.data.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HappyActivityTest {
    /**
     * Photo size in pixels; the fit and PD checks below are computed from these.
     */
    private static final int PHOTO_WIDTH = 400;
    private static final int PHOTO_HEIGHT = 300;

    private HappyActivity launch() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        ImageIO.write(new BufferedImage(PHOTO_WIDTH, PHOTO_HEIGHT, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The file URI goes in as intent data, which HappyActivity opens through its
        // ContentResolver.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HappyActivity.class)
                .setData(Uri.fromFile(photo));
        // The activity is driven through start-up and made visible, so its views have real sizes
        // before the tests read them.
        return Robolectric.buildActivity(HappyActivity.class, intent).setup().visible().get();
    }

    private static float[] matrixValues(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values;
    }

    /**
     * Builds an event with one pointer per entry of xs, all at height y. Pointer ids match their
     * indexes, so later events continue the same fingers.
     */
    private static MotionEvent event(int action, float[] xs, float y) {
        PointerProperties[] properties = new PointerProperties[xs.length];
        PointerCoords[] coords = new PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are meta state, button state, x and y precision, device id, edge
        // flags, source and flags.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * One-finger drag from (100, 100) by dx, dy, sent straight to the view rather than through the
     * activity.
     */
    private static void drag(View image, float dx, float dy) {
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    /** Spreads two fingers apart around the view's centre, far past the zoom limit. */
    private static void pinchOut(View image) {
        float cx = image.getWidth() / 2f;
        float cy = image.getHeight() / 2f;
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[] {cx - 100}, cy));
        // The second finger goes down; the pointer index shifted into the action marks it as
        // pointer 1.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {cx - 100, cx + 100}, cy));
        // The span grows by 10% per move from 220 to about 5000 pixels, far beyond any sensible
        // zoom, so the result shows where the zoom is capped.
        for (float span = 220; span < 5000; span *= 1.1f) {
            image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[] {cx - span / 2, cx + span / 2}, cy));
        }
        // Lifts the second finger and then the first, so the gesture ends cleanly.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {cx - 2500, cx + 2500}, cy));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[] {cx - 2500}, cy));
    }

    @Test
    public void photoIsFittedThenZoomedAndPannedWithinItsEdges() throws Exception {
        HappyActivity activity = launch();
        ImageView image = activity.imageView;
        float viewWidth = image.getWidth();
        float viewHeight = image.getHeight();
        // The fit scale is the smaller of the two ratios, so the whole photo shows. The leftover
        // space is split equally on both sides, as the next two asserts expect.
        float fit = Math.min(viewWidth / PHOTO_WIDTH, viewHeight / PHOTO_HEIGHT);
        float[] values = matrixValues(image);
        assertEquals(fit, values[Matrix.MSCALE_X], 1e-4);
        assertEquals((viewWidth - PHOTO_WIDTH * fit) / 2, values[Matrix.MTRANS_X], 1e-3);
        assertEquals((viewHeight - PHOTO_HEIGHT * fit) / 2, values[Matrix.MTRANS_Y], 1e-3);

        pinchOut(image);
        values = matrixValues(image);
        // The pinch is expected to stop at three times the fitted scale.
        assertEquals(3 * fit, values[Matrix.MSCALE_X], 1e-4);

        // A far drag to the bottom right must stop with the photo's top-left corner at the view's
        // corner. The opposite drag must stop with the photo's bottom-right corner at the view's
        // bottom-right.
        drag(image, 5000, 5000);
        values = matrixValues(image);
        assertEquals(0, values[Matrix.MTRANS_X], 1e-3);
        assertEquals(0, values[Matrix.MTRANS_Y], 1e-3);
        drag(image, -5000, -5000);
        values = matrixValues(image);
        assertEquals(viewWidth, values[Matrix.MTRANS_X] + 3 * fit * PHOTO_WIDTH, 1e-2);
        assertEquals(viewHeight, values[Matrix.MTRANS_Y] + 3 * fit * PHOTO_HEIGHT, 1e-2);

        // With zoom mode off, a drag must leave the translation where the last pan put it.
        activity.zoomButton.performClick();
        assertFalse(HappyActivity.zoomMode);
        drag(image, 300, 300);
        assertEquals(values[Matrix.MTRANS_X], matrixValues(image)[Matrix.MTRANS_X], 1e-3);
        activity.zoomButton.performClick();
        assertTrue(HappyActivity.zoomMode);
    }

    /** Taps the photo through the window, at the point that shows the given photo coordinates. */
    private static void tapPhoto(HappyActivity activity, float photoX, float photoY) {
        float[] point = {photoX, photoY};
        // The image matrix maps photo coordinates to view coordinates. The window origin is then
        // added because HappyActivity.dispatchTouchEvent subtracts it back out.
        activity.imageView.getImageMatrix().mapPoints(point);
        int[] origin = new int[2];
        activity.imageView.getLocationInWindow(origin);
        float x = origin[0] + point[0];
        float y = origin[1] + point[1];
        // Sent through the activity, not the view, so dispatchTouchEvent records the touch before
        // the view turns the tap into a click.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs pending main-looper work, so the click from the tap reaches onClick and addMark
        // before the caller's next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fourMarksGiveThePdAndSaveIt() throws Exception {
        HappyActivity activity = launch();
        String[] prompts = activity.getResources().getStringArray(R.array.mark_prompts);
        activity.nameView.setText("Ann");
        // Turns zoom mode off so taps place marks instead of moving the photo.
        activity.zoomButton.performClick();
        // The card marks are 300 px apart and the pupils 105 px apart, so the PD is 85.6 x 105 /
        // 300 = 29.96 mm.
        float[] photoMarks = {50, 150, 350, 150, 150, 100, 255, 100};
        for (int i = 0; i < 4; i++) {
            // Each prompt must match the mark being asked for, checked before the tap.
            assertEquals(prompts[i], activity.promptView.getText().toString());
            tapPhoto(activity, photoMarks[i * 2], photoMarks[i * 2 + 1]);
        }
        for (int i = 0; i < 8; i++) {
            // Half a pixel of tolerance covers the float round trip through the image matrix and
            // its inverse.
            assertEquals(photoMarks[i], activity.marks[i], 0.5);
        }
        // After the fourth mark the count wraps to zero and the first prompt shows again.
        assertEquals(prompts[0], activity.promptView.getText().toString());

        List<Person> saved = Person.listAll(Person.class);
        assertEquals(1, saved.size());
        assertEquals("Ann", saved.get(0).getName());
        assertEquals(29.96f, saved.get(0).getPd(), 0.001);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), saved.get(0).getDate());
        // One saved record gives two rows; the deletion test shows that the extra row carries the
        // average.
        assertEquals(2, activity.adapter.getItemCount());
    }

    /**
     * Measures and lays out the list at a fixed 480x800 so its rows are bound and can be found by
     * position.
     */
    private static RecyclerView.ViewHolder row(HappyActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvPersons);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void answerDelete(HappyActivity activity, int position, DialogAction answer) {
        // Clicking a row's date opens a confirmation dialog before anything is deleted.
        row(activity, position).itemView.findViewById(R.id.tvDate).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete?", dialog.getContentView().getText().toString());
        dialog.getActionButton(answer).performClick();
        // Lets the work posted by the dialog button finish before the caller checks the records.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAsksThenRemovesTheRecordAndUpdatesTheAverage() throws Exception {
        // Both records are saved before launch, so the activity's list reads them on creation.
        new Person("Ann", "2026-12-01", 60f).save();
        new Person("Bob", "2026-12-02", 64f).save();
        HappyActivity activity = launch();
        assertEquals(3, activity.adapter.getItemCount());
        // The third row shows the average of 60 and 64, formatted to two decimals.
        assertEquals("62.00 mm", ((TextView) row(activity, 2).itemView.findViewById(R.id.tvPD)).getText().toString());

        // Answering no must leave both records.
        answerDelete(activity, 0, DialogAction.NEGATIVE);
        assertEquals(2, Person.count(Person.class));

        answerDelete(activity, 0, DialogAction.POSITIVE);
        assertEquals("Bob", Person.listAll(Person.class).get(0).getName());
        assertEquals(2, activity.adapter.getItemCount());
        // With only Bob left, the average row shows his 64 mm.
        assertEquals("64.00 mm", ((TextView) row(activity, 1).itemView.findViewById(R.id.tvPD)).getText().toString());

        answerDelete(activity, 0, DialogAction.POSITIVE);
        assertEquals(0, Person.count(Person.class));
        // Deleting the last record removes the average row too, so the list is empty.
        assertEquals(0, activity.adapter.getItemCount());
    }
}
