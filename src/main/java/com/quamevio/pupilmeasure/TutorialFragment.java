/*
 * Shows one tutorial page: an image with a header and a footer text, all chosen by the page index
 * passed to newInstance. onCreate reads the index from the arguments and loads the header and
 * footer string arrays and a fixed list of nine drawables. onCreateView then inflates the layout
 * and fills its views from the three arrays at that index, so the index must be valid for all
 * three.
 */
package com.quamevio.pupilmeasure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.msmobile.pupilmeasure.R;

public class TutorialFragment extends Fragment {

    TextView headerView;
    TextView footerView;
    ImageView imageView;
    int position;
    int[] images;
    String[] headers;
    String[] footers;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial, null);
        imageView = v.findViewById(R.id.imgView);
        headerView = v.findViewById(R.id.tvHeader);
        footerView = v.findViewById(R.id.tvFooter);

        imageView.setImageResource(images[position]);
        headerView.setText(headers[position]);
        footerView.setText(footers[position]);
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written in newInstance; if the key is absent, page 0 is used.
        position = getArguments().getInt("someInt", 0);
        headers = getActivity().getResources().getStringArray(R.array.howto_headers);
        footers = getActivity().getResources().getStringArray(R.array.howto_footers);
        images = new int[]{R.drawable.img_head_tutorial,
                R.drawable.img_capture_tutorial,
                R.drawable.img_card_tutorial,
                R.drawable.img_eye_tutorial,
                R.drawable.img_result,
                R.drawable.img_pupildistance,
                R.drawable.img_pupildistance,
                R.drawable.img_pupildistance,
                R.drawable.img_pupildistance};

    }

    /**
     * Storing the page in the arguments Bundle lets the platform recreate the fragment with the
     * same page.
     */
    public static TutorialFragment newInstance(int page) {
        TutorialFragment tutorialFragment = new TutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("someInt", page);
        tutorialFragment.setArguments(bundle);
        return tutorialFragment;
    }



}
