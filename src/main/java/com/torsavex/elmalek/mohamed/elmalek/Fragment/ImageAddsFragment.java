/*
 * Shows one image with Glide, or a local drawable when the image value is "no", and opens
 * WebActivity with the matching link when the image is tapped. The image and link come from the
 * fields set by the argument constructor. For a fragment re-created through the empty constructor,
 * those fields are null, so onCreateView first reads them back from the "IMAGE" and "LINK"
 * arguments.
 */
package com.torsavex.elmalek.mohamed.elmalek.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torsavex.elmalek.mohamed.elmalek.Models.ImagesAdds;
import com.torsavex.elmalek.mohamed.elmalek.R;
import com.torsavex.elmalek.mohamed.elmalek.WebActivity;

public class ImageAddsFragment extends Fragment {

    Context context;
    int Position;
    ImageView carImage;
    ImagesAdds image;
    /**
     * Address handed to WebActivity under the "LINK" extra; it is restored from the arguments
     * together with image.
     */
    String Link;
    /**
     * image and Link are set by this constructor and kept in the arguments too, so a fragment
     * re-created through the empty constructor reads them back in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public ImageAddsFragment(ImagesAdds image, Context context, String Link) {
        this.context = context;
        this.image = image;
        this.Link = Link;
        Bundle args = new Bundle();
        args.putSerializable("IMAGE", image);
        args.putString("LINK", Link);
        setArguments(args);
    }

    public ImageAddsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_adds, container, false);

        carImage = (ImageView) rootView.findViewById(R.id.image_car);
        // Only image is tested because the two fields are filled together: a re-created fragment
        // has both null, and the argument constructor sets both.
        if (image == null) {
            image = (ImagesAdds) getArguments().getSerializable("IMAGE");
            Link = getArguments().getString("LINK");
        }

        // The string "no" marks an ad with no image, and then the local drawable is shown.
        if (image.getImage().equals("no")){
            carImage.setImageResource(R.drawable.not);
        }else {
            // Glide shows the not drawable as a placeholder until the remote load finishes.
            Glide.with(rootView.getContext()).load(image.getImage()).placeholder(R.drawable.not).into(carImage);
        }

        carImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),WebActivity.class);
                // "DATA" carries the literal string "LINK", not the address; the address itself
                // goes under the "LINK" key on the next line.
                i.putExtra("DATA","LINK");
                i.putExtra("LINK",Link);
                getActivity().startActivity(i);
            }
        });

        return rootView;
    }

}
