/*
 * Shows the tutorial as swipeable pages, one TutorialFragment per entry in the howto_headers
 * array, each built from its page position.
 */
package com.quamevio.pupilmeasure.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.msmobile.pupilmeasure.R;
import com.quamevio.pupilmeasure.TutorialFragment;

/**
 * Pages through the tutorial, one TutorialFragment for each entry of howto_headers.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // The page count follows the length of the header array, so adding an entry there adds a
        // page.
        final int pages = getResources().getStringArray(R.array.howto_headers).length;
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The position is all the fragment receives; the tutorial test checks that it
                // shows the header and footer at that index.
                return TutorialFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return pages;
            }
        });
    }
}
