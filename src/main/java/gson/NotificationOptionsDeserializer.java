/*
 * Flattens a JSON object into NotificationOptions holding one Option per key, in the order
 * entrySet gives them; anything other than an object yields an empty list.
 */
package gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import models.NotificationOptions;
import models.Option;

public class NotificationOptionsDeserializer implements JsonDeserializer<NotificationOptions> {
    @Override
    public NotificationOptions deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        NotificationOptions options = new NotificationOptions();
        ArrayList<Option> optionsArray = new ArrayList<Option>();
        if(json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
            for(Map.Entry<String,JsonElement> entry : entrySet){
                Option option = new Option();
                option.setId(entry.getKey());
                // The value is its JSON text with every double quote removed, so "a":"yes" gives
                // value yes, "b":3 gives 3, and a nested {"c":"d"} gives {c:d}.
                option.setValue(entry.getValue().toString().replace("\"",""));
                optionsArray.add(option);
            }
        }
        options.setOptions(optionsArray);
        return options;
    }
}
