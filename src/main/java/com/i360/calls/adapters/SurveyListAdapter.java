/*
 * Backs the survey ListView with two lists: the full list from setSurveyList and a filtered copy
 * that count, items and rows read. filter rebuilds the copy and notifies the list, so positions
 * from clicks follow the filtered order.
 */
package com.i360.calls.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.i360.calls.application.PDApplication;
import com.i360.calls.models.Survey;
import com.i360.calls.views.SurveyItemView;
import com.i360.calls.views.SurveyItemView_;

import java.util.ArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * List adapter showing one SurveyItemView per survey whose name contains the filter text.
 */
@EBean
public class SurveyListAdapter extends BaseAdapter {
    @RootContext
    Context context;
    @App
    PDApplication app;
    /**
     * Both lists start empty, so the view shows no rows before setSurveyList.
     */
    ArrayList<Survey> surveyList = new ArrayList<Survey>();
    ArrayList<Survey> filteredList = new ArrayList<Survey>();

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Survey getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SurveyItemView row;
        if (convertView == null) {
            // A new SurveyItemView is built only when no recycled row comes in; a recycled row is
            // rebound below.
            row = SurveyItemView_.build(context);
        } else {
            row = (SurveyItemView) convertView;
        }

        row.bind(getItem(position));

        return row;
    }

    public void setSurveyList(ArrayList<Survey> surveyList) {
        this.surveyList = surveyList;
        // The filtered list starts as a full copy, so the list is unfiltered until filter runs.
        this.filteredList = new ArrayList<Survey>(surveyList);
    }

    /**
     * Keeps the surveys whose name contains the text, ignoring case; an empty text keeps them all.
     */
    public void filter(String text) {
        filteredList = new ArrayList<Survey>();
        for (Survey survey : surveyList) {
            // Both sides are lowercased, so "vote" matches a survey named "Early Voter".
            if (survey.getName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(survey);
            }
        }
        // Makes the ListView read the count and rows again from the new filtered list.
        notifyDataSetChanged();
    }
}
