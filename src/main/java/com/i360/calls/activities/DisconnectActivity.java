/*
 * Shown after a call ends, this screen plays a looping spinner, marks every answer of the active
 * survey as unanswered and, when the device is online and the launching intent has no true
 * "dialog" extra, uploads the answers kept in preferences as one response record on a background
 * thread. The upload result comes back on the UI thread, either clearing the recorded answers and
 * the stack or showing an error alert. With "dialog" true nothing is uploaded and the intent's
 * "statustext" is shown in an alert instead. The OK button stops the call on the main activity and
 * opens the survey list, while the back key does nothing.
 */
package com.i360.calls.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.i360.calls.R;
import com.i360.calls.activities.surveylist.SurveyListActivity_;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.Answer;
import com.i360.calls.models.Question;
import com.i360.calls.models.RecordAnswer;
import com.i360.calls.models.RecordResponse;
import com.i360.calls.response.RecordResponsesResponse;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_disconnect)
public class DisconnectActivity extends AppCompatActivity {

    @Pref
    PDPreferences_ preferences;

    @RestService
    PDRestClient restClient;
    @Bean
    PDRestErrorHandler restClientErrorHandler;
    @Bean
    PDEventBus bus;
    @App
    PDApplication app;
    @StringRes
    String app_name;
    @ViewById(R.id.ivIcon)
    ImageView loadingImage;
    /**
     * Taken from the runtime class when the instance is built, so for the DisconnectActivity_
     * subclass the tag reads "DisconnectActivity_".
     */
    private String TAG = getClass().getSimpleName();

    private Context context;
    /**
     * Written by recordPositiveResponse on the background thread and read right after the call in
     * the same method.
     */
    private RecordResponsesResponse recordResponse;
    /**
     * Set in onResume; onKeyDown reads it, so key handling relies on onResume having run first.
     */
    private AudioManager audioManager;
    private AnimationDrawable animation;

    /**
     * Runs before the layout exists, so only non-view state is set here: the context, the bus
     * registration that onPause undoes, and the error handler that REST failures go through.
     */
    @AfterInject
    void onAfterInject() {
        context = this;
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
        Log.d(TAG, "after inject");
    }

