/*
 * Builds the home menu: five lists of calculator tools, a horizontal strip of feed articles, a
 * feedback form, and an affiliate section that onCreateView hides. Each list row maps to a global
 * tool position from 0 to 15. That position goes to the host activity, which must implement
 * OnFragmentInteractionListener, and rows of paid tools also pass the feature key they need. Lock
 * state lives in static MenuItem2 arrays that every instance shares, so unlockFeatures and
 * refreshLocks change the arrays and then rebuild the lists through setupLists. The feed loads
 * asynchronously and is bound to a FeedAdapter on the UI thread.
 */
package calc.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import tabs.CustomTabsLauncher;
import billing.SkuRegistry;
import app.util.FeedbackForm;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nr.activities.AmazonAffiliateActivity;
import logic.views.NrScrollDisabledListView;

import nrapps.android.digitalcalculator.R;

import rss.feed.reader.FeedArticle;
import rss.feed.reader.FeedCallback;
import rss.feed.reader.FeedReader;

import androidx.cardview.widget.CardView;

public class HomeScreenFragment extends Fragment {

    private OnFragmentInteractionListener listener;

    /**
     * The titles, icons and MenuItem2 entries of one list are matched by index, so each trio must
     * keep the same length and order. getCount reads only the title length.
     */
    private static final int[] conversionTitles = {R.string.general_conversion, R.string.custom_conversion,
            R.string.binary_grey_conversion, R.string.bcd_excess_conversion};
    private static final int[] conversionIcons = {R.drawable.conversion_one, R.drawable.conversion_two, R.drawable.conversion_three
            , R.drawable.conversion_four};
    /**
     * The fourth conversion item starts locked and sends the feature key digicalc.basic.upgrade.
     * refreshLocks unlocks it by the fixed index 3.
     */
    private static final MenuItem2[] conversionItems = {new MenuItem2(false, null), new MenuItem2(false, null),
            new MenuItem2(false, null), new MenuItem2(true, "digicalc.basic.upgrade")};

    private static final int[] calculationTitles = {R.string.custom_base_calc, R.string.r_comp_calc,
            R.string.cannonical_sop_pos_calc};
    private static final int[] calculationIcons = {R.drawable.arithmetic_calc, R.drawable.r_comp, R.drawable.cannonical_sop_pos};
    private static final MenuItem2[] calculationItems = {new MenuItem2(false, null), new MenuItem2(false, null),
            new MenuItem2(false, null)};

    private static final int[] kmapTitles = {R.string.kmap_2x2, R.string.kmap_2x4, R.string.kmap_4x4, R.string.kmap_4x8};
    private static final int[] kmapIcons = {R.drawable.kmap_one, R.drawable.kmap_two,
            R.drawable.kmap_three, R.drawable.kmap_four};
    /**
     * Index 3 is the locked 4x8 map, which refreshLocks clears through kmapItems[3].
     */
    private static final MenuItem2[] kmapItems = {new MenuItem2(false, null), new MenuItem2(false, null),
            new MenuItem2(false, null), new MenuItem2(true, "digicalc.basic.upgrade")};

    private static final int[] minimizeTitles = {R.string.expression_minimization, R.string.single_out_func_min,
            R.string.tabulation_method};

    /**
     * The truth table list reuses two of the minimization icons. It has no locked item, and
     * unlockFeature does not visit its array.
     */
    private static final int[] truthTableTitles = {R.string.truthTableGenerator, R.string.truthTableCircuitDesign};

    private static final int[] truthTableIcons = {R.drawable.expression_minimization, R.drawable.tabulation_method};

    private static final int[] minimizeIcons = {R.drawable.expression_minimization, R.drawable.single_func_minimization,
            R.drawable.tabulation_method};

    private static final MenuItem2[] truthTableItems= {new MenuItem2(false, null), new MenuItem2(false, null)};

