package com.i360.calls.adapters;

import com.i360.calls.models.Question;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Static store of the previewed survey: each question with the texts of its answers, kept by
 * question text in order and by question model. Wipe it before filling it for another survey.
 */
public class ExpandableListDataPump {

    static LinkedHashMap<String, List<String>> questionsAndAnswers = new LinkedHashMap<String, List<String>>();
    static HashMap<Question, List<String>> questionModels = new HashMap<Question, List<String>>();

    public static void wipeQuestionsAndAnswers() {
        questionsAndAnswers.clear();
        questionModels.clear();
    }

    public static void addQuestionAndAnswers(String question, List<String> answers) {
        questionsAndAnswers.put(question, answers);
    }

    public static void addQuestionModel(Question question, List<String> answers) {
        questionModels.put(question, answers);
    }

    /**
     * The answer texts stored for this question object.
     */
    public static List<String> getAnswers(Question question) {
        return questionModels.get(question);
    }
}
