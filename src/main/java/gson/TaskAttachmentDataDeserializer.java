/*
 * Accepts an attachment either as a bare value, stored as the photo, or as an object parsed into
 * AttachmentData by reflection.
 */
package gson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import models.AttachmentData;

public class TaskAttachmentDataDeserializer implements JsonDeserializer<AttachmentData> {
    @Override
    public AttachmentData deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        AttachmentData attachment;

        // A string such as "pic.jpg" gives an AttachmentData with only the photo set.
        if(json.isJsonPrimitive()){
            attachment = new AttachmentData();
            attachment.setPhoto(json.getAsString());

        }else{
            // A plain Gson is used so this adapter is not applied again to the nested object.
            Gson gson = new Gson();
            attachment = gson.fromJson(json, AttachmentData.class);
        }
        return attachment;
    }
}
