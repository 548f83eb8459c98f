/*
 * Static helpers used across the app's screens. They clean, validate and format phone numbers, pin
 * or release the screen orientation, check volunteer fields and build an error dialog, and read an
 * error message from an HTTP error body. They also copy a contact into its outgoing form, fill
 * personalization tokens, configure a custom toolbar, open web pages, parse dates into ages and
 * convert dp to pixels. canAddVolunteer and buildValidationErrorDialog share the static
 * validMessage, so the dialog shows whatever the latest validation collected.
 * formatStringAsPhoneNumber builds on trimPhoneNumber, and calculateAge builds on the two date
 * parsers.
 */
package com.i360.calls.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.i360.calls.R;
import com.i360.calls.models.HouseholdContact;
import com.i360.calls.models.HouseholdContactToSend;
import com.i360.calls.response.LoginResponseFailed;
import com.i360.calls.response.PersonalizationPayload;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Holds only static members; the static app field is filled when a Utils_ instance is created or
 * rebound.
 */
@EBean
public class Utils {

    /**
     * Stays null until Utils_.init_ assigns PDApplication_.getInstance(); personalizeText takes
     * its application as a parameter instead of reading this field.
     */
    @App
    static PDApplication app;

    /**
     * One builder shared by every caller: canAddVolunteer replaces it on each call, and
     * buildValidationErrorDialog reads whatever it holds at that moment.
     */
    private static StringBuilder validMessage = new StringBuilder();

    static String mobile = "You are connected to a mobile network";
    static String wifiNo = "You are connected to WiFi (Internet not available)";
    static String wifiYes = "You are connected to WiFi (Internet available)";
    static String offline = "You are offline";
    static String unknown = "Unknown status";

    /**
     * Removes every non-digit, then requires exactly ten digits: "(555) 123-4567" gives true,
     * while "1-555-123-4567" keeps eleven digits and gives false. A null phone throws
     * NullPointerException from replaceAll.
     */
    public static boolean isValidPhone(String phone){
        String no = phone.replaceAll("[^\\d]", "");
        if (no.length() == 10) {
            return true;
        }
        return false;
    }

    /**
     * Removes hyphens, parentheses and spaces only, so dots or a leading plus survive; "(555)
     * 123-4567" becomes "5551234567". Null or empty input gives "".
     */
    public static String stripPhone(String phone){

        if(phone == null || phone.equalsIgnoreCase("")){
            return "";
        }else{
            return phone.replace("-","").replace("(","").replace(")","").replace(" ","");
        }


    }

    /**
     * Same as stripPhone except that spaces are kept, so the result length seen by
     * formatStringAsPhoneNumber counts any spaces.
     */
    public static String trimPhoneNumber(String phone){

        if(phone == null || phone.equalsIgnoreCase("")){
            return "";
        }else{
            return phone.replace("-","").replace("(","").replace(")","");
        }

    }

    @SuppressWarnings("ResourceType")
    public static void lockOrientation(Activity activity) {
        int currentOrientation = activity.getRequestedOrientation();
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            default:
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
        activity.setRequestedOrientation(currentOrientation);
    }

    @SuppressWarnings("ResourceType")
    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

    /**
     * The view's layout params must be LinearLayout.LayoutParams, or the cast throws
     * ClassCastException; setting the params again makes the parent lay out with the new weight.
     */
    public static void setLayoutWeight(View view, int weight){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
    }

    /**
     * Each of the three checks either adds one to count or appends a line naming the failed field,
     * and only all three passing gives true. Example: email "ab", state "TX", contact ID 5 gives
     * count 2, the message lists "- Email", and the result is false. On failure it also builds the
     * error dialog from the collected message.
     */
    public static boolean canAddVolunteer(Context context, String email, String state, Long contactID){
        boolean validated = false;
        int count = 0;

        // A fresh builder on each call keeps lines from an earlier validation out of this message.
        validMessage = new StringBuilder();
        validMessage.append("Ensure these value are valid:\n");

        if(email != null && email.length() >= 3){
            count++;
        }else{
            validMessage.append("- Email\n");
        }

        if(state != null && state.length() >= 2){
            count++;
        }else{
            validMessage.append("- State\n");
        }

        if(contactID == null){
            validMessage.append("- Contact ID\n");
        }else{
            count++;
        }

        if(count < 3){
            buildValidationErrorDialog(context);
        }

        if(count == 3){
            validated = true;
        }

        return validated;
    }

