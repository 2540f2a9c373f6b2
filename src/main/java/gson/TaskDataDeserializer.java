/*
 * Reads task data as a list, whether the JSON holds an array of tasks or a single task object.
 */
package gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

import models.AttachmentData;
import models.TaskData;

public class TaskDataDeserializer implements JsonDeserializer<ArrayList<TaskData>> {
    @Override
    public ArrayList<TaskData> deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {

        ArrayList<TaskData> taskData ;


        if(json.isJsonArray()){

            // Array elements are parsed by a plain Gson, so the bare-value attachment form handled
            // by TaskAttachmentDataDeserializer applies only to the single-object branch below.
            Gson gson = new Gson();
            taskData = gson.fromJson(json, type);
        }else{
            // a single object is wrapped into a one-element list
            taskData = new ArrayList<TaskData>();
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(AttachmentData.class, new TaskAttachmentDataDeserializer());
            Gson gson = gsonBuilder.create();
            // An object gives a list of size one, and the attachment adapter lets its attachment
            // be either a bare string or an object.
            TaskData data = gson.fromJson(json, TaskData.class);
            taskData.add(data);
        }
        return taskData;
    }
}