    /**
     * The tabulation entry at index 2 is locked, and refreshLocks clears it through
     * minimizeItems[2].
     */
    private static final MenuItem2[] minimizeItems = {new MenuItem2(false, null), new MenuItem2(false, null),
            new MenuItem2(true, "digicalc.basic.upgrade")};

    /**
     * These are null until onCreateView runs. setupLists tests conversionList to tell whether they
     * exist yet.
     */
    NrScrollDisabledListView conversionList, calculationList, kmapList, minimizeList, truthTableList;
    ShimmerFrameLayout progressBar;
    RecyclerView feedList;
    /**
     * Created in onCreateView with the activity and unbound in onDestroy. FeedAdapter uses it to
     * open article links.
     */
    CustomTabsLauncher helper;
    TextView affiliateTitle;
    View affiliateContainer;

    public HomeScreenFragment() {
        // Required empty public constructor
    }

    /**
     * Starts the feed load and shows the shimmer placeholder. Both callbacks switch to the UI
     * thread because they touch views. On success, every article that has no image gets one from
     * its description, the list is bound to a new FeedAdapter, and the placeholder is hidden.
     */
    private void loadFeed(){
        FeedReader loader = new FeedReader();
        loader.setCallback(new FeedCallback() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // getActivity() returns null once the fragment is detached, so a callback that
                // arrives late does nothing.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
            }

            @Override
            public void onLoaded(List<FeedArticle> list) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(() -> {
                    for (FeedArticle item : list) {
                        if (item.getImage() == null) {
                            // take the image from the first img tag of the article body
                            final String imageRegex = "<img([\\w\\W]+?)\\/>";
                            Pattern imgTag = Pattern.compile(imageRegex);
                            Matcher m = imgTag.matcher(item.getDescription());
                            // Example: for a description containing <img class="x" src="a.jpg" />,
                            // group 1 is ` class="x" src="a.jpg" ` and the src pattern then yields
                            // a.jpg. If either pattern fails to match, the image stays null.
                            if (m.find()) {
                                String imgString = m.group(1);
                                Pattern src = Pattern.compile("src[\\W+?=]\"([\\w\\W]+?)\"");
                                Matcher srcMatcher = src.matcher(imgString);
                                if (srcMatcher.find()) {
                                    item.setImage(srcMatcher.group(1).trim());
                                }
                            }
                        }
                    }
                    feedList.setAdapter(new FeedAdapter(list));
                    progressBar.setVisibility(View.GONE);
                });
            }
        });
        loader.load("https://electronicsforu.com/feed");
        // The placeholder is shown here and hidden by whichever callback runs.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideAffiliate(){
        affiliateContainer.setVisibility(View.GONE);
    }

    /**
     * Forwards the global position and required feature key to the host. Once onDetach has cleared
     * listener, taps are ignored.
     */
    private void openItem(int position, String reqFeature){
        if(listener != null){
            listener.onItemSelected(position, reqFeature);
        }
    }

    /**
     * Holds the lock flag of one menu row and the feature key that can unlock it. A row whose key
     * is null can only be unlocked through setLocked.
     */
    private static class MenuItem2{
        boolean locked;
        String featureKey; //ex - digicalc.basic.upgrade

        public MenuItem2(boolean locked, String featureKey) {
            this.locked = locked;
            this.featureKey = featureKey;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        /**
         * Unlocks only on an exact key match; a null argument or a row without a key leaves the
         * flag as it is. For a row keyed digicalc.basic.upgrade,
         * unlockFor("digicalc.basic.upgrade") clears the lock, while any other key does nothing.
         */
        public void unlockFor(String featureKey){
            if(featureKey != null && this.featureKey != null && this.featureKey.equals(featureKey)){
                locked = false;
            }
        }
    }

    /**
     * Adapter over three parallel arrays. getItem and getItemId return fixed placeholders, so the
     * click handlers rely only on the row position.
     */
    private static class MenuAdapter extends BaseAdapter {

        int titles[];
        Context context;
        int icons[];
        MenuItem2 items[];
        LayoutInflater inflater;

        public MenuAdapter(Context aContext, int titles[],
                           int icons[], MenuItem2 items[]) {
            this.titles = titles;
            context = aContext;
            this.icons = icons;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return titles != null? titles.length : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row keeps its views, and every field is set again, including the lock
            // icon's visibility. This stops an unlocked row from showing a lock left over from an
            // earlier binding.
            View v = view;
            if (v == null) {
                v = inflater.inflate(R.layout.content_home_screen_fragment_list, null);
            }
            TextView titleTxt = v.findViewById(R.id.text);
            ImageView imgView = v.findViewById(R.id.icon);
            ImageView lockedIcon = v.findViewById(R.id.lockedIcon);
            titleTxt.setText(titles[i]);
            // INVISIBLE, unlike GONE, keeps the icon's space, so locked and unlocked rows share
            // the same layout.
            lockedIcon.setVisibility(items[i].isLocked() ? View.VISIBLE : View.INVISIBLE);
            imgView.setImageResource(icons[i]);
            return v;
        }
    }

    /**
     * Rebuilds all five menu lists from the static arrays. It does nothing while the fragment has
     * no activity, or has not built its lists (a home screen restored under another screen).
     */
    private void setupLists(){
        if(getActivity() != null && conversionList != null) {
            conversionList.removeAllViews();
            calculationList.removeAllViews();
            kmapList.removeAllViews();
            minimizeList.removeAllViews();
            truthTableList.removeAllViews();
            conversionList.setAdapter(new MenuAdapter(getActivity(), conversionTitles, conversionIcons, conversionItems));
            calculationList.setAdapter(new MenuAdapter(getActivity(), calculationTitles, calculationIcons, calculationItems));
            kmapList.setAdapter(new MenuAdapter(getActivity(), kmapTitles, kmapIcons, kmapItems));
            minimizeList.setAdapter(new MenuAdapter(getActivity(), minimizeTitles, minimizeIcons, minimizeItems));
            truthTableList.setAdapter(new MenuAdapter(getActivity(), truthTableTitles, truthTableIcons, truthTableItems));
        }
    }

    /**
     * Static because lock state is held in the static arrays. The change affects every instance
     * and lasts as long as the class stays loaded.
     */
    private static void unlockFeature(String featureKey){
        unlockItems(featureKey, conversionItems);
        unlockItems(featureKey, calculationItems);
        unlockItems(featureKey, kmapItems);
        unlockItems(featureKey, minimizeItems);
    }

    private static void unlockItems(String featureKey, MenuItem2[] items){
        for(int i = 0; i < items.length; i++){
            items[i].unlockFor(featureKey);
        }
    }

    /**
     * Clears the lock of each row whose key appears in purchasedFeatures, then redraws the lists.
     * If no view exists yet the redraw is skipped, but the arrays keep the change for the next
     * onCreateView.
     */
    public void unlockFeatures(ArrayList<String> purchasedFeatures){
        for (String featureKey : purchasedFeatures) {
            unlockFeature(featureKey);
        }
        setupLists();
    }

    /**
     * Unlike unlockFeatures, this does not match keys. When SkuRegistry reports upgrade access, it
     * clears the three locked rows by fixed index, so those indices must follow any change to the
     * arrays. It never locks a row again, and it does nothing while detached.
     */
    public void refreshLocks(){
        if(getActivity() != null) {
            if(SkuRegistry.hasUpgradeAccess()){ //unlocking any sample lockable items
                conversionItems[3].setLocked(false);
                kmapItems[3].setLocked(false);
                minimizeItems[2].setLocked(false);
            }
            setupLists();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes attaching to an activity that lacks the listener fail at once, with a
            // message naming the interface.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_screen, container, false);
        conversionList = view.findViewById(R.id.conversionList);
        calculationList = view.findViewById(R.id.calculationList);
        kmapList = view.findViewById(R.id.kmapList);
        minimizeList = view.findViewById(R.id.minimizeList);
        truthTableList = view.findViewById(R.id.truthTableList);
        progressBar = view.findViewById(R.id.progressBar);
        feedList = view.findViewById(R.id.feedList);
        // Horizontal, so articles scroll sideways.
        feedList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        helper = new CustomTabsLauncher(getActivity());

        affiliateTitle = view.findViewById(R.id.amazonAffiliateSectionTitle);
        affiliateContainer = view.findViewById(R.id.affContainer);

        affiliateTitle.setOnClickListener(view1 -> startActivity(new Intent(getActivity(), AmazonAffiliateActivity.class)));

        // The lists are filled before their click listeners are set. The listeners use only the
        // row position.
        setupLists();

        conversionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Covers positions 0 to 3. Only row 3 sends digicalc.basic.upgrade, matching the
                // locked conversion item.
                openItem(i, i < 3 ? null : "digicalc.basic.upgrade");
            }
        });
        calculationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Offset 4 gives positions 4 to 6 for the three calculation rows, none of which
                // needs a feature.
                openItem(i + 4, null);
            }
        });
        kmapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Offset 7 gives positions 7 to 10. Row 3, the 4x8 map, sends 10 with the upgrade
                // key.
                openItem(i + 7, i < 3 ? null : "digicalc.basic.upgrade");
            }
        });
        minimizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Offset 11 gives positions 11 to 13. Row 2, the tabulation method, sends 13 with
                // the upgrade key.
                openItem(i + 11, i < 2 ? null : "digicalc.basic.upgrade");
            }
        });

        // Offset 14 gives positions 14 and 15. Changing the length of any list means shifting the
        // offsets of every list after it.
        truthTableList.setOnItemClickListener((adapterView, view1, i, l) -> openItem(i + 14, null));

        // The form is given its section view, and no reference to it is kept here.
        new FeedbackForm(getActivity(), view.findViewById(R.id.feedbackFormSection));

        loadFeed();
        // The affiliate section is hidden right after setup, even though its title's click
        // listener was set above.
        hideAffiliate();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // helper is null only when onCreateView never ran.
        if(helper != null) helper.unbind(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that openItem stops calling an activity the fragment has left.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onItemSelected(int pos, String reqFeature);
    }

    /**
     * Declared as an inner, non-static class so it can use the fragment's getActivity() and
     * helper.
     */
    public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {
        List<FeedArticle> items;

        public FeedAdapter(List<FeedArticle> items) {
            this.items = items;
        }

        @Override
        public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.feed_list_content, parent, false);
            return new FeedViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FeedViewHolder holder, int position) {
            final FeedArticle entry = items.get(position);
            Glide.with(holder.thumbnail)
                    .load(entry.getImage())
                    .into(holder.thumbnail);
          holder.titleView.setText(entry.getTitle());
          // Each tap logs a Firebase select_content event with the article title, then opens the
          // link through helper. If the logging fails, the error is printed and the link still
          // opens.
          holder.cardView.setOnClickListener(view -> {
              try {
                  FirebaseAnalytics mFireBaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                  Bundle params = new Bundle();
                  params.putString(FirebaseAnalytics.Param.ITEM_ID, entry.getTitle());
                  params.putString(FirebaseAnalytics.Param.ITEM_NAME, entry.getTitle());
                  params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "feedArticle");
                  mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
              } catch (Exception e) {
                  e.printStackTrace();
              }
              helper.launchUrl(holder.cardView.getContext(), entry.getLink());
          });
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty.
            return items != null ? items.size() : 0;
        }

        public class FeedViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView titleView;
            CardView cardView;

            public FeedViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.imageView);
                titleView = itemView.findViewById(R.id.title);
                cardView = itemView.findViewById(R.id.rootCard);
            }
        }
    }

}
