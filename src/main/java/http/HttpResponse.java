package http;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.Coachmark;

/**
 * Envelope of every server reply: {"result": "success"|"error", "message": {...}, "authenticated":
 * true, "coachmarks": [...]}. The reply's own body is the "message" object and is read as data.
 * Controllers also build one by hand on failure, with result "error" or "error_connection" and
 * null data.
 */
public class HttpResponse<T> {

    private String result;

    @SerializedName("message")
    private T data;

    /**
     * False when the key is missing.
     */
    private boolean authenticated;

    /**
     * Null when the reply carries no coach marks.
     */
    private ArrayList<Coachmark> coachmarks;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public ArrayList<Coachmark> getCoachmarks() {
        return coachmarks;
    }
}
