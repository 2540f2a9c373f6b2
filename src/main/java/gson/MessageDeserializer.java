/*
 * Parses a notification reply into a NotificationResponse. An array becomes a response holding one
 * Notification with an empty message. Anything else is parsed by a fresh Gson that sends error
 * params and notifications through their own deserializers. That Gson adds the options
 * deserializer only when the reply has an "options" key.
 */
package gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import models.ErrorParams;
import models.Notification;
import models.NotificationOptions;
import models.NotificationResponse;

public class MessageDeserializer implements JsonDeserializer<NotificationResponse> {
    @Override
    public NotificationResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        NotificationResponse response = new NotificationResponse();
          if(json.isJsonArray()){
                Notification notification = new Notification();
                notification.setMessage("");
                response.setNotification(notification);
          }else{
              GsonBuilder gsonBuilder = new GsonBuilder();
              gsonBuilder.registerTypeAdapter(ErrorParams.class, new ErrorParamsDeserializer());
              gsonBuilder.registerTypeAdapter(Notification.class, new NotificationDeserializer());
              // Non-array input must be an object here, because getAsJsonObject throws
              // IllegalStateException for a primitive or null element.
              JsonObject jsonObject = json.getAsJsonObject();
              JsonElement options = jsonObject.get("options");
              if(options!=null){
                  gsonBuilder.registerTypeAdapter(NotificationOptions.class, new NotificationOptionsDeserializer());
              }
              Gson gson = gsonBuilder.create();
              // The new Gson has no NotificationResponse adapter, so this parses by reflection
              // without recursion.
              response = gson.fromJson(json, type);
          }

        return response;
    }



}
