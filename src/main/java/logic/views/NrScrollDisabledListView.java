/*
 * LinearLayout that asks an adapter for every item view once and adds them all as children, so it
 * never scrolls or recycles. Each child is tagged with its position and reports clicks to an
 * optional item click listener; refresh rebuilds the children from the stored adapter.
 */
package logic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import nrapps.android.digitalcalculator.R;

public class NrScrollDisabledListView extends LinearLayout implements View.OnClickListener{

    BaseAdapter adapter;
    AdapterView.OnItemClickListener itemClickListener;

    public NrScrollDisabledListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void populateViews(BaseAdapter adapter) {
        if (adapter != null) {
            View newView;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Views are requested with no convertView and no parent, so each item view is
                // created fresh.
                newView = adapter.getView(i, null, null);
                newView.setTag(R.id.POSITION, i);
                newView.setOnClickListener(this);
                this.addView(newView);
            }
        }
    }

    public void refresh() {
        removeAllViews();
        populateViews(adapter);
    }

    @Override
    public void onClick(View v) {
        if(itemClickListener==null){
            return;
        }
        // The position tag is set on every child in populateViews.
        final int position = (Integer) v.getTag(R.id.POSITION);

        if(position>=0){
            // The parent argument is null and the id passed is the position itself.
            itemClickListener.onItemClick(null, v, position, position);
        }

    }

    public void setAdapter(BaseAdapter adapter){
        this.adapter= adapter;
        // Existing children are not removed here, so only refresh clears and rebuilds them.
        populateViews(this.adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        itemClickListener= listener;
    }
}
