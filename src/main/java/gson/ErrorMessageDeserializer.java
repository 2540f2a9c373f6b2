/*
 * Reads a value as its JSON text and maps any array to the empty string; a JSON string keeps its
 * quotes, so "oops" comes back as six characters.
 */
package gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ErrorMessageDeserializer implements JsonDeserializer<String> {
    @Override
    public String deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        String str;
        if(json.isJsonArray())
            str = "";
        else
            str = json.toString();

        return str;
    }
}
