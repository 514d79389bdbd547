/*
 * Shows one image in its own fragment, in the same way as the fragment that shows the ads, but
 * with no click action. A remote address is loaded through Glide with the not drawable as
 * placeholder, and the value "no" shows that drawable directly. The Images object comes from the
 * constructor field, or from the "IMAGE" argument when the fragment was re-created through the
 * empty constructor.
 */
package com.torsavex.elmalek.mohamed.elmalek.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torsavex.elmalek.mohamed.elmalek.Models.Images;
import com.torsavex.elmalek.mohamed.elmalek.R;

public class ImageFragment extends Fragment {

    Context context;
    int Position;
    ImageView carImage;
    Images image;

    /**
     * image is set by this constructor and kept in the arguments too, so a fragment re-created
     * through the empty constructor reads it back in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public ImageFragment(Images image, Context context) {
        this.context = context;
        this.image = image;
        Bundle args = new Bundle();
        args.putSerializable("IMAGE", image);
        setArguments(args);
    }

    public ImageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);

        carImage = (ImageView) rootView.findViewById(R.id.image_car);
        // A re-created fragment has a null field, so the image is read back from the arguments
        // stored by the argument constructor.
        if (image == null)
            image = (Images) getArguments().getSerializable("IMAGE");

        // equals is called on getImage, so the image value must not be null here.
        if (image.getImage().equals("no")){
            carImage.setImageResource(R.drawable.not);
        }else {
            Glide.with(rootView.getContext()).load(image.getImage()).placeholder(R.drawable.not).into(carImage);
        }

        return rootView;
    }

}
