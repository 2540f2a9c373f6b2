package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The notification object of a reply: a message, or a screener question with its type
 * ("radio", "checkbox" or yes/no) and options. A bare string is the message (NotificationDeserializer).
 */
public class Notification implements Serializable {
    private String message;
    private String icon;
    private String question;
    @SerializedName("question_type")
    private String questionType;
    private NotificationOptions options;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public NotificationOptions getOptions() {
        return options;
    }
}
