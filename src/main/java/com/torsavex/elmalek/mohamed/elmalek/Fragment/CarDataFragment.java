/*
 * Builds the car-sheet tab in code, with no layout file: a scroll view holds a vertical list, with
 * an optional all_access text on top and then one two-column row for each NameValueData. The
 * values come straight from the three-argument constructor or, when the fragment is re-created
 * through the empty constructor, from the arguments bundle that constructor also filled. That is
 * why onCreateView must read them back before it builds anything. newText gives every text the
 * same font, padding and colour, and relies on custom_font being loaded first.
 */
package com.torsavex.elmalek.mohamed.elmalek.Fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavex.elmalek.mohamed.elmalek.Models.NameValueData;
import com.torsavex.elmalek.mohamed.elmalek.R;

import java.util.List;

/**
 * Lists name/value rows of a car; when showAll is true the all_access text is shown above them.
 */
public class CarDataFragment extends Fragment {

    Typeface custom_font;
    List<NameValueData> mData;
    boolean mShowAll;
    String mAllAccess;

    /**
     * Used when the fragment is re-created; the fields stay null and false until onCreateView
     * reads the arguments.
     */
    public CarDataFragment() {
    }

    /**
     * The data arrives through this constructor and is kept in the arguments too, like the other
     * fragments of the car sheet, so a re-created copy reads it back in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public CarDataFragment(List<NameValueData> data, boolean showAll, String allAccess) {
        mData = data;
        mShowAll = showAll;
        mAllAccess = allAccess;
        Bundle args = new Bundle();
        // The cast needs the list itself to be Serializable, for example an ArrayList; the
        // NameValueData items already are.
        args.putSerializable("DATA", (java.io.Serializable) data);
        args.putBoolean("SHOW_ALL", showAll);
        args.putString("ALL_ACCESS", allAccess);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Loaded before any newText call, because newText reads it for every text.
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TheSans-Plain.otf");
        if (mData == null) {
            mData = (List<NameValueData>) getArguments().getSerializable("DATA");
            mShowAll = getArguments().getBoolean("SHOW_ALL");
            mAllAccess = getArguments().getString("ALL_ACCESS");
        }
        // 8 dp in pixels: at density 2.0 this gives 16 px on each side of every text.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        // A nested-scrolling parent, so the collapsing toolbar above follows the rows.
        NestedScrollView scrollView = new NestedScrollView(getActivity());
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);

        if (mShowAll) {
            TextView all = newText(pad);
            all.setText(mAllAccess);
            list.addView(all);
        }

        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                LinearLayout row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Rows 0, 2, 4 and so on get a light grey background, which stripes the list; odd
                // rows keep the default.
                if (i % 2 == 0) {
                    row.setBackgroundColor(0xFFF2F2F2);
                }
                TextView name = newText(pad);
                name.setText(mData.get(i).getName());
                name.setTextColor(getResources().getColor(R.color.colorApp2));
                TextView value = newText(pad);
                value.setText(mData.get(i).getValue());
                // Width 0 with weight 1 on both children splits the row evenly, so names and
                // values line up in two equal columns whatever their length.
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                list.addView(row);
            }
        }

        return scrollView;
    }

    private TextView newText(int pad) {
        TextView text = new TextView(getActivity());
        text.setTypeface(custom_font);
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(0xFF333333);
        return text;
    }
}
