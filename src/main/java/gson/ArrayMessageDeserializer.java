/*
 * Turns a login reply into a LoginResponse, treating a bare JSON array as an empty reply. For any
 * other element it builds a fresh Gson that routes nested error, mission, task and notification
 * types through the sibling deserializers in this package. It then parses the element into the
 * requested type by reflection.
 */
package gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import models.ErrorMessage;
import models.ErrorParams;
import models.ErrorResponse;
import models.LoginResponse;
import models.MissionType;
import models.NotificationOptions;
import models.NotificationResponse;
import models.TaskDetails;

public class ArrayMessageDeserializer implements JsonDeserializer<LoginResponse> {
    @Override
    public LoginResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        LoginResponse response = new LoginResponse();
        // An array carries no login data, so the result keeps default fields with an empty alert;
        // for example [] gives a LoginResponse whose alert is the empty string.
        if(json.isJsonArray()){
            response.setAlertMessage("");
        }else{
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(ErrorResponse.class, new MessageDeserializer());
            gsonBuilder.registerTypeAdapter(ErrorParams.class, new ErrorParamsDeserializer());
            gsonBuilder.registerTypeAdapter(MissionType.class, new MissionTypeDeserializer());
            gsonBuilder.registerTypeAdapter(ErrorResponse.class, new ErrorParamsDeserializer());
            gsonBuilder.registerTypeAdapter(TaskDetails.class, new TaskDetailsDeserializer());
            gsonBuilder.registerTypeAdapter(NotificationOptions.class,new NotificationOptionsDeserializer() );
            gsonBuilder.registerTypeAdapter(NotificationResponse.class, new MessageDeserializer());
            gsonBuilder.registerTypeAdapter(ErrorMessage.class, new ErrorMessageDeserializer());
            gsonBuilder.registerTypeAdapter(ErrorResponse.class, new DeactivateMessageDeserializer());
            gsonBuilder.registerTypeAdapter(ErrorMessage.class, new MessageDeserializer());
            Gson gson = gsonBuilder.create();
            // The fresh Gson has no adapter for LoginResponse, so this call parses by reflection
            // instead of re-entering this method.
            response = gson.fromJson(json, type);
        }
        return response;
    }
}
