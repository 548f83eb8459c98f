/*
 * Shows the child organizations passed in the launching intent's "orgs" extra as JSON and swaps
 * the current auth token for one scoped to the organization the user picks. afterViews parses the
 * extra and hands the list to buildList, which binds the adapter and then either selects a
 * remembered survey organization at once or waits for a tap. onOrgSelected records the id, checks
 * connectivity and starts getNewToken on a background thread. The result comes back on the UI
 * thread as newTokenSuccess, which stores the token and posts a login event, or as orgsError,
 * which shows a dialog and then exits.
 */
package com.i360.calls.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.i360.calls.R;
import com.i360.calls.adapters.OrganizationAdapter;
import com.i360.calls.application.ExitLogic;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.Utils;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.events.EventLoginReceived;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.response.ChildNewTokenResponse;
import com.i360.calls.response.ChildOrg;
import com.i360.calls.response.GetChildOrgResponse;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

@EActivity(R.layout.activity_childorgs_container)
public class ChildOrganizationActivity extends AppCompatActivity {

	/**
	 * Registered in onAfterInject during injection; unregistered in onPause.
	 */
	@Bean
	PDEventBus bus;

	@App
	PDApplication app;

	@Pref
	PDPreferences_ preferences;

	@ViewById(R.id.toolbar)
	Toolbar mToolbar;

	@ViewById
	ListView lvOrgs;

	@Bean
	OrganizationAdapter adapter;

	@RestService
	PDRestClient restClient;

	GetChildOrgResponse childOrgResponse;

	/**
	 * Captured in afterViews and sent as the Auth-Token header by getNewToken.
	 */
	String authToken;

	private AudioManager audioManager;

	/**
	 * Refreshed on every onResume from the application's main context, and may be null; ExitLogic
	 * receives it on exit.
	 */
	MainActivity ma;
	private Context context;
	private AlertDialog dialog;

	/**
	 * Row positions in the list match indexes here, so a tap at position p selects orgs.get(p).
	 */
	ArrayList<ChildOrg> orgs = new ArrayList<ChildOrg>();
	ArrayList<String> names = new ArrayList<String>();

	private String TAG = getClass().getSimpleName();

	@AfterInject
	void onAfterInject() {
		bus.register(this);
	}

