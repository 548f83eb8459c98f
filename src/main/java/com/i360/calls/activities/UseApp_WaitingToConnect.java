/*
 * Runs the screen shown while a call is waiting to connect: a looping animation, the active
 * survey's prologue text, mute, speaker and break toggles, and one checkbox per playlist.
 * onAfterViews restores the toggles from the app object, applies them to the phone and starts a
 * background playlist fetch. addPlaylistsToSession then brings the server session in line with the
 * saved playlist memory, and populatePlaylists builds the matching boxes on the UI thread. onPause
 * writes the box states back as that memory. Each toggle click writes its new value back to the
 * app object at once, and volume keys drive the voice-call stream directly.
 */
package com.i360.calls.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.i360.calls.R;
import com.i360.calls.application.ExitLogic;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.PDSingleton;
import com.i360.calls.application.Utils;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.FirebaseLogging;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.events.EventHangup;
import com.i360.calls.events.EventUseApp;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.MyPhone;
import com.i360.calls.models.Playlist;
import com.i360.calls.response.GenericResponse;
import com.i360.calls.response.GetAllPlaylistResponse;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

@EActivity(R.layout.activity_useapp_waitingtoconnect_container)
public class UseApp_WaitingToConnect extends AppCompatActivity {

    @ViewById
    ScrollView svTopContainer_useAppWaiting;
    @ViewById
    TextView tvStatus;
    @ViewById
    TextView tvScriptIntro;
    @ViewById
    ImageView ivAnimation;
    @App
    PDApplication app;
    /**
     * Built in onAfterViews and null until then or if a frame fails to load, so startAnimation and
     * stopAnimation both check for null before use.
     */
    AnimationDrawable animation;
    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @ViewById(R.id.drawerView)
    PlaceHolderView mDrawerView;
    @ViewById
    ImageButton newMute;
    @ViewById
    ImageButton newSpeaker;
    @ViewById
    ImageButton newBreak;
    @ViewById
    ImageButton newAddVolunteer;

    @ViewById
    LinearLayout llPlaylistsWait;

    MyPhone phone;
    /**
     * Text size for the playlist checkboxes: 22 when the layout tag is "xlarge-landscape",
     * otherwise 14.
     */
    int progButtonSize = 0;
    String layoutType = "";


    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    Context context;
    /**
     * Set on a background thread by getPlaylists; onPause reads it to decide whether the boxes can
     * be saved as playlist memory.
     */
    GetAllPlaylistResponse masterPlaylists;

    @ViewById(R.id.tvPrivacyPolicy_Menu)
    TextView textViewPrivacyPolicy;
    @Pref
    PDPreferences_ preferences;
    @Bean
    PDEventBus bus;
    private AudioManager audioManager;
    private String TAG = getClass().getSimpleName();
    private PackageManager pm;
    @Bean
    PDRestErrorHandler restClientErrorHandler;
    @RestService
    PDRestClient restClient;
    GenericResponse genericResponse;
    /**
     * Local copies of the app's mute, speaker and wait flags, loaded in onAfterViews and written
     * back after every click so the values outlive this screen.
     */
    boolean muteToggle, speakerToggle, breakToggle;
    MainActivity ma;
    ChildOrganizationActivity childOrganizationActivity;

    /**
     * Runs once, after injection and before the views are bound. The error handler is attached
     * here, before any of the background REST calls below.
     */
    @AfterInject
    void onAfterInject() {
        context = this;
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
        app.disableCallerButtons = false;
    }