    @AfterViews
    void onAfterViews() {
        Log.d(TAG, "after views");

        // Any progress indicator still showing is stopped before this screen may start its own
        // further down.
        app.stopProgress();

        Intent i = getIntent();

        try {
            // Each frame is cast to BitmapDrawable; if one is not a bitmap the cast throws, the
            // catch below skips the animation, and the rest of the setup still runs.
            BitmapDrawable s01 = (BitmapDrawable) getResources().getDrawable(R.drawable.s01nocircle);
            BitmapDrawable s02 = (BitmapDrawable) getResources().getDrawable(R.drawable.s02nocircle);
            BitmapDrawable s03 = (BitmapDrawable) getResources().getDrawable(R.drawable.s03nocircle);
            BitmapDrawable s04 = (BitmapDrawable) getResources().getDrawable(R.drawable.s04nocircle);
            BitmapDrawable s05 = (BitmapDrawable) getResources().getDrawable(R.drawable.s05nocircle);
            BitmapDrawable s06 = (BitmapDrawable) getResources().getDrawable(R.drawable.s06nocircle);
            BitmapDrawable s07 = (BitmapDrawable) getResources().getDrawable(R.drawable.s07nocircle);
            BitmapDrawable s08 = (BitmapDrawable) getResources().getDrawable(R.drawable.s08nocircle);
            BitmapDrawable s09 = (BitmapDrawable) getResources().getDrawable(R.drawable.s09nocircle);
            BitmapDrawable s10 = (BitmapDrawable) getResources().getDrawable(R.drawable.s10nocircle);
            BitmapDrawable s11 = (BitmapDrawable) getResources().getDrawable(R.drawable.s11nocircle);
            BitmapDrawable s12 = (BitmapDrawable) getResources().getDrawable(R.drawable.s12nocircle);

            // Twelve frames at 50 ms each give a 600 ms cycle, repeated without end because
            // setOneShot is false.
            animation = new AnimationDrawable();
            animation.addFrame(s01, 50);
            animation.addFrame(s02, 50);
            animation.addFrame(s03, 50);
            animation.addFrame(s04, 50);
            animation.addFrame(s05, 50);
            animation.addFrame(s06, 50);
            animation.addFrame(s07, 50);
            animation.addFrame(s08, 50);
            animation.addFrame(s09, 50);
            animation.addFrame(s10, 50);
            animation.addFrame(s11, 50);
            animation.addFrame(s12, 50);

            animation.setOneShot(false);


            loadingImage.setImageDrawable(animation);

            // The start is posted instead of called here, so it runs after this setup message has
            // finished on the main thread; the 0 delay only changes the order.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    animation.start();
                }
            };
            handler.postDelayed(runnable, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The isAnswered flag is cleared on every answer of every question in the shared survey
        // model, so no selection from this call carries over in that model.
        Question[] qs = app.getActiveSurvey().getQuestions();

        for (Question q :
                qs) {
            Answer[] ans = q.getAvailableAnswers();
            for (Answer answer :
                    ans) {
                answer.setIsAnswered(false);
            }
        }


        // Offline, only the connectivity dialog is shown and the upload is skipped; nothing here
        // retries it later.
        if (!app.hasConnectivity()) {
            app.showNoConnectivityDialog(context);
        } else {
            // When the intent carries "dialog" true, the upload is skipped and the status message
            // below is shown instead.
            if (!i.getBooleanExtra("dialog", false)) {
                // Either result callback stops this progress indicator again.
                app.startProgress(context);
                //send answer
                app.clearPairs();
                recordPositiveResponse();
            }
        }


        if (i.getBooleanExtra("dialog", false)) {
            // Checked separately from connectivity, so offline this alert can appear together with
            // the connectivity dialog.
            app.showAlertMessage(context, app_name, i.getStringExtra("statustext"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        app.handleMainActivityRegister();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is set on every pause, and again by clickOK before the survey list opens.
        app.setShowDisconnect(true);
        app.dismissAlert();
        bus.unregister(this);
    }

    /**
     * The empty override swallows back presses, so back never leaves this screen; the OK button is
     * the way out this class provides.
     */
    @Override
    public void onBackPressed() {
    }

    @Click(R.id.btnDisconnectOK)
    void clickOK() {
        // The stored main context is cast to MainActivity and null-checked; the signal is stopped
        // first, then the phone's current connection and all connections are dropped.
        MainActivity mainActivity = (MainActivity) app.getMainContext();
        if (mainActivity != null) {
            mainActivity.stopSignalA();
            if (mainActivity.phone != null) {
                mainActivity.phone.disconnect();
                mainActivity.phone.disconnectAll();
            }
        }
        app.setShowDisconnect(true);
        // Opens the survey list without finishing this activity.
        startActivity(new Intent(context, SurveyListActivity_.class));
    }

    @Background
    void recordPositiveResponse() {
        RecordResponse positiveResponse = new RecordResponse();
        positiveResponse.setSurveyId(String.valueOf(app.getSelectedSurveyID()));
        positiveResponse.setWaitBetweenCalls(true);

        // The preference holds a JSON array of RecordAnswer; the TypeToken keeps the generic
        // element type so Gson builds RecordAnswer objects and not maps.
        String storedAnswers = preferences.storedAnswers().get();

        Gson g = new Gson();

        java.lang.reflect.Type type = new TypeToken<ArrayList<RecordAnswer>>() {
        }.getType();

        ArrayList<RecordAnswer> answerArrayList = g.fromJson(storedAnswers, type);

        RecordAnswer[] recordAnswersArray;
        // When parsing yields null, an empty array is sent instead, so the responses field is
        // never null.
        if (answerArrayList != null) {
            recordAnswersArray = answerArrayList.toArray(new RecordAnswer[answerArrayList.size()]);
        } else {
            recordAnswersArray = new RecordAnswer[0];
        }

        positiveResponse.setResponses(recordAnswersArray);


        Gson gson = new Gson();
        // This JSON is only logged; the request below is given the object itself.
        final String json = gson.toJson(positiveResponse);

        Log.d(TAG, "Post positive json " + json);


        String authToken = app.getAuthToken();

        LinkedMultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("responses", json);

        // The root URL and the auth header are set on the shared client before each upload.
        restClient.setRootUrl(app.getRedirectURL());
        restClient.setHeader("Auth-Token", authToken);

        // Network and HTTP errors are caught and printed, so the method still goes on to the
        // result check below.
        try {
            recordResponse = restClient.recordResponse(positiveResponse);
        } catch (RestClientException e) {
            e.printStackTrace();
        }
        if (recordResponse != null) {
            // Success is judged by substring: a text such as "Success" contains "Suc" and takes
            // the success path, while any other text is shown as the error message.
            if (recordResponse.getResponseText().contains("Suc")) {
                positiveResponseSuccess();//all good
            } else {
                //not good
                recordResponseFail(recordResponse.getResponseText());
            }
        } else {
            recordResponseFail("Record answer response was null.");
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
        //we were on background, now on UI
    void positiveResponseSuccess() {
        //dismiss progress dialog
        app.stopProgress();
        // Recorded answers and the stack are cleared only after the server text has passed the
        // success check.
        app.clearRecordedAnswers();
        app.clearStack();

    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
        //we were on background, now on UI
    void recordResponseFail(String message) {
        app.stopProgress();
        // The body is either the server's response text or the fixed message used when no response
        // came back.
        app.showAlertMessage(context, getResources().getString(R.string.alert_error_title), message);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int vol_level = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + vol_level);
            vol_level--;
            Log.d(TAG, "New volume -> " + vol_level);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vol_level, 0);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int vol_level = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + vol_level);
            vol_level++;
            Log.d(TAG, "New volume -> " + vol_level);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vol_level, 0);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


}