	@AfterViews
	void afterViews() {
		this.context = this;
		authToken = app.getAuthToken();
		// Stopped again by buildList or orgsError, whichever path this method takes.
		app.startProgress(this.context);
		Intent i = getIntent();
		try {
			// A missing extra makes Gson return null, so the getPayload call below throws and
			// lands in the catch. A null payload or null client list does the same.
			String sOrgs = i.getStringExtra("orgs");
			childOrgResponse = new Gson().fromJson(sOrgs, GetChildOrgResponse.class);

			names = new ArrayList<>();
			orgs = new ArrayList<>();
			for (ChildOrg org : childOrgResponse.getPayload().getClientOrgs()) {
				orgs.add(org);
				names.add(org.getClientOrgName());
			}

			buildList(names, orgs);
		} catch (NullPointerException npe) {
			orgsError("Unable to obtain organizations");
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void orgsError(String message) {
		app.stopProgress();
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.MyAlertDialogStyle);

		builder.setTitle(getResources().getString(R.string.alert_error_title));
		builder.setMessage(message);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Dismissing the error goes straight to ExitLogic, so a failure here leaves the
				// screen rather than offering another choice.
				ExitLogic.CloseAndExit(ma, context);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void buildList(ArrayList<String> names, ArrayList<ChildOrg> orgs) {
		adapter.setOrgs(orgs);

		lvOrgs.setAdapter(adapter);

		// A non-empty remembered survey organization id skips the tap. For example, a stored "42"
		// calls onOrgSelected("42") as soon as the list is bound.
		if (app.getOrganizationIDForSurvey() != null && !app.getOrganizationIDForSurvey().equals("")) {
			app.startProgress(this.context);
			onOrgSelected(app.getOrganizationIDForSurvey());
		}

		// Kept in a local because inside the listener, this refers to the anonymous listener.
		final ChildOrganizationActivity activity = this;

		lvOrgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				app.startProgress(context);
				// The orientation stays locked while the token request runs, and newTokenSuccess
				// or responseFail unlocks it.
				Utils.lockOrientation(activity);

				// String.valueOf never returns null. A null object id would become the text
				// "null", which onOrgSelected skips.
				String orgId = String.valueOf(orgs.get(position).getOrgId());
				
				if (orgId != null && orgId.length() > 0) {
					
					// Remembering the id lets a later buildList select it again automatically.
					app.setOrganizationIDForSurvey(String.valueOf(orgs.get(position).getOrgId()));

					onOrgSelected("" + orgs.get(position).getOrgId());

				}
			}
		});
		adapter.notifyDataSetChanged();
		app.stopProgress();
	}

	@Background
	public void getNewToken(String orgId) {
		String errMsg = "";
		// Cleared first, so a request that throws is not taken for an earlier selection's success.
		newTokenResponse = null;
		try {
			// The header and root URL are set on every call because the same client instance is
			// shared.
			restClient.setHeader("Auth-Token", authToken);
			restClient.setRootUrl(app.getRootURL());
			newTokenResponse = restClient.getChildOrgNewToken(orgId);
		} catch (Exception e) {
			errMsg = e.getMessage();
		}
		if (newTokenResponse != null) {
			// Response level 0 counts as success. Any other level, or a null response, goes to
			// orgsError with the message of any caught exception, which defaults to the empty
			// string.
			if (newTokenResponse.getResponseLevel() == 0) {
				newTokenSuccess(newTokenResponse.getPayload());

			} else {

				orgsError(errMsg);
			}
		} else {
			orgsError(errMsg);
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void newTokenSuccess(String newToken) {
		app.setAuthToken(newToken);
		// The new token replaces the in-memory token and is also persisted as the accessToken
		// preference.
		preferences.accessToken().put(newToken);
		app.stopProgress();
		bus.post(new EventLoginReceived(null, true));
		Utils.unlockOrientation(ChildOrganizationActivity.this);
	}

	/**
	 * Written and read on the background thread inside getNewToken.
	 */
	ChildNewTokenResponse newTokenResponse;

	@Override
	public void onResume() {
		super.onResume();

		ma = (MainActivity) app.getMainContext();
		// Needed by onKeyDown. context is already set here because afterViews runs at the end of
		// onCreate.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (ma != null) {
			// Any call connections held by the main activity are disconnected whenever this screen
			// resumes.
			ma.phone.disconnectAll();
		}

		app.handleMainActivityRegister();

		Utils.setToolbar(this.context, mToolbar, true, true, false, -1, "Select an Organization", -1);

		mToolbar.findViewById(R.id.ivLeftIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		bus.unregister(this);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void onOrgSelected(String orgID) {

		// A null id or the text "null" skips the switch, and both paths still reach stopProgress.
		if (orgID != null) {

			if (!orgID.equals("null")) {
				// Integer.parseInt throws NumberFormatException for a non-numeric id.
				app.setOrganizationID(Integer.parseInt(orgID));

				/* Switch to the survey organization. */
				restClient.setRootUrl(app.getRootURL());

				if (!app.hasConnectivity()) {
					app.showNoConnectivityDialog(ChildOrganizationActivity.this);
					app.stopProgress();
				} else {
					// Returns immediately, and the outcome arrives later through newTokenSuccess
					// or orgsError.
					getNewToken(orgID);
				}
			}
		}
		app.stopProgress();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void responseFail(String message) {
		app.stopProgress();
		Utils.unlockOrientation(ChildOrganizationActivity.this);
		app.showAlertMessage(this.context, getResources().getString(R.string.alert_error_title), message);
	}

	@Override
	public void onBackPressed() {
		// Back never pops the activity normally; it always hands off to ExitLogic.
		ExitLogic.CloseAndExit(ma, context);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Volume keys are consumed by returning true and move the voice-call stream one step, for
		// example 5 to 4. Flag 0 shows no volume UI.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			int cv = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			Log.d(TAG, "Current volume -> " + cv);
			cv = cv - 1;
			Log.d(TAG, "New volume -> " + cv);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, cv, 0);
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

			int cv = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			Log.d(TAG, "Current volume -> " + cv);
			cv = cv + 1;
			Log.d(TAG, "New volume -> " + cv);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, cv, 0);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
