/*
 * Supplies the dashboard's three fixed slides to a ViewPager. Pages 0 and 1 inflate a five-row
 * label and value layout and fill it from labels.get(position) and values.get(position); page 2
 * shows rank, points and total actions from totalValues. Each page view is added to the container
 * and returned as its own key, and destroyItem removes it again.
 */
package com.i360.calls.activities.menuactivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.i360.calls.R;

import java.util.ArrayList;
import java.util.List;

public class DashboardPagerAdapter extends PagerAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private String TAG = this.getClass().getSimpleName();

    List<String[]> labels = new ArrayList<String[]>();
    List<String[]> values = new ArrayList<String[]>();
    List<String>  totalValues = new ArrayList<String>();


    /**
     * Copies the entries into the adapter's own lists, so reassigning the caller's lists later
     * doesn't change the pages; the string arrays inside are shared.
     */
    public DashboardPagerAdapter(Context context, List<String[]> labels, List<String[]> values, List<String>  totalValues) {
        this.context =context;
        this.labels.addAll(labels);
        this.values.addAll(values);
        this.totalValues.addAll(totalValues);

    }

    //this loads our layout files from the layout file
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Fetched on each call from the context given to the constructor.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Pages 0 and 1 share one layout and pick their texts by position; every other position is
        // the totals slide.
        if((position == 0) || (position == 1)) {

            // Slides one and two show labels and values info
            View view = layoutInflater.inflate(R.layout.dashboard_slide_layout, null);

            TextView data2 = view.findViewById(R.id.data2);
            TextView data3 = view.findViewById(R.id.data3);
            TextView data4 = view.findViewById(R.id.data4);
            TextView data5 = view.findViewById(R.id.data5);

            TextView value1 = view.findViewById(R.id.value1);
            TextView value2 = view.findViewById(R.id.value2);
            TextView value3 = view.findViewById(R.id.value3);
            TextView value4 = view.findViewById(R.id.value4);
            TextView value5 = view.findViewById(R.id.value5);

            // When the list is non-empty it must reach this position and each array must hold at
            // least five entries; when it is empty, the text views keep the layout's own text.
            if ((labels != null) && (labels.size() > 0)) {
                TextView data1 = view.findViewById(R.id.data1);
                data1.setText((labels.get(position))[0]);
                data2.setText(labels.get(position)[1]);
                data3.setText(labels.get(position)[2]);
                data4.setText(labels.get(position)[3]);
                data5.setText(labels.get(position)[4]);
            }

            // Dashboard passes an empty values list until a summary has arrived, which leaves the
            // value rows as they are in the layout.
            if ((values != null) && (values.size() > 0)) {
                value1.setText((values.get(position))[0]);
                value2.setText(values.get(position)[1]);
                value3.setText(values.get(position)[2]);
                value4.setText(values.get(position)[3]);
                value5.setText(values.get(position)[4]);
            }

            // Returning the added view itself lets isViewFromObject match pages by identity.
            container.addView(view, 0);
            return view;

        } else {

            // Third slide shows rank, points and actions totals
            View view = layoutInflater.inflate(R.layout.dashboard_slide_layout_other, null);

            TextView rank = view.findViewById(R.id.rankValue);
            TextView points = view.findViewById(R.id.pointValue);
            TextView actions = view.findViewById(R.id.actionValue);

            if (totalValues != null) {
                // Rank is shown with a '#' prefix: "5" shows "#5" and a blank rank shows "#".
                // Indexes 0 and 1 are always read, so the list needs at least two entries.
                rank.setText("#" + totalValues.get(0));
                points.setText(totalValues.get(1));

                // Rank action
                if (totalValues.size() > 2) // The item may not be set if no actions were returned
                    actions.setText(totalValues.get(2));
            }

            container.addView(view, 0);
            return view;

        }
    }

    //counting number of pages, we have three
    @Override
    public int getCount() {
        // Two label/value slides plus the totals slide; Dashboard also sizes its dot row from this
        // count.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //destroys the layouts in our view pager
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added for this page.
        container.removeView((View) object);
    }

}
