package models;

import http.HttpMethod;

/**
 * The parts of one API call: Urls.formatUrl builds the path from apiKey, latitude/longitude,
 * endPoint, id, accessToken and start; operation goes in the body as "op". The id and the access
 * token default to "0", the value the API path takes when there is no id or no signed-in user.
 */
public class RequestParams {
    private String apiKey;
    private String endPoint;
    private String id = "0";
    private String accessToken = "0";
    private int start;
    private String operation;
    private HttpMethod httpMethod;
    private String latitude;
    private String longitude;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
