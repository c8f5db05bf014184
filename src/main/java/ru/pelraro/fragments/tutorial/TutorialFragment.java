/*
 * Inflates one tutorial page and fills its image and text from two resource ids passed in the
 * fragment's arguments.
 */
package ru.pelraro.fragments.tutorial;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

/**
 * One tutorial page: a picture and a line of text, both given as resource ids in the arguments
 * "param_drawable" and "param_string".
 */
public class TutorialFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_page, container, false);
        // The arguments are used without a null check, so the fragment must be created with a
        // bundle carrying both ids.
        Bundle args = getArguments();
        ((ImageView) view.findViewById(R.id.tutorial_image)).setImageResource(args.getInt("param_drawable"));
        ((TextView) view.findViewById(R.id.tutorial_text)).setText(args.getInt("param_string"));
        return view;
    }
}
