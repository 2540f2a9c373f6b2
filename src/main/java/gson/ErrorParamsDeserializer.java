/*
 * Parses ErrorParams by reflection, except that any JSON array gives an empty ErrorParams.
 */
package gson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import models.ErrorParams;

public class ErrorParamsDeserializer implements JsonDeserializer<ErrorParams> {
    @Override
    public ErrorParams deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        ErrorParams params;

        if(json.isJsonArray()){
            params = new ErrorParams();

        }else{
            // A plain Gson without this adapter is used so parsing does not call back into this
            // method; the element must match the ErrorParams fields.
            Gson gson = new Gson();
            params = gson.fromJson(json, ErrorParams.class);
        }
        return params;
    }
}
