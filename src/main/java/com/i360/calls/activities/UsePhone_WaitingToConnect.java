/*
 * Runs the waiting screen of phone mode: a looping spinner, the survey's prologue text, break and
 * volunteer buttons, and one checkbox per playlist that adds or removes that playlist from the
 * session. After injection, afterViews fetches playlists on a background thread.
 * addPlaylistsToSession then syncs the session to the saved checkbox states, and populatePlaylists
 * builds the boxes on the UI thread. onPause writes the box states back to the application object,
 * which the next load reads. The standby button flags a take-call press and dequeues, posting
 * EventUsePhone on success.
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
import android.view.ViewGroup;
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
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.events.EventUsePhone;
import com.i360.calls.events.PDEventBus;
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

@EActivity(R.layout.activity_usephone_waitingtoconnect_container)
public class UsePhone_WaitingToConnect extends AppCompatActivity {
   @App
   PDApplication app;
   @Bean
   PDEventBus bus;
   @Bean
   PDRestErrorHandler restClientErrorHandler;
   @RestService
   PDRestClient restClient;
   @Pref
   PDPreferences_ preferences;

   @ViewById(R.id.toolbar)
   Toolbar mToolbar;
   @ViewById(R.id.drawer_layout)
   DrawerLayout mDrawer;
   @ViewById(R.id.drawerView)
   PlaceHolderView mDrawerView;

   @ViewById
   TextView tvStatus,tvScriptIntro;
   @ViewById
   ScrollView svTopContainer_usePhoneWaiting;
   @ViewById
   LinearLayout llPlaylistsWait;
   @ViewById
   ImageButton newSpeaker, newMute, newBreak, newAddVolunteer;
   @ViewById(R.id.tvPrivacyPolicy_Menu)
   TextView textViewPrivacyPolicy;
   @ViewById
   ImageView ivAnimation;

   /**
    * Twelve-frame loop built in afterViews; it stays null if any frame fails to load.
    */
   AnimationDrawable animation;
   GetAllPlaylistResponse masterPlaylists;
   /**
    * Result of the last dequeue request, checked only inside deQueue.
    */
   GenericResponse genericResponse;

   Context context;
   /**
    * Main activity held by the application, refreshed on each onResume and passed to ExitLogic on
    * exit.
    */
   MainActivity ma;

   /**
    * Local copy of the application's wait toggle; clickBreak updates both together.
    */
   private boolean breakToggle;
   private String TAG = getClass().getSimpleName();
   PackageManager pm;

   /**
    * Set in afterViews from the scroll view's tag; progButtonSize becomes the text size of the
    * playlist checkboxes.
    */
   String layoutType = "";
   int progButtonSize = 0;

   /**
    * Obtained in onResume and used by onKeyDown to change the voice call volume.
    */
   private AudioManager audioManager;

   /**
    * Runs once the injected beans exist, before views are bound: it registers for bus events,
    * routes rest client errors to the shared handler, and clears the take-call flag and the caller
    * button lock.
    */
   @AfterInject
   void onAfterInject() {
      Log.d(TAG, "after inject");
      context = this;
      bus.register(this);
      restClient.setRestErrorHandler(restClientErrorHandler);
      PDSingleton.getInstance().setUsePhoneStartPressTakeCall(false);
      app.disableCallerButtons = false;
   }

   @AfterViews
   void afterViews() {
      pm = context.getPackageManager();

      // The scroll view of the inflated layout may carry a tag naming its size, and a missing tag
      // counts as normal size. Only an xlarge-landscape tag gets text size 22; any other value
      // gets 14.
      if (svTopContainer_usePhoneWaiting.getTag() != null)
         layoutType = svTopContainer_usePhoneWaiting.getTag().toString();
      else
         layoutType = "normalsize";

      if (layoutType.equalsIgnoreCase("xlarge-landscape"))
         progButtonSize = 22;
      else
         progButtonSize = 14;


      try {
         BitmapDrawable f1 = (BitmapDrawable) getResources().getDrawable(R.drawable.s01nocircle);
         BitmapDrawable f2 = (BitmapDrawable) getResources().getDrawable(R.drawable.s02nocircle);
         BitmapDrawable f3 = (BitmapDrawable) getResources().getDrawable(R.drawable.s03nocircle);
         BitmapDrawable f4 = (BitmapDrawable) getResources().getDrawable(R.drawable.s04nocircle);
         BitmapDrawable f5 = (BitmapDrawable) getResources().getDrawable(R.drawable.s05nocircle);
         BitmapDrawable f6 = (BitmapDrawable) getResources().getDrawable(R.drawable.s06nocircle);
         BitmapDrawable f7 = (BitmapDrawable) getResources().getDrawable(R.drawable.s07nocircle);
         BitmapDrawable f8 = (BitmapDrawable) getResources().getDrawable(R.drawable.s08nocircle);
         BitmapDrawable f9 = (BitmapDrawable) getResources().getDrawable(R.drawable.s09nocircle);
         BitmapDrawable f10 = (BitmapDrawable) getResources().getDrawable(R.drawable.s10nocircle);
         BitmapDrawable f11 = (BitmapDrawable) getResources().getDrawable(R.drawable.s11nocircle);
         BitmapDrawable f12 = (BitmapDrawable) getResources().getDrawable(R.drawable.s12nocircle);

         // Each frame shows for 50 ms, so one pass of the twelve frames takes 600 ms, and
         // setOneShot(false) repeats it.
         animation = new AnimationDrawable();
         animation.addFrame(f1, 50);
         animation.addFrame(f2, 50);
         animation.addFrame(f3, 50);
         animation.addFrame(f4, 50);
         animation.addFrame(f5, 50);
         animation.addFrame(f6, 50);
         animation.addFrame(f7, 50);
         animation.addFrame(f8, 50);
         animation.addFrame(f9, 50);
         animation.addFrame(f10, 50);
         animation.addFrame(f11, 50);
         animation.addFrame(f12, 50);
         animation.setOneShot(false);

         ivAnimation.setImageDrawable(animation);

         // Posting with zero delay starts the animation after afterViews and the rest of the
         // current UI-thread work have finished, not inside it.
         new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
               startAnimation();
            }
         }, 0);
      } catch (Exception e) {
         // The casts all run before animation is assigned, so a failure while loading a frame
         // leaves animation null, which startAnimation and stopAnimation check for.
         e.printStackTrace();
      }

      tvScriptIntro.setText(app.getActiveSurvey().getPrologueText());

      PDSingleton.getInstance().setUsePhoneStartPressTakeCall(false);

      // Returns at once; the fetch, the session sync and the checkbox build run on other threads.
      getPlaylists();
   }

   /**
    * Runs on every return to the screen, so the main activity reference, audio manager, button
    * layout and toolbar are set again each time.
    */
   @Override
   public void onResume() {
      super.onResume();

      ma = (MainActivity) app.getMainContext();

      audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

      PDSingleton.getInstance().setUsePhoneStartPressTakeCall(false);
      app.handleMainActivityRegister();

      // Speaker and mute are hidden, and the break and add-volunteer buttons and their labels each
      // get weight 50, so the two share the row evenly.
      newSpeaker.setVisibility(View.GONE);
      newMute.setVisibility(View.GONE);

      Utils.setLayoutWeight(newBreak, 50);
      Utils.setLayoutWeight(newAddVolunteer, 50);

      findViewById(R.id.tvSpeaker).setVisibility(View.GONE);
      findViewById(R.id.tvMute).setVisibility(View.GONE);

      TextView tvAddVolunteer = findViewById(R.id.tvAddVolunteer);

      Utils.setLayoutWeight(findViewById(R.id.tvBreak), 50);
      Utils.setLayoutWeight(tvAddVolunteer, 50);

      // The break state is kept in the application, so the icon shows the saved value after the
      // activity is recreated.
      breakToggle = app.getWaitToggle();
      if (breakToggle)
         newBreak.setImageResource(R.drawable.ios_break_on);
      else
         newBreak.setImageResource(R.drawable.ios_break_off);

      // Restarts the loop that onPause stops.
      startAnimation();

      Utils.setToolbar(context, mToolbar, false, true, false, -1, app.getActiveSurvey().getName(),-1);
   }


   @Override
   protected void onPause() {
      super.onPause();
      stopAnimation();
      bus.unregister(this);
      //save playlist state, once the checkboxes show it
      if (masterPlaylists != null && llPlaylistsWait.getChildCount() > 0) {
         // The array is sized by the payload but filled by child position, which lines up because
         // populatePlaylists adds one box per playlist in payload order. Example: three playlists
         // with the middle one cleared saves {true, false, true}.
         boolean[] playliststates = new boolean[masterPlaylists.getPayload().length];

         View child;
         CheckBox playlist;
         for (int i = 0; i < llPlaylistsWait.getChildCount(); i++) {
            child = llPlaylistsWait.getChildAt(i);
            if (child instanceof CheckBox) {
               playlist = (CheckBox) child;
               playliststates[i] = playlist.isChecked();
            }
         }
         //save to app
         app.setPlaylistMemory(playliststates);
      }
   }

   public void startAnimation() {
      if (animation != null)
         animation.start();
   }

   public void stopAnimation() {
      if (animation != null)
         animation.stop();
   }

   @Click(R.id.newBreak)
   void clickBreak() {
      // The flag, the icon and the application's copy change together, so onResume shows the same
      // state later.
      breakToggle = !breakToggle;
      if (breakToggle)
         newBreak.setImageResource(R.drawable.ios_break_on);
      else
         newBreak.setImageResource(R.drawable.ios_break_off);
      app.setWaitToggle(breakToggle);
   }

   @Click(R.id.newAddVolunteer)
   void clickAddVolunteer() {
      // Only shows a short notice; no request is sent.
      Toast.makeText(context, getResources().getString(R.string.add_as_volunteer_alert), Toast.LENGTH_SHORT).show();
   }

   @Click(R.id.btnExit)
   void clickExit() {
      // Ends any device phone call first, then closes the survey through the main activity.
      ExitLogic.hangupDevicePhoneCall(context, pm);
      ExitLogic.CloseAndSurvey(ma, context);
   }

   @Click(R.id.btnStandby)
   void clickStandby() {
      // The take-call flag is set before the dequeue request is started in the background.
      PDSingleton.getInstance().setUsePhoneStartPressTakeCall(true);
      deQueue();
   }

   /**
    * Skipping the super call keeps the activity from finishing on back.
    */
   @Override
   public void onBackPressed() {
      // back navigation is disabled on this screen
      Log.d(TAG, "onBackPressed");
   }

   /**
    * Runs on a background thread; a null response shows an error toast through the UI thread.
    */
   @Background
   void getPlaylists() {
      restClient.setRootUrl(app.getRedirectURL());
      GetAllPlaylistResponse response = restClient.getAllPlaylists();
      // Written on a background thread and read in onPause to size the saved state. While it is
      // null, or its checkboxes are not added yet, onPause saves nothing.
      masterPlaylists = response;//now we have a master playlist for button group state change

      if (masterPlaylists != null) {
         Log.d(TAG, "Getplaylist Response>> " + new Gson().toJson(response));
         addPlaylistsToSession(response);
      } else
         playlistError("Unable to obtain playlists.");
   }

   @Background
   void addPlaylistsToSession(GetAllPlaylistResponse response) {
      // With saved states, each playlist is added to or removed from the session to match its last
      // checkbox state. The memory is read by position, so it must line up with the order of the
      // payload returned here; a playlist past the saved states is added. Without saved states
      // every playlist is added, which matches the all-checked default in populatePlaylists.
      if (app.getPlaylistMemory() != null && app.getPlaylistMemory().length > 0) {
         // Example: memory {true, false} with three playlists adds the first, removes the second
         // and adds the third.
         for (int i = 0; i < response.getPayload().length; i++) {
            if (i >= app.getPlaylistMemory().length || app.getPlaylistMemory()[i])
               addPlaylist(response.getPayload()[i].getPlaylistId());
            else
               removePlaylist(response.getPayload()[i].getPlaylistId());
         }
      } else {
         for (Playlist p : response.getPayload()) {
            addPlaylist(p.getPlaylistId());
         }
      }
      // Each add or remove call runs as its own background task, so the boxes are built while
      // those requests may still be running.
      populatePlaylists(response);
   }

   /**
    * REUSE runs it directly when already on the UI thread and posts it there otherwise; it hides
    * any progress indicator before the toast.
    */
   @UiThread(propagation = UiThread.Propagation.REUSE)
   void playlistError(String message) {
      app.stopProgress();
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
   }

   /**
    * Clears the container first, so a second call replaces the boxes rather than adding a second
    * set. Each box is tagged with its playlist id.
    */
   @UiThread(propagation = UiThread.Propagation.REUSE)
   void populatePlaylists(GetAllPlaylistResponse getAllPlaylistResponse) {
      llPlaylistsWait.setVisibility(View.VISIBLE);

      llPlaylistsWait.removeAllViews();
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // One shared params object gives every box a 10 dp top margin.
      params.topMargin = app.convertDpToPixel(context, 10);
      final CheckBox[] checkBoxes = new CheckBox[getAllPlaylistResponse.getPayload().length];
      for (int i = 0; i < getAllPlaylistResponse.getPayload().length; i++) {
         final Playlist p = getAllPlaylistResponse.getPayload()[i];
         final int finalI = i;
         checkBoxes[i] = new CheckBox(context);
         checkBoxes[i].setText(p.getPlaylistName());
         checkBoxes[i].setLayoutParams(params);
         checkBoxes[i].setTag(p.getPlaylistId());
         checkBoxes[i].setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.navy_blue)));
         checkBoxes[i].setTextSize(progButtonSize);

         // Saved states are applied by position, as in addPlaylistsToSession. A box without a
         // saved state starts checked, matching the add branches there.
         if (i < app.getPlaylistMemory().length)
            checkBoxes[i].setChecked(app.getPlaylistMemory()[i]);
         else
            checkBoxes[i].setChecked(true);

         // A CheckBox has already toggled when onClick runs, so isChecked is the new state:
         // checked sends an add, cleared sends a remove.
         checkBoxes[i].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (app.hasConnectivity()) {
                  // This progress indicator is hidden again by addPlaylist or removePlaylist once
                  // the request returns.
                  app.startProgress(context);
                  if (checkBoxes[finalI].isChecked()) {
                     addPlaylist(p.getPlaylistId());
                  } else {
                     removePlaylist(p.getPlaylistId());
                  }
               } else {
                  // revert the toggle while offline
                  checkBoxes[finalI].setChecked(!checkBoxes[finalI].isChecked());
                  app.stopProgress();
                  app.showNoConnectivityDialog(context);
               }
            }
         });
         llPlaylistsWait.addView(checkBoxes[i]);
      }
      // Hides the progress indicator once all boxes are in place.
      app.stopProgress();
   }

   /**
    * Sets the redirect root and the auth header on the shared rest client before the request. A
    * non-null result counts as success and only hides the progress; a null one also shows an error
    * toast.
    */
   @Background
   void removePlaylist(String id) {
      String authToken = app.getAuthToken();
      restClient.setRootUrl(app.getRedirectURL());
      restClient.setHeader("Auth-Token", authToken);

      if (restClient.removePlaylistFromSession(id) != null) {
         app.stopProgress();
      } else {
         playlistError("Unable to remove playlist from session.");
      }
   }

   /**
    * Same steps as removePlaylist, with the add request.
    */
   @Background
   void addPlaylist(String id) {
      String authToken = app.getAuthToken();
      restClient.setRootUrl(app.getRedirectURL());
      restClient.setHeader("Auth-Token", authToken);
      if (restClient.addPlaylistToSession(id) != null) {
         app.stopProgress();
      } else {
         playlistError("Unable to add playlist to session.");
      }
   }

   /**
    * Uses the same client setup as the playlist calls; the result decides whether the UI thread
    * posts EventUsePhone or shows an error alert.
    */
   @Background
   void deQueue() {
      String authToken = app.getAuthToken();
      restClient.setRootUrl(app.getRedirectURL());
      restClient.setHeader("Auth-Token", authToken);
      genericResponse = restClient.doDequeue();

      if (genericResponse != null) {
         Log.d(TAG, "dequeue " + new Gson().toJson(genericResponse));
         dequeueSuccess();
      } else {
         Log.d(TAG, "dequeue null");
         dequeueFailure();
      }
   }

   @UiThread(propagation = UiThread.Propagation.REUSE)
   void dequeueSuccess() {
      bus.post(new EventUsePhone());

   }

   @UiThread(propagation = UiThread.Propagation.REUSE)
   void dequeueFailure() {
      app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), "Response was null.");
   }


   /**
    * Volume keys move the voice call stream by one step with flags 0, so no volume panel is shown.
    * Returning true stops the default volume handling from also running. Example: at volume 5,
    * volume down sets 4.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      //volume keys adjust the voice call stream
      if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
         int volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
         Log.d(TAG, "Current volume -> " + volume);
         volume -= 1;
         Log.d(TAG, "New volume -> " + volume);
         audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);

         return true;
      } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
         int volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
         Log.d(TAG, "Current volume -> " + volume);
         volume += 1;
         Log.d(TAG, "New volume -> " + volume);
         audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);

         return true;
      } else
         return super.onKeyDown(keyCode, event);
   }
}
