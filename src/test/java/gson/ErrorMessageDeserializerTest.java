/*
 * Checks the deserializer registered for String: a JSON array yields an empty string, while a JSON
 * string or object comes back as its own JSON text, quotes and braces included.
 */
package gson;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class ErrorMessageDeserializerTest {
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(String.class, new ErrorMessageDeserializer()).create();

    @Test
    public void anArrayGivesAnEmptyMessageAndAnythingElseKeepsItsJsonText() {
        assertEquals("", gson.fromJson("[]", String.class));
        assertEquals("\"Wrong password\"", gson.fromJson("\"Wrong password\"", String.class));
        assertEquals("{\"email\":\"taken\"}", gson.fromJson("{\"email\":\"taken\"}", String.class));
    }
}
