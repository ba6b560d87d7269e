/*
 * Shows a static help screen as a RecyclerView list built from two parallel arrays, where entry i
 * of sectionTitles is the heading and entry i of sectionTexts the body of row i. HelpAdapter
 * inflates one row layout per item. In onBindViewHolder it shows heading, divider and body for
 * rows with text, or only a bold-italic heading for a row with empty text, as the last one is. The
 * collapsing toolbar gets a touch listener that consumes the touches reaching it directly.
 * Attaching fails unless the host activity implements UriResultListener.
 */
package calc.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import logic.views.KMap;

import nrapps.android.digitalcalculator.R;

public class HelpFragment extends Fragment {
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * The arrays are paired by index and the list length comes from sectionTitles, so sectionTexts
     * needs at least as many entries; adding a section means adding to both at the same index. A
     * null or empty text makes a heading-only row.
     */
    public static final String sectionTitles[] = new String[]{"Conversion and calculation",
            "KMAP Minimization", "Advanced Minimization", "Unlocking features", "So what are you waiting for. Let's do some cool electronics !!!"},
            sectionTexts[] = new String[]{
                    "This section contains various conversion and calculations needed in digital electronics that you do on a regular " +
                            "calculator.\n\nIn addition to that you can even do so much more that was never possible with a regular calculator like binary to grey code " +
                            "conversion , R's and (R-1)'s complement, arithmetic operations in any base etc.\n\nPlease check the instant help that shows up on each calculation page for further clarification.",

                    "KMAPs provide a very visual and human friendly way to minimize boolean functions generally containing upto " +
                            "4 variables and to a maximum of 6 variables.\n \nNow experience KMAPs like never before in an intuitive and beautifully " +
                            "designed interface and get results at lightning fast speed. \n\nThis section solves KMAPs containing upto 5 variables. " +
                            "For more variables, the advanced minimization feature is recommended.",

                    "Any combinational digital circuit design has following three steps :\n" +
                            "1) Write truth table (or equation) for desired functionality\n" +
                            "2) Minimize truth table(or equation)\n" +
                            "3) Implement minimized function with Logic gates or PLA or PAL or ROM etc.\n\n" +
                            "Use this section to perform minimization on your device by just entering the minterms(or expression) for the function. Why do it on a PC when you can do it on your phone/tablet !\n",

                    "You can unlock advanced features in 2 ways: \n" +
                            "1) Paid : Purchase upgrades by in-app billing\n" +
                            "2) Free : Collect Bits and advanced features will be available when you have sufficient Bits\n\n" +
                            "Please note that some features are exclusive for paid upgrades like removal of popup ads.",

                    ""
            };

    /**
     * The listener returns true for every event, so touches that reach this view itself are
     * consumed before its own onTouchEvent runs; touches taken first by a child view are not
     * affected.
     */
    private static void blockTouches(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Attaching throws ClassCastException unless the host activity implements UriResultListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            UriResultListener mListener = (UriResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);

        KMap.getSliceColors();
        recyclerView = v.findViewById(R.id.list);
        collapsingToolbar = v.findViewById(R.id.ct);
        // LinearLayoutManager lays rows out one under another by default; the adapter gets the
        // activity as the context for its inflater.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HelpAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        blockTouches(collapsingToolbar);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Inner adapter that reads only the static arrays; each bind sets every property that either
     * branch changes, so a recycled row carries nothing over from its previous position.
     */
    public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {

        LayoutInflater inflater;

        public HelpAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the parent for layout parameters but not attached, since
            // RecyclerView attaches them itself.
            View itemView = inflater.inflate(R.layout.content_help_content_list, parent, false);
            return new HelpViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(HelpViewHolder holder, int position) {
            TextView heading = holder.headingView;
            TextView content = holder.contentView;
            View line = holder.lineView;
            heading.setText(sectionTitles[position]);

            if (sectionTexts[position] != null && !sectionTexts[position].isEmpty()) {
                content.setText(sectionTexts[position]);
                line.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                // A reused row gets back the layout's bold heading.
                heading.setTypeface(null, Typeface.BOLD);
            } else {
                // Heading-only rows hide divider and body with GONE so they take no space, and use
                // a bold-italic sans-serif heading to stand apart from the section headings.
                line.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                heading.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from sectionTitles, so every title index must also be valid in
            // sectionTexts.
            return sectionTitles.length;
        }

        /**
         * Looks up the three child views once per inflated row, so binding does no view searches.
         */
        public class HelpViewHolder extends RecyclerView.ViewHolder {
            public TextView headingView, contentView;
            public View lineView;

            public HelpViewHolder(View itemView) {
                super(itemView);
                headingView = itemView.findViewById(R.id.heading);
                contentView = itemView.findViewById(R.id.content);
                lineView = itemView.findViewById(R.id.line);
            }
        }
    }
}
