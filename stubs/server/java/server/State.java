/*
 * Stands in for the app's server, which is not available: the server's own state (devices,
 * users, sessions, user missions, claims) and the seed data it starts from
 * (stubs/server/resources/server/seed.json).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {

    final JsonObject seed;
    final Map<String, Device> devices = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final List<Message> outbox = new ArrayList<>();
    final List<String> notifyMe = new ArrayList<>();
    final List<String> logs = new ArrayList<>();
    /**
     * Country of clients whose SIM and position give none (the server's own country).
     */
    String defaultCountry;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    State(JsonObject seed) {
        this.seed = seed;
        defaultCountry = string(seed, "default_country");
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject data = element.getAsJsonObject();
            User user = new User(string(data, "id"));
            user.firstName = string(data, "first_name");
            user.lastName = string(data, "last_name");
            user.email = string(data, "email");
            user.password = string(data, "password");
            user.emailVerified = true;
            user.signIns = 1;
            user.points = data.get("points").getAsInt();
            user.cash = data.get("cash").getAsInt();
            user.blocked = data.has("blocked") && data.get("blocked").getAsBoolean();
            user.clientToken = string(data, "client_token");
            user.referralCode = string(data, "referral_code");
            if (data.has("claims")) {
                for (JsonElement element2 : data.getAsJsonArray("claims")) {
                    JsonObject old = element2.getAsJsonObject();
                    Claim claim = new Claim();
                    claim.id = user.claims.size() + 1;
                    claim.cardId = string(old, "card");
                    claim.date = System.currentTimeMillis() - old.get("days_ago").getAsLong() * 86400000L;
                    claim.due = claim.date + (old.has("due_days") ? old.get("due_days").getAsLong() * 86400000L : 0);
                    user.claims.add(claim);
                }
            }
            if (data.has("done_cards")) {
                for (JsonElement card : data.getAsJsonArray("done_cards")) {
                    user.doneCards.add(card.getAsString());
                }
            }
            if (data.has("social_type")) {
                user.social.put(string(data, "social_type"), string(data, "social_id"));
            }
            users.put(user.id, user);
        }
    }

    static JsonObject loadSeed() {
        InputStream in = State.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IllegalStateException("server/seed.json is not on the class path");
        }
        return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    String token() {
        return new java.math.BigInteger(128, random).toString(16);
    }

    /**
     * A numeric code of the given length, e.g. a mobile PIN.
     */
    String digits(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (email != null && email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    User userBySocial(String type, String socialId) {
        for (User user : users.values()) {
            if (socialId != null && socialId.equals(user.social.get(type))) {
                return user;
            }
        }
        return null;
    }

    User userByReferralCode(String code) {
        for (User user : users.values()) {
            if (code != null && code.equalsIgnoreCase(user.referralCode)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The seed object of a list (missions, clubs, ...) with this id, or null.
     */
    JsonObject find(String list, String id) {
        for (JsonElement element : seed.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject country(String code) {
        if (code == null) {
            return null;
        }
        for (JsonElement element : seed.getAsJsonArray("countries")) {
            if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The seed country whose box (south, west, north, east) holds the position, or null.
     */
    JsonObject countryAt(double latitude, double longitude) {
        if (latitude == 0 && longitude == 0) {
            return null;
        }
        for (JsonElement element : seed.getAsJsonArray("countries")) {
            JsonArray box = element.getAsJsonObject().getAsJsonArray("box");
            if (latitude >= box.get(0).getAsDouble() && longitude >= box.get(1).getAsDouble()
                    && latitude <= box.get(2).getAsDouble() && longitude <= box.get(3).getAsDouble()) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static class Device {
        String apiKey;
        String deviceId;
        String appVersion;
        String language;
        String simCountry;
        /**
         * Resolved at registration; null when it could not be told.
         */
        String country;
        String gcmSenderId;
        String pushStatus;
        String locationStatus;
    }

    static class Session {
        String token;
        String userId;
        String apiKey;
    }

    static class User {
        final String id;
        String firstName;
        String lastName;
        String email;
        String password;
        String phone;
        String picture;
        String gender;
        String dateOfBirth;
        String employer;
        /**
         * Social account type ("1" Facebook, "2" Twitter, "3" Google, "4" Instagram) to its id.
         */
        final Map<String, String> social = new LinkedHashMap<>();
        final Map<String, JsonObject> connectedAccounts = new LinkedHashMap<>();
        /**
         * BIO list answers: country, nationality, education, occupation, income, languages.
         */
        final Map<String, String> bio = new HashMap<>();
        int points;
        int cash;
        String referralCode;
        String referredBy;
        String clientToken;
        int signIns;
        boolean emailVerified;
        String emailCode;
        String mobilePending;
        String pin;
        boolean mobileVerified;
        int governmentId;
        int businessCard;
        boolean blocked;
        boolean deactivated;
        String passwordCode;
        final Set<String> clubs = new HashSet<>();
        final Set<String> doneCards = new HashSet<>();
        String missionsUpload = "0";
        String nearbyNotification = "0";
        String nearbyDistance = "5";
        final Map<String, String[]> notificationPrefs = new HashMap<>();
        final List<String> rewardAccounts = new ArrayList<>();
        /**
         * Saved mission filter: sort_by, keyword, distance, mission_type, brands.
         */
        final Map<String, String> filter = new HashMap<>();
        final List<UserMission> missions = new ArrayList<>();
        final List<Claim> claims = new ArrayList<>();
        final List<JsonObject> stories = new ArrayList<>();
        final Set<String> openedNotifications = new HashSet<>();
        long remindLater;
        long shares;

        User(String id) {
            this.id = id;
        }

        String name() {
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }

        /**
         * "1" Facebook, "2" Twitter, "3" Google, or null for an account that has a password.
         */
        String socialOnlyType() {
            return password == null && !social.isEmpty() ? social.keySet().iterator().next() : null;
        }
    }

    static class UserMission {
        String id;
        String missionId;
        /**
         * live, in_review, completed, failed or abandoned.
         */
        String status = "live";
        long started;
        long finished;
        int extraMinutes;
        String screenerAnswer;
        String locationId;
        String incompleteReason;
        final Map<String, String> answers = new LinkedHashMap<>();
        final Map<String, List<String>> uploads = new LinkedHashMap<>();
        boolean rewarded;
    }

    static class Claim {
        int id;
        String cardId;
        long date;
        /**
         * When the partner delivers it: PENDING before, RECEIVED after.
         */
        long due;
        String account;
        String code;

        String status() {
            return System.currentTimeMillis() >= due ? "RECEIVED" : "PENDING";
        }
    }

    /**
     * An e-mail or SMS the server "sent".
     */
    public static class Message {
        public final String to;
        public final String text;

        Message(String to, String text) {
            this.to = to;
            this.text = text;
        }
    }
}