    /**
     * Returns a created dialog without showing it, so the caller must call show(). Its message
     * comes from the shared validMessage, so it needs a prior canAddVolunteer call to hold
     * anything useful; the Ok button only dismisses.
     */
    public static AlertDialog buildValidationErrorDialog(Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        dialogBuilder.setTitle(context.getResources().getString(R.string.app_name));
        dialogBuilder.setMessage(validMessage.toString());
        dialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return dialogBuilder.create();

    }

    /**
     * The message of an error body read as LoginResponseFailed. A body that is empty, not JSON or
     * without a payload gives the HTTP status.
     */
    public static String errorBodyMessage(HttpStatusCodeException e) {
        LoginResponseFailed body = null;
        try {
            // Gson returns null for an empty body and throws JsonParseException for malformed
            // JSON; both cases fall through to the exception's own message.
            body = new Gson().fromJson(e.getResponseBodyAsString(), LoginResponseFailed.class);
        } catch (JsonParseException ignored) {
        }
        // A payload whose message is null still wins here and yields null.
        return body != null && body.getPayload() != null ? body.getPayload().getMessage() : e.getMessage();
    }

    /**
     * Copies seven fields: suffix, last name, first name, date of birth, gender, prefix and
     * contact ID. Any other field of the target keeps its default, and a null source throws.
     */
    public static HouseholdContactToSend copyContactToSendContact(HouseholdContact sourceContact){
        HouseholdContactToSend targetContact = new HouseholdContactToSend();

        targetContact.setNameSuffix(sourceContact.getNameSuffix());
        targetContact.setNameLast(sourceContact.getNameLast());
        targetContact.setNameFirst(sourceContact.getNameFirst());
        targetContact.setDob(sourceContact.getDob());
        targetContact.setGender(sourceContact.getGender());
        targetContact.setNamePrefix(sourceContact.getNamePrefix());
        targetContact.setContactID(sourceContact.getContactID());

        return targetContact;
    }

    /**
     * For a non-null contact, walks the stored personalizations in order and replaces every
     * occurrence of each token whose contact ID equals the contact's. Example: "Hi {first}" with
     * token "{first}" and value "Ann" gives "Hi Ann". Later entries see text already changed by
     * earlier ones. A null contact returns the input unchanged, while a null stringValue with a
     * contact throws at contains.
     */
    public static String personalizeText(HouseholdContact contact, String stringValue, PDApplication app){

        if(contact != null){
            Log.d("utils", "stringValue from param: " + stringValue);

            String returnMe = stringValue;

            Log.d("utils", "return me from decode: " + returnMe);

            if(app.getStoredPersonalizations() != null && app.getStoredPersonalizations().length >0){


                for(int i=0; i<app.getStoredPersonalizations().length; i++){

                    PersonalizationPayload p = app.getStoredPersonalizations()[i];
                    Log.d("utils", "Token - " + p.getToken());
                    Log.d("utils", "Value - " + p.getValue());
                    Log.d("utils", "ContactID - " + p.getContactID());
                    Log.d("utils", "TargetID - " + p.getTargetID());
                    Log.d("utils", "=====");
                    if(contact.getContactID()==p.getContactID()){
                        Log.d("utils", "contact equals personalization id");
                        if(returnMe.contains(p.getToken())){
                            Log.d("utils", "return me = " + returnMe);
                            Log.d("utils", "token = " + p.getToken());
                            Log.d("utils", "value = " + p.getValue());
                            Log.d("utils", "return contains token? " + returnMe.contains(p.getToken()));
                            if(p.getValue() != null) { //token is left in place if value is null
                                returnMe = returnMe.replace(p.getToken(), p.getValue());
                            }
                            Log.d("utils", "return me, after replacing = " + returnMe);
                        }
                    }
                }
            }

            stringValue = returnMe;
        }

        Log.d("utils", "Util personalize, returned string == " + stringValue);

        return stringValue;

    }