    /**
     * Runs after the views are bound, so the view fields and the context from onAfterInject are
     * ready to use here.
     */
    @AfterViews
    void onAfterViews() {
        pm = context.getPackageManager();
        ma = (MainActivity) app.getMainContext();

        // The tag comes from whichever layout variant the system picked, which lets resource
        // qualifiers choose the text size; a layout with no tag counts as "normalsize" and gets
        // 14.
        if (svTopContainer_useAppWaiting.getTag() != null) {
            layoutType = svTopContainer_useAppWaiting.getTag().toString();
        } else {
            layoutType = "normalsize";
        }
        if (layoutType.equalsIgnoreCase("xlarge-landscape")) {
            progButtonSize = 22;
        } else {
            progButtonSize = 14;
        }

        // Twelve frames at 50 ms each make a 600 ms cycle, and setOneShot(false) loops it. If a
        // frame fails to load, the catch leaves animation null or unattached, and the screen just
        // shows no animation.
        try {
            BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.s01nocircle);
            BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.s02nocircle);
            BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.s03nocircle);
            BitmapDrawable frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.s04nocircle);
            BitmapDrawable frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.s05nocircle);
            BitmapDrawable frame6 = (BitmapDrawable) getResources().getDrawable(R.drawable.s06nocircle);
            BitmapDrawable frame7 = (BitmapDrawable) getResources().getDrawable(R.drawable.s07nocircle);
            BitmapDrawable frame8 = (BitmapDrawable) getResources().getDrawable(R.drawable.s08nocircle);
            BitmapDrawable frame9 = (BitmapDrawable) getResources().getDrawable(R.drawable.s09nocircle);
            BitmapDrawable frame10 = (BitmapDrawable) getResources().getDrawable(R.drawable.s10nocircle);
            BitmapDrawable frame11 = (BitmapDrawable) getResources().getDrawable(R.drawable.s11nocircle);
            BitmapDrawable frame12 = (BitmapDrawable) getResources().getDrawable(R.drawable.s12nocircle);

            animation = new AnimationDrawable();
            animation.addFrame(frame1, 50);
            animation.addFrame(frame2, 50);
            animation.addFrame(frame3, 50);
            animation.addFrame(frame4, 50);
            animation.addFrame(frame5, 50);
            animation.addFrame(frame6, 50);
            animation.addFrame(frame7, 50);
            animation.addFrame(frame8, 50);
            animation.addFrame(frame9, 50);
            animation.addFrame(frame10, 50);
            animation.addFrame(frame11, 50);
            animation.addFrame(frame12, 50);
            animation.setOneShot(false);
            ivAnimation.setImageDrawable(animation);

            // A delay of 0 still moves the start to a later pass of the main loop, after this
            // layout has been set up. onResume also calls startAnimation, and both calls check
            // animation for null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                }
            }, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        tvScriptIntro.setText(app.getActiveSurvey().getPrologueText());

        speakerToggle = app.getSpeakerToggle();
        muteToggle = app.getMuteToggle();
        breakToggle = app.getWaitToggle();

        if (muteToggle) {
            newMute.setImageResource(R.drawable.ios_mute_on);
        } else {
            newMute.setImageResource(R.drawable.ios_mute_off);
        }
        if (speakerToggle) {
            newSpeaker.setImageResource(R.drawable.ios_speaker_on);
        } else {
            newSpeaker.setImageResource(R.drawable.ios_speaker_off);
        }
        if (breakToggle) {
            newBreak.setImageResource(R.drawable.ios_break_on);
        } else {
            newBreak.setImageResource(R.drawable.ios_break_off);
        }

        // The phone is set from the saved flags, so the device state matches the icons just
        // chosen.
        phone = PDSingleton.getInstance().getPhone(context);
        phone.setSpeakerEnabled(speakerToggle);
        phone.setCallMuted(muteToggle);
        // Returns at once; the fetch and all later playlist work run off the UI thread.
        getPlaylists();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume; onKeyDown relies on this field for the volume keys.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        startAnimation();
        app.handleMainActivityRegister();
        // Puts the active survey's name in the toolbar title.
        Utils.setToolbar(context, mToolbar, false, true, false, -1, app.getActiveSurvey().getName(), -1);
    }


    /**
     * Stops the animation so it does not run while the screen is hidden; onResume restarts it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopAnimation();
        bus.unregister(this);

        // Save playlist memory, once populatePlaylists has built the boxes
        if (masterPlaylists != null && llPlaylistsWait.getChildCount() == masterPlaylists.getPayload().length)
        {
            // Worked example: three boxes left as checked, unchecked, checked give memory [true,
            // false, true]. On the next visit addPlaylistsToSession adds the first playlist,
            // removes the second and adds the third. Any child that is not a CheckBox leaves its
            // slot false.
            boolean[] booleans = new boolean[masterPlaylists.getPayload().length];
            for (int count = 0; count < llPlaylistsWait.getChildCount(); count++) {
                View view = llPlaylistsWait.getChildAt(count);

                if (view instanceof CheckBox) {
                    booleans[count] = ((CheckBox) view).isChecked();
                }
            }
            app.setPlaylistMemory(booleans);
        }
    }


    /**
     * Posts the hangup event first, then hangs up the device call and closes out through
     * ExitLogic, and finishes this activity last.
     */
    @Click(R.id.btnCancelWaitingCall)
    void clickCancelCall() {
        FirebaseLogging.LogClickEvent("Exit");
        bus.post(new EventHangup());
        ExitLogic.hangupDevicePhoneCall(context, pm);
        ExitLogic.CloseAndSurvey(ma, context);
        finish();
    }

    @Click(R.id.btn_standBy)
    void clickStandby() {
        FirebaseLogging.LogClickEvent("Stand_By");
        deQueue();
    }

    /**
     * Sets the root URL and Auth-Token header on the shared client before each call, as the other
     * REST methods here also do. A null response counts as failure and leads to an alert.
     */
    @Background
    void deQueue() {
        String auth_token_string = app.getAuthToken();
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", auth_token_string);
        genericResponse = restClient.doDequeue();
        if (genericResponse != null) {
            Log.d(TAG, "dequeue " + new Gson().toJson(genericResponse));
            dequeueSuccess();
        } else {
            Log.d(TAG, "dequeue null");
            dequeueFailure();
        }
    }

    /**
     * With REUSE, this runs directly when already on the UI thread; otherwise it is posted there.
     * It posts an EventUseApp with getToken set to false.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void dequeueSuccess() {
        EventUseApp eventUseApp = new EventUseApp();
        eventUseApp.setGetToken(false);
        bus.post(eventUseApp);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void dequeueFailure() {
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), "Response was null.");
    }

    /**
     * On success the response is kept in masterPlaylists before the session sync starts, so
     * onPause can later compare the box count against it. A null response shows a toast and builds
     * no boxes.
     */
    @Background
    void getPlaylists() {
        restClient.setRootUrl(app.getRedirectURL());
        GetAllPlaylistResponse response = restClient.getAllPlaylists();
        if (response != null) {
            Log.d(TAG, "Getplaylist Response>> " + new Gson().toJson(response));
            masterPlaylists = response;
            addPlaylistsToSession(response);
        } else {
            playlistError("Unable to obtain playlists.");
        }
    }

    @Background
    void addPlaylistsToSession(GetAllPlaylistResponse response) {
        // A null or empty memory means no choice has been saved yet, so every playlist is added to
        // the session. Otherwise memory slot i is applied to payload entry i: checked entries are
        // added and unchecked ones removed, so the session matches the boxes restored below.
        // Entries past the end of the memory have no saved choice and are added too.
        if (app.getPlaylistMemory() == null || app.getPlaylistMemory().length <= 0) {
            for (Playlist p : response.getPayload()) {
                addPlaylist(p.getPlaylistId());
            }
        } else {
            for (int count = 0; count < response.getPayload().length; count++) {
                if (count >= app.getPlaylistMemory().length || app.getPlaylistMemory()[count]) {
                    addPlaylist(response.getPayload()[count].getPlaylistId());
                } else {
                    removePlaylist(response.getPayload()[count].getPlaylistId());
                }
            }
        }
        // addPlaylist and removePlaylist are background methods themselves, so each call above is
        // queued as its own task rather than run inline. The boxes may therefore be built before
        // those calls finish.
        populatePlaylists(response);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void playlistError(String message) {
        app.stopProgress();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the list from nothing each time; removeAllViews keeps a repeated call from adding a
     * second set of boxes.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void populatePlaylists(final GetAllPlaylistResponse response) {
        llPlaylistsWait.setVisibility(View.VISIBLE);
        llPlaylistsWait.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = app.convertDpToPixel(context, 10.0F);
        // Kept in an array so each click listener can reach its own box through finalCount.
        final CheckBox[] checkBoxes = new CheckBox[response.getPayload().length];

        for (int count = 0; count < response.getPayload().length; count++) {
            final Playlist p = response.getPayload()[count];
            checkBoxes[count] = new CheckBox(context);
            checkBoxes[count].setText(p.getPlaylistName());
            checkBoxes[count].setLayoutParams(params);
            // The tag holds the playlist id.
            checkBoxes[count].setTag(p.getPlaylistId());
            checkBoxes[count].setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.navy_blue)));
            checkBoxes[count].setTextSize(progButtonSize);
            // This matches addPlaylistsToSession: a box with no saved memory slot starts checked,
            // because its playlist was just added to the session.
            if (app.getPlaylistMemory() != null && app.getPlaylistMemory().length > count) {
                checkBoxes[count].setChecked(app.getPlaylistMemory()[count]);
            } else {
                checkBoxes[count].setChecked(true);
            }

            final int finalCount = count;
            // By the time onClick runs, the framework has already flipped the box, so isChecked
            // gives the new wanted state. The progress indicator started here is stopped by
            // addPlaylist or removePlaylist, on success or through playlistError.
            checkBoxes[count].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (app.hasConnectivity()) {
                        app.startProgress(context);
                        if (checkBoxes[finalCount].isChecked()) {
                            addPlaylist(p.getPlaylistId());
                        } else {
                            removePlaylist(p.getPlaylistId());
                        }
                    } else {
                        // With no connectivity, the click is undone by flipping the box back, so
                        // it still matches the server session.
                        checkBoxes[finalCount].setChecked(!checkBoxes[finalCount].isChecked());
                        app.stopProgress();
                        app.showNoConnectivityDialog(context);
                    }
                }
            });
            llPlaylistsWait.addView(checkBoxes[count]);
        }
        // Ends any progress indicator left running by earlier playlist work once the boxes are in
        // place.
        app.stopProgress();
    }

    /**
     * Success only stops the progress indicator; a null response also stops it, through
     * playlistError, and shows a toast.
     */
    @Background
    void removePlaylist(String playlistId) {
        String auth_token_string = app.getAuthToken();
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", auth_token_string);
        if (restClient.removePlaylistFromSession(playlistId) != null) {
            app.stopProgress();
        } else {
            playlistError("Unable to remove playlist from session.");
        }
    }

    /**
     * Works like removePlaylist, but calls addPlaylistToSession.
     */
    @Background
    void addPlaylist(String playlistId) {
        String auth_token_string = app.getAuthToken();
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", auth_token_string);
        if (restClient.addPlaylistToSession(playlistId) != null) {
            app.stopProgress();
        } else {
            playlistError("Unable to add playlist to session.");
        }
    }

    /**
     * Called both from the zero-delay post in onAfterViews and from onResume, so it can run before
     * animation has been built.
     */
    public void startAnimation() {
        if (animation != null) {
            animation.start();
        }
    }

    public void stopAnimation() {
        if (animation != null) {
            animation.stop();
        }
    }

    /**
     * Flips the flag, applies it to the phone and the icon, then stores it in the app object so
     * the next screen starts in the same state.
     */
    @Click(R.id.btnMuteCallUseApp)
    void clickMute() {
        muteToggle = !muteToggle;
        phone.setCallMuted(muteToggle);
        if (muteToggle) {
            newMute.setImageResource(R.drawable.ios_mute_on);
        } else {
            newMute.setImageResource(R.drawable.ios_mute_off);
        }
        app.setMuteToggle(muteToggle);

    }

    /**
     * Same pattern as clickMute, but for the speakerphone.
     */
    @Click(R.id.btnPauseCallUseApp)
    void clickSpeaker() {
        speakerToggle = !speakerToggle;
        phone.setSpeakerEnabled(speakerToggle);
        if (speakerToggle) {
            newSpeaker.setImageResource(R.drawable.ios_speaker_on);
        } else {
            newSpeaker.setImageResource(R.drawable.ios_speaker_off);
        }
        app.setSpeakerToggle(speakerToggle);
    }

    /**
     * Changes only the icon and the app's wait flag; nothing is sent to the phone or the server
     * here.
     */
    @Click(R.id.btnVolunteerUseApp)
    void clickBreak() {
        breakToggle = !breakToggle;
        if (breakToggle) {
            newBreak.setImageResource(R.drawable.ios_break_on);
        } else {
            newBreak.setImageResource(R.drawable.ios_break_off);
        }
        app.setWaitToggle(breakToggle);
    }

    /**
     * Shows a toast only; no request is made.
     */
    @Click(R.id.btnAddVolunteerUseApp)
    void clickAddVolunteer() {
        Toast.makeText(context, getResources().getString(R.string.add_as_volunteer_alert), Toast.LENGTH_SHORT).show();
    }

    /**
     * super is not called, so the back key only logs and the activity stays open; leaving goes
     * through clickCancelCall.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    /**
     * The volume keys move the voice-call stream one step and return true, so the default handling
     * of those keys does not run. For example, with the current volume at 5, volume down sets 4.
     * Flags of 0 mean no volume panel is shown. All other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + currentVolume);
            currentVolume--;
            Log.d(TAG, "New volume -> " + currentVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + currentVolume);
            currentVolume++;
            Log.d(TAG, "New volume -> " + currentVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
