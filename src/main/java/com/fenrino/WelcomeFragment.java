/*
 * Shows one tutorial image, whose drawable id is read from the "image" argument set by the welcome
 * pager's adapter.
 */
package com.fenrino;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrino.constant.BaseFragment;
import com.fenrino.constant.Utils;

public class WelcomeFragment extends BaseFragment {

    ImageView image_set;

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_welcome, container,
                false);

        image_set = (ImageView) view.findViewById(R.id.image_set);

        // If the arguments are missing or the id is invalid, the exception is printed and the
        // image view keeps its layout default. The view is still returned.
        try {
            Utils.SOP("intt"+getArguments().getInt("image"));
            image_set.setImageResource(getArguments().getInt("image"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

}
