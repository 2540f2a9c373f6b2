/*
 * Holds the single Gson setup that the controllers share: a static GsonBuilder that is filled with
 * custom deserializers for the response models when the class is first loaded. It also provides a
 * helper that wraps an exception as an error response. Subclasses call gsonBuilder.create() on
 * each request, so every Gson they get has all the adapters registered here.
 */
package Controllers;

import com.google.gson.GsonBuilder;

import gson.ArrayMessageDeserializer;
import gson.DeactivateMessageDeserializer;
import gson.ErrorMessageDeserializer;
import gson.ErrorParamsDeserializer;
import gson.MessageDeserializer;
import gson.MissionTypeDeserializer;
import gson.NotificationOptionsDeserializer;
import gson.TaskDetailsDeserializer;

import http.HttpResponse;

import models.ErrorMessage;
import models.ErrorParams;
import models.ErrorResponse;
import models.LoginResponse;
import models.MissionType;
import models.NotificationOptions;
import models.NotificationResponse;
import models.TaskDetails;

/**
 * BaseController is a superClass for all the controllers and contains some objects and methods which are common
 * in every controller, like GsonBuilder instance which is used in every request parse
 */
public class BaseController {

    /**
     * This field is public and mutable. An adapter registered on it later affects only Gson
     * instances created after that point.
     */
    public static GsonBuilder gsonBuilder;

    static {
        gsonBuilder = new GsonBuilder();
        // ErrorResponse and ErrorMessage are each registered more than once. GsonBuilder gives the
        // later registration for a type precedence, so ErrorResponse ends up read by
        // DeactivateMessageDeserializer and ErrorMessage by MessageDeserializer. Reordering these
        // lines changes which adapter parses them.
        gsonBuilder.registerTypeAdapter(ErrorResponse.class , new MessageDeserializer());
        gsonBuilder.registerTypeAdapter(ErrorParams.class , new ErrorParamsDeserializer());
        gsonBuilder.registerTypeAdapter(MissionType.class , new MissionTypeDeserializer());
        gsonBuilder.registerTypeAdapter(ErrorResponse.class , new ErrorParamsDeserializer());
        gsonBuilder.registerTypeAdapter(TaskDetails.class , new TaskDetailsDeserializer());
        gsonBuilder.registerTypeAdapter(NotificationOptions.class , new NotificationOptionsDeserializer());
        gsonBuilder.registerTypeAdapter(NotificationResponse.class , new MessageDeserializer());
        gsonBuilder.registerTypeAdapter(ErrorMessage.class , new ErrorMessageDeserializer());
        gsonBuilder.registerTypeAdapter(ErrorResponse.class , new DeactivateMessageDeserializer());
        gsonBuilder.registerTypeAdapter(ErrorMessage.class , new MessageDeserializer());
        gsonBuilder.registerTypeAdapter(LoginResponse.class , new ArrayMessageDeserializer());
    }

    /**
     * Custom errorResponse
     */
    protected static HttpResponse<NotificationResponse> getErrorResponse(Exception e){
        HttpResponse<NotificationResponse> uploadMediaTasksResponse = new HttpResponse<>();
        uploadMediaTasksResponse.setResult("error");

        NotificationResponse response = new NotificationResponse();
        // The result is always "error". The message falls back to "Error" when the exception has
        // none, so the data always carries some text.
        if(e.getMessage() != null)
            response.setErrorMessage(e.getMessage());
        else
            response.setErrorMessage("Error");
        uploadMediaTasksResponse.setData(response);
        return uploadMediaTasksResponse;
    }
}
