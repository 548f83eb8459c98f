/*
 * Row view for a survey list: the layout named in the annotation supplies two text views, and bind
 * fills them from a Survey.
 */
package com.i360.calls.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i360.calls.R;
import com.i360.calls.models.Survey;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.survey_row)
public class SurveyItemView extends RelativeLayout {

	public SurveyItemView(Context context) {
		super(context);
	}

	@ViewById
	TextView tvName, tvDesc;

	/**
	 * The two fields must already be bound, which happens only after the layout has been inflated.
	 */
	public void bind(Survey survey) {
		tvName.setText(survey.getName());
		tvDesc.setText(survey.getDescription());

	}
}
