/*
 * Turns a bare value into a Notification that carries it as the message, and parses any other
 * element by reflection.
 */
package gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import models.Notification;

public class NotificationDeserializer implements JsonDeserializer<Notification> {
    @Override
    public Notification deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        Notification notification = new Notification();
        // For example "Hello" gives a Notification whose message is Hello and whose other fields
        // keep their defaults.
        if(json.isJsonPrimitive()){
            notification.setMessage(json.getAsString());
        }else{
            GsonBuilder gsonBuilder = new GsonBuilder();
            Type notificationType = new TypeToken<Notification>(){}.getType();
            // This Gson has no adapters registered, so parsing the object does not re-enter this
            // method.
            Gson gson = gsonBuilder.create();
            notification = gson.fromJson(json, notificationType );
        }


        return notification;
    }
}
