package utils;

/**
 * Builds the request URLs. Every call has the same path form as
 * com.solnovel.revamp.rest.ApiInterface:
 * api/{apiKey}/{api_version}/{latitude},{longitude}/{endPoint}/{id}/{accessToken}/{start}.
 * The server base address is a setting: the system property "solnovel.baseUrl" (ending in "/").
 */
public class Urls {

    private static final String API_VERSION = "4.9";

    private static final String BASE_URL = System.getProperty("solnovel.baseUrl", "https://api.solnovel.com/");

    /**
     * Last known position, set by BaseActivity on every location fix. "0" until the first fix.
     */
    public static String latitude = "0";
    public static String longitude = "0";

    /**
     * Base address shared with the Retrofit client.
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * For example key "k", 25.2, 55.3, "missions", "0", token "t" and start 20 give
     * BASE + "api/k/4.9/25.2,55.3/missions/0/t/20".
     */
    public static String formatUrl(String apiKey, String latitude, String longitude, String endPoint,
                                   String id, String accessToken, int start) {
        return BASE_URL + "api/" + apiKey + "/" + API_VERSION + "/" + latitude + "," + longitude + "/"
                + endPoint + "/" + id + "/" + accessToken + "/" + start;
    }
}
