/*
 * Builds a MissionType from either a bare value, taken as the icon, or an object with icon and
 * name keys whose JSON nulls are skipped.
 */
package gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import models.MissionType;

public class MissionTypeDeserializer implements JsonDeserializer<MissionType> {
    @Override
    public MissionType deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        MissionType mission = new MissionType();
        if(json.isJsonPrimitive()){
            mission.setIcon(json.getAsString());
        }else{
            // Both keys must be present: get returns null for a missing key, and only an explicit
            // JSON null is skipped, leaving that field unset.
            if(!json.getAsJsonObject().get("icon").isJsonNull()){
                mission.setIcon(json.getAsJsonObject().get("icon").getAsString());
            }
            if(!json.getAsJsonObject().get("name").isJsonNull()){
                mission.setName(json.getAsJsonObject().get("name").getAsString());
            }
        }
        return mission;
    }
}
