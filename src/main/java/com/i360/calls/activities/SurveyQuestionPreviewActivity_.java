/*
 * Injects this screen's collaborators, binds its views and offers intent builders to open it.
 * onCreate fills the preference, application, event bus, error handler and REST client fields
 * through init_ and then calls afterInject, all before the parent's onCreate runs. Setting the
 * content view fires the notifier, which lets onViewChanged look up every view and then call
 * afterViews. The nested builder starts the screen from a plain context, an activity or a
 * fragment.
 */
package com.i360.calls.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.data.PDRestErrorHandler_;
import com.i360.calls.events.PDEventBus_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SurveyQuestionPreviewActivity_ extends SurveyQuestionPreviewActivity
    implements HasViews, OnViewChangedListener {

  /**
   * Holds the listeners registered while init_ runs; each setContentView overload fires it so the
   * view fields are bound.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This instance's notifier is swapped in so that the registerOnViewChangedListener call in
    // init_ attaches here, and the previous one is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Because this comes after the notifier is restored, it triggers onViewChanged, and so
    // afterViews, only once all injected fields are set.
    setContentView(R.layout.activity_survey_questionpreview_container);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  /**
   * Runs before any layout exists, so afterInject can use the injected fields but not the views.
   */
  private void init_(Bundle savedInstanceState) {
    preferences = new PDPreferences_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    app = PDApplication_.getInstance();
    restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
    bus = PDEventBus_.getInstance_(this);
    restClient = new PDRestClient_(this);
    afterInject();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup reads by id from the current content; an id missing from the layout leaves that
    // field null.
    tvSurveyTitle = hasViews.internalFindViewById(R.id.tvSurveyTitle);
    tvSurveyIntro = hasViews.internalFindViewById(R.id.tvSurveyIntro);
    line1 = hasViews.internalFindViewById(R.id.line1);
    clBody = hasViews.internalFindViewById(R.id.clBody);
    elvQuestions = hasViews.internalFindViewById(R.id.elvQuestions);
    tvSurveyOutro = hasViews.internalFindViewById(R.id.tvSurveyOutro);
    mDrawerView = hasViews.internalFindViewById(R.id.drawerView);
    mDrawer = hasViews.internalFindViewById(R.id.drawer_layout);
    textViewPrivacyPolicy = hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu);
    mToolbar = hasViews.internalFindViewById(R.id.toolbar);
    afterViews();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment;

    public IntentBuilder_(Context context) {
      super(context, SurveyQuestionPreviewActivity_.class);
    }

    /**
     * The fragment's activity is the launch context, and the fragment is kept so that a result is
     * delivered to it.
     */
    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), SurveyQuestionPreviewActivity_.class);
      this.fragment = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment launch comes first, then an activity launch with the stored options; a context
      // that is not an activity gets a plain start, which drops the request code.
      if (fragment != null) {
        fragment.startActivityForResult(intent, requestCode);
      } else if (context instanceof Activity) {
        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
      } else {
        context.startActivity(intent);
      }
      return new PostActivityStarter(context);
    }
  }
}