    /**
     * Decodes percent escapes and '+' as space using UTF-8. Any exception, such as from a
     * malformed escape like "%G1" or a null input, returns the input unchanged.
     */
    public static String URLDecode(String toDecode){
        String decoded = toDecode;
        try {
            decoded = URLDecoder.decode(toDecode, "UTF-8");
        } catch (Exception e) {

        }
        return decoded;
    }

    /**
     * The view must be the Toolbar that holds these ids. showMenuIcon and menuResource drive
     * ivLeftIcon; showLeftIcon and leftResource drive ivRightIcon. Hidden parts use INVISIBLE, so
     * they keep their space. title must not be null, and an empty title leaves the current text.
     */
    public static void setToolbar(Context context, View view, boolean showMenuIcon, boolean showTitle, boolean showLeftIcon, int menuResource, String title, int leftResource){

        Toolbar toolbar = (Toolbar)view;
        toolbar.setContentInsetsAbsolute(0, 0);
        ConstraintLayout constraintLayout = view.findViewById(R.id.menuParent);
        ImageView imageView = view.findViewById(R.id.ivLeftIcon);
        ImageView imageRight = view.findViewById(R.id.ivRightIcon);
        TextView textView = view.findViewById(R.id.ABTitle);
        TextView textViewMenu = view.findViewById(R.id.tvMenuTextOne);
        // Both menu texts start GONE on each call, so a reused toolbar does not keep them from an
        // earlier setup.
        textViewMenu.setVisibility(View.GONE);
        TextView textViewRight = view.findViewById(R.id.tvMenuTextTwo);
        textViewRight.setVisibility(View.GONE);

        int titleVisibility = showTitle ? View.VISIBLE : View.INVISIBLE;
        int menuVisibility = showMenuIcon ? View.VISIBLE : View.INVISIBLE;
        int leftVisibility = showLeftIcon ? View.VISIBLE : View.INVISIBLE;

        imageView.setVisibility(menuVisibility);
        textView.setVisibility(titleVisibility);
        imageRight.setVisibility(leftVisibility);

        // -1 and -10 are sentinels, not drawable ids, and both fall back to the back arrow; -10
        // also triggers the start text below.
        if(menuResource != -1 && menuResource != -10){
            imageView.setImageDrawable(ContextCompat.getDrawable(context, menuResource));
        }else{
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
        }

        // -1 and 100 fall back to the menu drawable; 100 is then replaced by the Save text below.
        if(leftResource != -1 && leftResource != 100){
            imageRight.setImageDrawable(ContextCompat.getDrawable(context, leftResource));
        }else{
            imageRight.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_menu_white_24dp));
        }

        if(!title.equalsIgnoreCase("")){
            textView.setText(title);
        }


        // 100 replaces the right icon with a "Save" text
        if(leftResource == 100){
            imageRight.setVisibility(View.INVISIBLE);
            textViewMenu.setVisibility(View.VISIBLE);
            textViewMenu.setText("Save");

            // Clones the current constraints, ends the title at the Save text's start so the title
            // cannot run under it, and writes the set back.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.connect(textView.getId(), ConstraintSet.END, textViewMenu.getId(), ConstraintSet.START, 0);
            constraintSet.applyTo(constraintLayout);
        }

        // -10 with a hidden left icon shows the second menu text at the start
        if(!showMenuIcon && menuResource == -10){
            textViewRight.setVisibility(View.VISIBLE);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            // Pins the second text to the parent's start, then starts the title after it, so the
            // two sit side by side.
            constraintSet.connect(textViewRight.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
            constraintSet.connect(textView.getId(), ConstraintSet.START, textViewRight.getId(), ConstraintSet.END, 0);
            constraintSet.applyTo(constraintLayout);
        }else{
            textViewRight.setVisibility(View.GONE);
        }


    }

    /**
     * Opens a fixed web page in any app that handles ACTION_VIEW and returns nothing. The
     * resolveActivity check skips the start when no app can handle it, which avoids
     * ActivityNotFoundException.
     */
    public static void haveNetworkConnection(Context context){

        Uri fastUri = Uri.parse("https://fast.com/");
        Intent intent = new Intent(Intent.ACTION_VIEW, fastUri);
        if(intent.resolveActivity(context.getPackageManager()) != null){
            context.startActivity(intent);
        }

    }

    /**
     * Opens the privacy policy page with the same resolve-then-start guard.
     */
    public static void getPrivacyPolicy(Context context){
        Uri uri = Uri.parse("http://www.company.example/privacy-policy/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if(intent.resolveActivity(context.getPackageManager()) != null){
            context.startActivity(intent);
        }
    }

    /**
     * Trims with trimPhoneNumber, then picks a layout by length. "5551234567" (10) gives "(555)
     * 123-4567"; "1234567" (7) gives "123-4567"; "15551234567" (11) gives "1 (555) 123-4567";
     * "445551234567" (12) gives "+44 (555) 123-4567". Any other length gives "".
     */
    public static String formatStringAsPhoneNumber(String phone){
        String numberFormatted = "";
        String trimmedNumber = trimPhoneNumber(phone);
        switch(trimmedNumber.length()){
            case 10:
                numberFormatted = String.format("(%s) %s-%s", trimmedNumber.substring(0,3), trimmedNumber.substring(3, 6), trimmedNumber.substring(6, 10));
                break;
            case 7:
                numberFormatted = String.format("%s-%s",  trimmedNumber.substring(0,3), trimmedNumber.substring(3, 7));
                break;
            case 11:
                numberFormatted = String.format("%s (%s) %s-%s", trimmedNumber.substring(0,1), trimmedNumber.substring(1,4), trimmedNumber.substring(4,7), trimmedNumber.substring(7, 11));
                break;
            case 12:
                numberFormatted = String.format("+%s (%s) %s-%s", trimmedNumber.substring(0,2), trimmedNumber.substring(2,5), trimmedNumber.substring(5,8), trimmedNumber.substring(8, 12));
                break;
        }

        return numberFormatted;
    }

    /**
     * Strings with "/" are read as MM/dd/yyyy, with " 00:00:00" appended when no time is present,
     * and strings with "-" as yyyy-MM-dd'T'HH:mm:ss. A string that fails to parse leaves the
     * calendar at the current time, which gives age "0".
     */
    public static String calculateAge(String birthdate){
        String age;

        Calendar today = Calendar.getInstance();
        Calendar birthday = null;

        if(birthdate.contains("/")) {

            // A space is taken to mean the time part is already present.
            if(birthdate.contains(" ")){
                birthday = getCalFromString(birthdate);
            }else {
                birthday = getCalFromString(birthdate + " 00:00:00");
            }
        }else if(birthdate.contains("-")){
            birthday = getCalFromStringHyphen(birthdate);
        }



        if (birthdate != null && birthdate.length() > 0) {
            int diff = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
            // Subtracts one year if the birthday has not yet come this year, judged by month and
            // day. Born on July 19, with today on May 30 of the 24th year after, gives 23.
            if (today.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
                diff--;
            }
            age = Integer.valueOf(diff).toString();
        } else {
            age = "";
        }

        return age;

    }

    /**
     * Starts from the current time and replaces it with the parsed value, using Locale.US and the
     * device time zone. On ParseException it prints the stack trace and returns the current time.
     * Parsing is lenient, so "13/01/2000 00:00:00" rolls over to January 2001.
     */
    public static Calendar getCalFromString(String datetime){

        Calendar date = Calendar.getInstance();

        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        try {

            Date readDate = formatter.parse(datetime);

            date.setTime(readDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Same fallback rule as getCalFromString, with no zone in the pattern. parse stops after the
     * seconds, so a suffix such as ".000Z" is ignored.
     */
    public static Calendar getCalFromStringHyphen(String datetime){

        Calendar date = Calendar.getInstance();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        try {

            Date readDate = formatter.parse(datetime);

            date.setTime(readDate);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Scales by the physical horizontal dpi over DENSITY_DEFAULT (160) and rounds. Example: xdpi
     * 320 and 10 dip gives 10 × 2 = 20 px.
     */
    public static int dpToPx(Context context, int dip)
    {
        Float density = context.getResources().getDisplayMetrics().xdpi;
        Float px = dip * (density / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

}
