/*
 * Mutable survey definition: texts, id, questions, dial-in number, scripts, telephony provider and
 * voicemail script, plus transient custom prologue and epilogue. It can travel in an Android
 * Parcel, but only seven fields go through it. writeToParcel and the Parcel constructor handle
 * dialInNumber, name, description, disclaimer, prologueText, epilogueText and id in the same
 * order. Every other field comes back null after a parcel round trip.
 */
package com.i360.calls.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.i360.calls.response.SurveyInfoScript;

public class SurveyFull implements Parcelable {
    String name;
    String description;
    String disclaimer;
    String prologueText;
    String epilogueText;
    long id;
    Question[] questions;
    String dialInNumber;
    SurveyInfoScript[] scripts;
    String telephonyProvider;
    String voicemailScriptText;

    //region Parcelable
    public SurveyFull(Parcel in) {
        // Reads must follow writeToParcel's order exactly, strings first in the same sequence and
        // the id last. Swapping two string reads would silently swap their values, and an added
        // field needs both sides changed.
        dialInNumber = in.readString();
        name = in.readString();
        description = in.readString();
        disclaimer = in.readString();
        prologueText = in.readString();
        epilogueText = in.readString();
        id = in.readLong();
    }

    /**
     * No-arg constructor leaves every field null or zero for setters or reflection to fill.
     */
    public SurveyFull() {

    }

    /**
     * Raw Creator used by the platform to rebuild instances from a Parcel through the Parcel
     * constructor and to size arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SurveyFull createFromParcel(Parcel in) {
            return new SurveyFull(in);
        }

        public SurveyFull[] newArray(int size) {
            return new SurveyFull[size];
        }
    };
    //endregion


    public String getDialInNumber() { return dialInNumber; }
    public void setDialInNumber(String value) { this.dialInNumber = value; }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getPrologueText() {
        return prologueText;
    }

    public void setPrologueText(String prologueText) {
        this.prologueText = prologueText;
    }

    public String getEpilogueText() {
        return epilogueText;
    }

    public void setEpilogueText(String epilogueText) {
        this.epilogueText = epilogueText;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Question[] getQuestions() {
        return questions;
    }

    public void setQuestions(Question[] questions) {
        this.questions = questions;
    }

    @Override
    public int describeContents() {
        // Zero means no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(dialInNumber);
        out.writeString(name);
        out.writeString(description);
        out.writeString(disclaimer);
        out.writeString(prologueText);
        out.writeString(epilogueText);
        out.writeLong(id);
    }

    /**
     * Not written to the Parcel, so a rebuilt copy has these custom texts null.
     */
    transient String customPrologue;
    transient String customEpilogue;

    public String getCustomPrologue() {
        return customPrologue;
    }

    public void setCustomPrologue(String customPrologue) {
        this.customPrologue = customPrologue;
    }

    public String getCustomEpilogue() {
        return customEpilogue;
    }

    public void setCustomEpilogue(String customEpilogue) {
        this.customEpilogue = customEpilogue;
    }

    public SurveyInfoScript[] getScripts() { return scripts; }

    public String getTelephonyProvider() { return telephonyProvider; }
    public void setTelephonyProvider(String telephonyProvider) {
        this.telephonyProvider = telephonyProvider;
    }

    public String getVoicemailScriptText() {
        return voicemailScriptText;
    }
    public void setVoicemailScriptText(String voicemailScriptText) {
        this.voicemailScriptText = voicemailScriptText;
    }

    public void setScripts(SurveyInfoScript[] scripts) { this.scripts = scripts; }
}
