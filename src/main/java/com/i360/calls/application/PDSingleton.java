/*
 * Process-wide holder of state shared between screens: the login fragment, a phone object, saved
 * answer ids, direct-dial question navigation state and a list of registered class names.
 * Whichever accessor runs first creates the instance lazily, and both return it after that. All
 * state lives in plain fields that callers read and replace through getters and setters, and
 * collections are handed out by reference.
 */
package com.i360.calls.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.i360.calls.fragments.frag_Login_;
import com.i360.calls.models.Answer;
import com.i360.calls.models.MyPhone;
import com.i360.calls.models.Question;

import java.util.ArrayList;
import java.util.Stack;

public class PDSingleton {
    Question[] directdial_questions;
    private static PDSingleton mInstance = null;
    public frag_Login_ fragLogin;
    String PREFS = "PDPrefs";
    SharedPreferences prefs;
    public MyPhone phone;
    //- app flow control
    boolean usePhoneStartPressTakeCall = true;

    public ArrayList<Long> savedAnswerList = new ArrayList<>();

    Stack<Question> directdial_questionStack = new Stack<>();

    Answer[] directdial_currentAnswers;

    Question directdial_question = new Question();
    Question directdial_lastQuestion;

    Gson gson;

    ArrayList<String> registeredClasses = new ArrayList<>();

    private PDSingleton() {
    }

    private PDSingleton(Context c) {
    }


    public static PDSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new PDSingleton();
        }
        return mInstance;
    }

    /**
     * The context matters only if this call creates the instance, and even then the constructor
     * does not use it; later calls return the existing object.
     */
    public static PDSingleton getInstanceWithContext(Context c) {
        if (mInstance == null) {
            mInstance = new PDSingleton(c);
        }
        return mInstance;
    }


    public frag_Login_ getFragLogin() {
        return fragLogin;
    }

    public void setFragLogin(frag_Login_ fragLogin) {
        this.fragLogin = fragLogin;
    }

    /**
     * A phone set through setPhone wins; otherwise MyPhone.getInstance is asked on each call with
     * the application context, and its result is not kept in the field.
     */
    public MyPhone getPhone(Context c) {
        if (phone != null) {
            return phone;
        }  else {
            return MyPhone.getInstance(c.getApplicationContext());
        }
    }

    public void setPhone(MyPhone phone) {
        this.phone = phone;
    }

    public boolean isUsePhoneStartPressTakeCall() {
        return usePhoneStartPressTakeCall;
    }

    public void setUsePhoneStartPressTakeCall(boolean usePhoneStartPressTakeCall) {
        this.usePhoneStartPressTakeCall = usePhoneStartPressTakeCall;
    }


    public void addSavedAnswer(Long id) {
        // The long is boxed back to a Long and compared by value, so each id is kept at most once;
        // adding 5 twice leaves one entry.
        if (!savedAnswerList.contains(id.longValue())) {
            savedAnswerList.add(id);
            Log.d("Single", "added " + id);
        }

    }

    public void removeSavedAnswer(Long id) {
        // The Long argument selects remove(Object), so the id is removed by value rather than used
        // as an index; an absent id leaves the list unchanged.
        savedAnswerList.remove(id);
        Log.d("Single","size after remove " + savedAnswerList.size());
    }

    public void clearSavedAnswers() {
        savedAnswerList.clear();
    }


    public ArrayList<Long> getSavedAnswerList() {
        return savedAnswerList;
    }


    public Stack<Question> getDirectdial_questionStack() {
        return directdial_questionStack;
    }

    public void setDirectdial_questionStack(Stack<Question> stack) {
        this.directdial_questionStack = stack;
    }


    public Answer[] getDirectdial_currentAnswers() {
        return directdial_currentAnswers;
    }

    public void setDirectdial_currentAnswers(Answer[] ans) {
        this.directdial_currentAnswers = ans;
    }

    public Question getDirectdial_question() {
        return directdial_question;
    }

    public void setDirectdial_question(Question ques) {
        this.directdial_question = ques;
    }

    public Question getDirectdial_lastQuestion() {
        // Serialises the question to JSON only to log it, creating a new Gson on each call.
        Log.d("single","get Last " + new Gson().toJson(directdial_lastQuestion));
        return directdial_lastQuestion;
    }

    public void setDirectdial_lastQuestion(Question ques) {
        Log.d("single","set last " + new Gson().toJson(ques));
        this.directdial_lastQuestion = ques;
    }


    public Question[] getDirectdial_questions() {
        return directdial_questions;
    }

    public void setDirectdial_questions(Question[] ques) {
        this.directdial_questions = ques;
    }

    public void addRegistered(String activity) {
        // Duplicates are allowed, and removeRegistered drops only the first matching name.
        registeredClasses.add(activity);
    }

    public void removeRegistered(String activity) {
        registeredClasses.remove(activity);
    }

    public void clearRegistered() {
        // Replaces the list instead of clearing it, so a list taken earlier from
        // getRegisteredClasses keeps its old entries.
        registeredClasses = new ArrayList<String>();
    }

    public ArrayList<String> getRegisteredClasses() {
        return registeredClasses;
    }
}
