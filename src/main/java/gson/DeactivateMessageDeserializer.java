/*
 * Reads an error or deactivation reply into an ErrorResponse by hand, copying only the keys that
 * are present. An array gives an empty response. An object fills the error code, message, access
 * token, alert, email flag and error params, and a bare primitive becomes the alert text. Any
 * other element leaves the response empty.
 */
package gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import models.ErrorParams;
import models.ErrorResponse;

public class DeactivateMessageDeserializer implements JsonDeserializer<ErrorResponse> {
    @Override
    public ErrorResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        ErrorResponse response;

        if(json.isJsonArray()){
            response = new ErrorResponse();
        }else{
            response = new ErrorResponse();
            if(json.isJsonObject()){

                JsonObject jsonObject = json.getAsJsonObject();

                    // Each field is set only when its key exists, so missing keys keep their
                    // defaults; {"err_code":5,"alert":"Closed"} sets code 5 and alert Closed and
                    // nothing else. getAsInt and getAsBoolean throw if a present value cannot be
                    // read as that type.
                    if(jsonObject.has("err_code")){
                        response.setErrorCode(jsonObject.get("err_code").getAsInt());
                    }
                    if(jsonObject.has("err_message")){
                        response.setErrorMessage(jsonObject.get("err_message").getAsString());
                    }
                    if(jsonObject.has("access_token")){
                        response.setAccessToken(jsonObject.get("access_token").getAsString());
                    }
                    if(jsonObject.has("alert")){
                        response.setAlertMessage(jsonObject.get("alert").getAsString());
                    }
                    if(jsonObject.has("get_email")){
                        response.setGetEmail(jsonObject.get("get_email").getAsBoolean());
                    }
                    // ErrorParams is attached whenever the key exists, but only a nested object
                    // fills its toast, so "err_params":[] still yields an empty ErrorParams rather
                    // than none.
                    if(jsonObject.has("err_params")){
                        ErrorParams errorParams = new ErrorParams();
                        JsonElement errParamsJson = jsonObject.get("err_params");
                        if(errParamsJson.isJsonObject()){
                            JsonObject errParamsObject = jsonObject.getAsJsonObject("err_params");
                            if(errParamsObject.has("toast")){
                                errorParams.setToast(errParamsObject.get("toast").getAsString());
                            }

                        }

                        response.setErrorParams(errorParams);
                    }
                }else if (json.isJsonPrimitive()){
                    response.setAlertMessage(json.getAsString());
                }
            }
        return response;
    }
}
