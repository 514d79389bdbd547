/*
 * Shows the prices of one car in a RecyclerView holding a single row: a cash price, a public
 * price, and down payment and monthly installment for three plans labelled 30, 40 and 50. The
 * CarFullData comes through the constructor or, for a copy rebuilt through the empty constructor,
 * from the arguments. onCreateView loads the custom font, then builds PriceAdapter, whose view
 * holder applies that font to every text view and whose bind step fills in the values.
 */
package com.torsavex.elmalek.mohamed.elmalek.Fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavex.elmalek.mohamed.elmalek.Models.CarFullData;
import com.torsavex.elmalek.mohamed.elmalek.R;

public class PriceFragment extends Fragment {

    /**
     * Must be loaded before the adapter creates its first view holder, because MyViewHolder
     * applies it in its constructor.
     */
    Typeface custom_font;
    CarFullData mCarFullData;

    private RecyclerView recyclerView;
    private PriceAdapter mAdapter;

    public PriceFragment() {
    }

    /**
     * The car data arrives through this constructor and is kept in the arguments too, so a copy
     * rebuilt through the empty constructor reads it back in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public PriceFragment(CarFullData carFullData) {
        mCarFullData = carFullData;
        Bundle args = new Bundle();
        args.putSerializable("CAR", carFullData);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_price, container, false);

        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TheSans-Plain.otf");
        // Falls back to the arguments only when the constructor did not supply the data.
        if (mCarFullData == null)
            mCarFullData = (CarFullData) getArguments().getSerializable("CAR");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        mAdapter = new PriceAdapter(mCarFullData);
        // Built with the application context rather than the activity.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        return rootView;
    }

    /**
     * Holds one CarFullData and always shows exactly one row for it.
     */
    public class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.MyViewHolder> {

        private CarFullData carFullData;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            /**
             * Label views only get the font; the value views get their text in onBindViewHolder;
             * inst, instV and instM get the font but no text from this adapter.
             */
            public TextView cash, cashValue, inst, instV, instM,
                    cashPublic, cashValuePublic,
                    inst30, inst40, inst50,
                    inst30V, inst40V, inst50V,
                    inst30M, inst40M, inst50M;


            public MyViewHolder(View view) {
                super(view);
                cash = (TextView) view.findViewById(R.id.text_price_cash);
                cashValue = (TextView) view.findViewById(R.id.text_price_value_cash);
                cashPublic = (TextView) view.findViewById(R.id.text_price_public);
                cashValuePublic = (TextView) view.findViewById(R.id.text_price_value_public);
                inst = (TextView) view.findViewById(R.id.text_price_inst);

                inst30 = (TextView) view.findViewById(R.id.text_price_inst30);
                inst40 = (TextView) view.findViewById(R.id.text_price_inst40);
                inst50 = (TextView) view.findViewById(R.id.text_price_inst50);
                inst30V = (TextView) view.findViewById(R.id.text_price_inst30_value);
                inst40V = (TextView) view.findViewById(R.id.text_price_inst40_value);
                inst50V = (TextView) view.findViewById(R.id.text_price_inst50_value);
                inst30M = (TextView) view.findViewById(R.id.text_price_inst30_month);
                inst40M = (TextView) view.findViewById(R.id.text_price_inst40_month);
                inst50M = (TextView) view.findViewById(R.id.text_price_inst50_month);

                instV = (TextView) view.findViewById(R.id.text_price_inst_value);
                instM = (TextView) view.findViewById(R.id.text_price_inst_month);


                cash.setTypeface(custom_font);
                cashValue.setTypeface(custom_font);
                cashPublic.setTypeface(custom_font);
                cashValuePublic.setTypeface(custom_font);

                inst.setTypeface(custom_font);
                inst30.setTypeface(custom_font);
                inst40.setTypeface(custom_font);
                inst50.setTypeface(custom_font);

                inst30V.setTypeface(custom_font);
                inst40V.setTypeface(custom_font);
                inst50V.setTypeface(custom_font);

                inst30M.setTypeface(custom_font);
                inst40M.setTypeface(custom_font);
                inst50M.setTypeface(custom_font);

                instV.setTypeface(custom_font);
                instM.setTypeface(custom_font);
            }
        }


        public PriceAdapter(CarFullData carFullData) {
            this.carFullData = carFullData;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.price_ui, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The cash row shows getFPrice and the public row getPrice, each followed by a
            // currency suffix.
            holder.cashValue.setText(carFullData.getFPrice() + " جنية مصرى");
            holder.cashValuePublic.setText(carFullData.getPrice() + " جنية مصرى");
            // Shortens the currency word in down payments to its initial letter; only the spelling
            // جنيه is matched, so other spellings are shown unchanged.
            holder.inst30V.setText(carFullData.getDownP30().replace("جنيه", "ج"));
            holder.inst40V.setText(carFullData.getDownP40().replace("جنيه", "ج"));
            holder.inst50V.setText(carFullData.getDownP50().replace("جنيه", "ج"));
            // Monthly installments are shown exactly as received, with no shortening.
            holder.inst30M.setText(carFullData.getInstallment30());
            holder.inst40M.setText(carFullData.getInstallment40());
            holder.inst50M.setText(carFullData.getInstallment50());

        }

        @Override
        public int getItemCount() {
            // One row only, so onBindViewHolder never needs its position.
            return 1;
        }
    }
}
