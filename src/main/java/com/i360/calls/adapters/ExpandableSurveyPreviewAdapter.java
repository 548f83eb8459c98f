/*
 * Feeds an ExpandableListView for the survey preview, with each question as a group and its answer
 * texts as the children. The answers are looked up in ExpandableListDataPump by the same Question
 * object, so the pump must hold an entry for every question in the list before the view asks for
 * children. The question list is held by reference, not copied.
 */
package com.i360.calls.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.i360.calls.R;
import com.i360.calls.models.Question;

import java.util.List;

/**
 * Survey preview list: one group per question, its answer texts (from ExpandableListDataPump) as
 * the children.
 */
public class ExpandableSurveyPreviewAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Question> questions;

    public ExpandableSurveyPreviewAdapter(Context context, List<Question> questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The map is keyed by Question, so the lookup depends on the instances the pump was filled
        // with, matched through Question's equals and hashCode.
        return ExpandableListDataPump.getAnswers(getGroup(groupPosition)).size();
    }

    @Override
    public Question getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return ExpandableListDataPump.getAnswers(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as IDs; hasStableIds returns false to match, since positions change when
        // the list does.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The preview measures rows with a null parent, so rows are inflated without attaching.
        if (convertView == null) {
            // A recycled convertView already has the row layout, so only the text is reset.
            convertView = LayoutInflater.from(context).inflate(R.layout.preview_question_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvPreviewQuestion)).setText(getGroup(groupPosition).getText());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.preview_answer_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvPreviewAnswer)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    /**
     * Answers are display-only; child rows can't be selected.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
