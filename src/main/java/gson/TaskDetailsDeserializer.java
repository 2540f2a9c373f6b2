/*
 * Parses TaskDetails with a Gson that routes ArrayList through TaskDataDeserializer, and returns
 * null when the JSON is an array.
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
import java.util.ArrayList;

import models.TaskDetails;

public class TaskDetailsDeserializer implements JsonDeserializer<TaskDetails> {
    @Override
    public TaskDetails deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {

        TaskDetails taskDetails = null;
        // Callers therefore get null rather than an empty TaskDetails for an array such as [].
        if(json.isJsonArray()){
            taskDetails = null;
        }else{
            GsonBuilder gsonBuilder = new GsonBuilder();
            Type taskDetailsType = new TypeToken<TaskDetails>(){}.getType();
            gsonBuilder.registerTypeAdapter(ArrayList.class, new TaskDataDeserializer());
            Gson gson = gsonBuilder.create();
            // This Gson lacks a TaskDetails adapter, so the object is read by reflection without
            // re-entering this method.
            taskDetails = gson.fromJson(json, taskDetailsType);
        }

        return taskDetails;
    }
}
