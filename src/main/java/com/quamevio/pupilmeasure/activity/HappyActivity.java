package com.quamevio.pupilmeasure.activity;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.msmobile.pupilmeasure.R;
import com.quamevio.pupilmeasure.PersonAdapter;
import com.quamevio.pupilmeasure.TouchImageView;
import com.quamevio.pupilmeasure.data.Person;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Measuring screen: the photo from the intent data, zoomed and panned while zoomMode is on, and
 * marked with four taps while it is off; each finished measurement is saved and listed.
 */
public class HappyActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = HappyActivity.class.getSimpleName();

    /** Width of a standard bank card in mm, the scale of every measurement. */
    static final float CARD_WIDTH_MM = 85.6f;

    /** Read by TouchImageView: while true, touches zoom and pan the photo; while false, they mark it. */
    public static boolean zoomMode = true;

    TouchImageView imageView;
    EditText nameView;
    TextView promptView;
    Button zoomButton;
    List<Person> persons;
    PersonAdapter adapter;
    String[] prompts;

    /** The last touch, in the image view's coordinates. */
    final float[] touch = new float[2];
    /** Photo coordinates of the marks: card left, card right, left pupil, right pupil (x, y each). */
    final float[] marks = new float[8];
    int markCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zoomMode = true;
        setContentView(R.layout.activity_happy);
        imageView = findViewById(R.id.imageView);
        nameView = findViewById(R.id.etName);
        promptView = findViewById(R.id.tvPrompt);
        zoomButton = findViewById(R.id.btnZoom);
        prompts = getResources().getStringArray(R.array.mark_prompts);
        promptView.setText(prompts[0]);
        imageView.setOnClickListener(this);
        zoomButton.setOnClickListener(this);

        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Log.e(TAG, "Could not open the photo", e);
        }

        persons = Person.listAll(Person.class);
        adapter = new PersonAdapter(persons, this);
        RecyclerView list = findViewById(R.id.rvPersons);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    /** Notes where each touch lands on the photo, leaving TouchImageView's own listener in place. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int[] origin = new int[2];
        imageView.getLocationInWindow(origin);
        touch[0] = event.getX() - origin[0];
        touch[1] = event.getY() - origin[1];
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        if (view == zoomButton) {
            zoomMode = !zoomMode;
            zoomButton.setText(zoomMode ? R.string.zoom_on : R.string.zoom_off);
        } else if (!zoomMode) {
            addMark();
        }
    }

    private void addMark() {
        Matrix toPhoto = new Matrix();
        imageView.getImageMatrix().invert(toPhoto);
        float[] point = touch.clone();
        toPhoto.mapPoints(point);
        marks[markCount * 2] = point[0];
        marks[markCount * 2 + 1] = point[1];
        markCount++;
        if (markCount == 4) {
            float card = distance(0);
            float pupils = distance(4);
            float pd = Math.round(CARD_WIDTH_MM * pupils / card * 100) / 100f;
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            Person person = new Person(nameView.getText().toString(), date, pd);
            person.save();
            persons.add(person);
            adapter.notifyDataSetChanged();
            markCount = 0;
        }
        promptView.setText(prompts[markCount]);
    }

    /** Distance between the mark pair that starts at index i of marks. */
    private float distance(int i) {
        return (float) Math.hypot(marks[i + 2] - marks[i], marks[i + 3] - marks[i + 1]);
    }
}
