/*
 * Stands in for the app's server, which is not available: routes each endpoint name to its
 * handler and answers in the envelope the app parses (http.HttpResponse):
 * {"result": "success"|"error", "message": {...}, "authenticated": bool, "coachmarks": [...]},
 * errors as {"err_code": N, "err_message": "..."} in "message". This class holds the device,
 * account, settings, profile and verification handlers; Missions holds the rest.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import server.Server.Request;
import server.State.Device;
import server.State.Session;
import server.State.User;

/**
 * Api turns each Request into a reply object. handle takes the shared lock, and route picks a
 * handler by endpoint name, using the method as well for settings and bio. A handler either
 * returns the envelope or a helper such as user or checkCountry throws Fail, whose prepared reply
 * is sent instead, and every reply then gets the authenticated flag. All handlers work on one
 * State: devices keyed by api key, sessions keyed by access token, the users, the seed, and the
 * outbox of messages "sent". The public synchronized methods let a test read or set that State
 * between requests.
 */
public class Api {

    static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    /**
     * An optional leading "+" and then 7 to 15 digits. verifyMobile removes spaces before
     * matching, so "+49 151 1234" is checked as "+491511234".
     */
    static final Pattern MOBILE = Pattern.compile("\\+?[0-9]{7,15}");

    /**
     * Every handler and public hook reads and changes this one State. The synchronized methods
     * share the Api lock, so a hook never sees a request half done.
     */
    final State state;
    final Missions missions;
    /**
     * Base URL of the running server, for links in e-mails and image addresses.
     */
    String baseUrl = "";

    public Api() {
        this(new State(State.loadSeed()));
    }

    Api(State state) {
        this.state = state;
        // Missions gets this Api and the same State. It must exist before the loop below, because
        // story is a Missions call.
        this.missions = new Missions(this, state);
        // Every user already in the State at start gets the same welcome story that signUp and a
        // first social sign-in give.
        for (User user : state.users.values()) {
            missions.story(user, "Welcome to SolnoVel", "Your first mission is waiting for you.", "solnovel://missions_list");
        }
    }

    /**
     * The e-mails and SMS the server has "sent" (password reset links, e-mail checks, mobile PINs),
     * oldest first.
     */
    public synchronized List<State.Message> getOutbox() {
        // This returns a copy, so a caller that keeps or clears the list leaves the server's
        // outbox unchanged.
        return new ArrayList<>(state.outbox);
    }

    /**
     * A user's cash balance, e.g. for a test to read what a reward claim took.
     */
    public synchronized int getCash(String email) {
        return state.userByEmail(email).cash;
    }

    /**
     * A user's reward account values, in the order of the seed's "reward_accounts".
     */
    public synchronized List<String> getRewardAccounts(String email) {
        return new ArrayList<>(state.userByEmail(email).rewardAccounts);
    }

    /**
     * Country of clients whose SIM and position tell none (default: the seed's "default_country");
     * null makes such a registration answer "failed".
     */
    public synchronized void setDefaultCountry(String countryCode) {
        state.defaultCountry = countryCode;
    }

    /**
     * The oldest app version the server serves (default: the seed's "min_app_version").
     */
    public synchronized void setMinAppVersion(String version) {
        // The value is written into the seed itself, which registerDevice reads on each call, so
        // the new minimum holds from the next registration.
        state.seed.addProperty("min_app_version", version);
    }

    /**
     * The account of this e-mail as a test reads it: points, cash, shares and its missions, oldest
     * first (id, mission_id, status, screener_answer, location_id, extra_minutes,
     * incomplete_reason, answers by task id, uploads by task id); null for no such account.
     */
    public synchronized JsonObject account(String email) {
        User user = state.userByEmail(email);
        if (user == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        // Each user mission becomes one object. obj drops null values, so a mission with no
        // screener answer, for example, has no "screener_answer" key.
        for (State.UserMission own : user.missions) {
            JsonObject answers = new JsonObject();
            for (Map.Entry<String, String> answer : own.answers.entrySet()) {
                answers.addProperty(answer.getKey(), answer.getValue());
            }
            JsonObject uploads = new JsonObject();
            for (Map.Entry<String, List<String>> upload : own.uploads.entrySet()) {
                // Gson turns each task's list of upload names into a JSON array of strings.
                uploads.add(upload.getKey(), new com.google.gson.Gson().toJsonTree(upload.getValue()));
            }
            list.add(obj("id", own.id, "mission_id", own.missionId, "status", own.status,
                    "screener_answer", own.screenerAnswer, "location_id", own.locationId, "extra_minutes", own.extraMinutes,
                    "incomplete_reason", own.incompleteReason, "answers", answers, "uploads", uploads));
        }
        return obj("points", user.points, "cash", user.cash, "shares", user.shares, "missions", list);
    }

    /**
     * The user started the mission minutesAgo minutes ago (on another phone, say): it is live on
     * the server, and starting it again resumes it. Returns the user mission's id.
     */
    public synchronized String startedEarlier(String email, String missionId, int minutesAgo) {
        State.UserMission live = new State.UserMission();
        live.id = state.newId();
        live.missionId = missionId;
        // The L makes the product a long: 40000 minutes gives 2,400,000,000 ms, which is past the
        // int range and would wrap in int arithmetic.
        live.started = System.currentTimeMillis() - minutesAgo * 60000L;
        state.userByEmail(email).missions.add(live);
        return live.id;
    }

    public synchronized JsonObject handle(Request r) {
        JsonObject reply;
        try {
            // Handlers report most errors by returning error(...). Helpers deeper down (user,
            // checkCountry, userWithCode) throw Fail instead, and the reply Fail carries is used
            // as it is.
            reply = route(r);
        } catch (Fail fail) {
            reply = fail.reply;
        }
        // This is set after the handler ran and on error replies too, so it shows the session
        // table as the handler left it: false once sign_out or deactivate ended the request's own
        // session.
        reply.addProperty("authenticated", state.sessions.containsKey(r.accessToken));
        return reply;
    }

    private JsonObject route(Request r) {
        // Here only settings and bio depend on the method: GET reads them and POST changes them.
        // Missions gets the same flag for its own endpoints.
        boolean post = "POST".equals(r.method);
        switch (r.endPoint) {
            case "register_device": return registerDevice(r);
            case "country_check": return countryCheck(r);
            case "verify_geo_location_country": return verifyGeoLocation(r);
            case "sign_in": return signIn(r);
            case "sign_up": return signUp(r);
            case "sign_out": return signOut(r);
            case "restore_password": return restorePassword(r);
            case "verify_password_code": return verifyPasswordCode(r);
            case "update_password": return updatePassword(r);
            case "notify_me": return notifyMe(r);
            // The terms and privacy texts come from the seed's "texts" object through text().
            case "terms": return ok(obj("terms", text("terms")));
            case "privacy_policy": return ok(obj("privacy", text("privacy")));
            case "update_device": return updateDevice(r);
            case "save_log": return saveLog(r);
            case "freewifitoken": return clientToken(r);
            case "confirm_email": return confirmEmail(r);
            case "settings": return post ? updateSettings(r) : settings(r);
            case "change_password": return changePassword(r);
            case "deactivate": return deactivate(r);
            case "remind_me_later": return remindMeLater(r);
            case "me": return profile(r);
            case "bio": return post ? updateBio(r) : bio(r);
            case "verify_email": return verifyEmail(r);
            case "verify_mobile": return verifyMobile(r);
            case "verify_gov_id": return verifyDocument(r, true);
            case "verify_business_card": return verifyDocument(r, false);
            // Any name not listed here, an unknown one included, goes to Missions, which answers
            // for it.
            default: return missions.route(r, post);
        }
    }

    // ---- envelope and helpers

    static class Fail extends RuntimeException {
        /**
         * The complete error envelope to send, as built by error(...).
         */
        final JsonObject reply;

        Fail(JsonObject reply) {
            // Suppression and the stack trace are switched off, because the exception only carries
            // a reply and needs no stack walk.
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    static JsonObject ok(JsonElement message) {
        return obj("result", "success", "message", message);
    }

    static JsonObject error(int code, String message) {
        return obj("result", "error", "message", obj("err_code", code, "err_message", message));
    }

    /**
     * An error whose message object carries more fields (err_params, notification_type, ...).
     */
    static JsonObject error(JsonObject message) {
        return obj("result", "error", "message", message);
    }

    static Fail fail(int code, String message) {
        return new Fail(error(code, message));
    }

    /**
     * The arguments are taken as key, value, key, value. Keys must be Strings and the count must
     * be even, or a ClassCastException or ArrayIndexOutOfBoundsException follows. For example
     * obj("a", 1, "b", null) gives {"a":1}.
     */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    static void put(JsonObject object, String key, Object value) {
        // A null value leaves the key out instead of writing JSON null, which is how optional
        // reply fields such as pending_cash disappear.
        if (value == null) {
            return;
        }
        if (value instanceof JsonElement) {
            object.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            object.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            object.addProperty(key, (Boolean) value);
        } else {
            // Strings and every other type are stored as their toString text.
            object.addProperty(key, value.toString());
        }
    }

    static boolean empty(String text) {
        // Besides null and blank text, the four letters "null" also count as empty, for example a
        // form field sent as "null".
        return text == null || text.trim().isEmpty() || text.equals("null");
    }

    /**
     * The same rule as the app's Utils.isValidPassword: 8 or more characters, upper and lower case.
     */
    static boolean validPassword(String password) {
        // Digits are not required. "Password" passes, with 8 characters in both cases, while
        // "password1" fails because it equals its lower-case form.
        return password != null && password.length() >= 8 && !password.equals(password.toLowerCase())
                && !password.equals(password.toUpperCase());
    }

    String text(String key) {
        // This reads one entry of the seed's "texts" object, such as "terms" or "bio_why".
        return State.string(state.seed.getAsJsonObject("texts"), key);
    }

    /**
     * The signed-in user of the request's access token; 401 when the token is missing or unknown.
     */
    User user(Request r) {
        Session session = state.sessions.get(r.accessToken);
        // A session whose user is no longer in the user table counts as no session.
        User user = session == null ? null : state.users.get(session.userId);
        // A deactivated account gets 401 too, even while a session of it is still listed.
        if (user == null || user.deactivated) {
            throw fail(401, "Your session has ended. Please sign in again.");
        }
        return user;
    }

    // ---- device and country

    private JsonObject registerDevice(Request r) {
        String deviceId = r.param("device_id");
        // The block list is checked before the version, so a blocked device running an old app
        // gets 405, not 501.
        for (JsonElement blocked : state.seed.getAsJsonArray("blocked_devices")) {
            if (blocked.getAsString().equals(deviceId)) {
                return error(405, "This device is blocked.");
            }
        }
        if (olderVersion(r.param("app_version"), State.string(state.seed, "min_app_version"))) {
            return error(501, "A new version of SolnoVel is available. Please update to continue.");
        }
        Device device = null;
        // Registering the same device_id again finds its record by scanning all devices and keeps
        // its api key. With no device_id nothing matches, and a new record is made each time.
        for (Device known : state.devices.values()) {
            if (deviceId != null && deviceId.equals(known.deviceId)) {
                device = known;
            }
        }
        if (device == null) {
            device = new Device();
            // The api key is a fresh State token and the key of the devices map, which the other
            // handlers look up with r.apiKey.
            device.apiKey = state.token();
            device.deviceId = deviceId;
            state.devices.put(device.apiKey, device);
        }
        // Both registration and country_check refresh the form fields and the country before
        // replying.
        describe(device, r);
        return ok(deviceReply(device));
    }

    private JsonObject countryCheck(Request r) {
        Device device = state.devices.get(r.apiKey);
        if (device == null) {
            // An unregistered caller gets a Device that is never stored. Its apiKey is null, so
            // its reply has no api_key, because obj drops nulls.
            device = new Device();
        }
        describe(device, r);
        return ok(deviceReply(device));
    }

    /**
     * Takes the device form and tells the country: SIM country, else the position, else the
     * server's own country.
     */
    private void describe(Device device, Request r) {
        device.appVersion = r.param("app_version");
        device.language = r.param("language");
        device.simCountry = r.param("sim_country_code");
        // Form fields win over the position the Request itself carries. A field that isn't a
        // number becomes 0 (see parse).
        double latitude = r.params.containsKey("latitude") ? parse(r.param("latitude")) : r.latitude;
        double longitude = r.params.containsKey("longitude") ? parse(r.param("longitude")) : r.longitude;
        JsonObject country = resolveCountry(device.simCountry, latitude, longitude);
        // This is null when even the default country is unknown, and deviceReply then answers
        // "failed".
        device.country = country == null ? null : country.get("code").getAsString();
    }

    private JsonObject resolveCountry(String simCountry, double latitude, double longitude) {
        // Countries are tried in this order: the SIM country code, then the country at the
        // position, then state.defaultCountry, which setDefaultCountry can change.
        JsonObject country = state.country(simCountry);
        if (country == null) {
            country = state.countryAt(latitude, longitude);
        }
        return country != null ? country : state.country(state.defaultCountry);
    }

    private static double parse(String number) {
        try {
            // Null or text that isn't a number gives 0 instead of an exception. parseDouble throws
            // NullPointerException or NumberFormatException, and both are RuntimeExceptions.
            return Double.parseDouble(number);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private JsonObject deviceReply(Device device) {
        JsonObject country = state.country(device.country);
        // There are three outcomes: "failed" when no country is known, otherwise "available" or
        // "not_available" from the country's "available" flag.
        String availability = country == null ? "failed"
                : country.get("available").getAsBoolean() ? "available" : "not_available";
        // default_location falls back on the seed's default_country, not on state.defaultCountry,
        // so setDefaultCountry does not change it.
        JsonObject home = country != null ? country : state.country(State.string(state.seed, "default_country"));
        boolean notifyMe = false;
        for (String entry : state.notifyMe) {
            // notifyMe stores each entry as "apiKey email". The trailing space keeps key "ab" from
            // matching an entry of key "abc".
            notifyMe |= entry.startsWith(device.apiKey + " ");
        }
        return obj("api_key", device.apiKey, "country_availability", availability,
                "country_name", country == null ? null : State.string(country, "name"), "notify_me", notifyMe,
                "default_location", State.string(home, "default_location"),
                "permissions_messages", state.seed.get("permissions_messages"));
    }

    private static boolean olderVersion(String version, String minimum) {
        if (version == null || minimum == null) {
            return false;
        }
        // Parts are compared as numbers, not text, and a missing part counts as 0. "1.2.10"
        // against "1.2.9" is not older (10 > 9); "1.2" against "1.2.1" is older (0 < 1).
        String[] have = version.split("\\.");
        String[] need = minimum.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            // Non-digits are removed first, so "3-beta" reads as 3, and a part made only of
            // letters reads as 0 because parse("") gives 0.
            int a = i < have.length ? (int) parse(have[i].replaceAll("[^0-9]", "")) : 0;
            int b = i < need.length ? (int) parse(need[i].replaceAll("[^0-9]", "")) : 0;
            if (a != b) {
                return a < b;
            }
        }
        // Equal versions are not older.
        return false;
    }

    private JsonObject verifyGeoLocation(Request r) {
        // Only the position carried by the request is used here; the SIM and form fields are not.
        JsonObject country = state.countryAt(r.latitude, r.longitude);
        if (country == null) {
            return error(431, "We could not tell your country from your location.");
        }
        Device device = state.devices.get(r.apiKey);
        if (device != null) {
            // the position tells the country of a device whose registration could not
            device.country = State.string(country, "code");
        }
        // Here country_availability is a boolean, unlike the "available" or "not_available" text
        // that deviceReply sends.
        return ok(obj("country_availability", country.get("available").getAsBoolean(),
                "detected_country_name", State.string(country, "name"),
                "detected_country_code", State.string(country, "code")));
    }

    /**
     * The app must be open in the requesting device's country (430 closed, 707 coming soon, 431
     * unknown).
     */
    private void checkCountry(Request r) {
        Device device = state.devices.get(r.apiKey);
        // A registered device is judged by its stored country, as set by describe or
        // verifyGeoLocation. An unknown api key falls back on the request's position and then on
        // the default country.
        JsonObject country = device != null ? state.country(device.country) : resolveCountry(null, r.latitude, r.longitude);
        if (country == null) {
            throw fail(431, "We could not tell your country.");
        }
        // coming_soon is checked before available, so a country flagged both coming soon and
        // unavailable gets 707, not 430.
        if (country.has("coming_soon") && country.get("coming_soon").getAsBoolean()) {
            throw new Fail(error(obj("err_code", 707, "err_message", "SolnoVel is coming soon to " + State.string(country, "name") + ".")));
        }
        if (!country.get("available").getAsBoolean()) {
            // Of the three errors, only 430 carries err_params.get_email.
            throw new Fail(error(obj("err_code", 430,
                    "err_message", "SolnoVel is not available in " + State.string(country, "name") + " yet.",
                    "err_params", obj("get_email", true))));
        }
    }

    private JsonObject updateDevice(Request r) {
        Device device = state.devices.get(r.apiKey);
        if (device == null) {
            return error(400, "Unknown device.");
        }
        // All three fields are overwritten, so one that is left out of the form becomes null.
        device.gcmSenderId = r.param("gcm_sender_id");
        device.pushStatus = r.param("push_notification_status");
        device.locationStatus = r.param("location_service_status");
        return ok(new JsonObject());
    }

    /**
     * A device's push state as update_device last set it: "gcm sender id, push status".
     */
    public synchronized String getPushState(String apiKey) {
        Device device = state.devices.get(apiKey);
        // The two values are joined with one space, and a field that update_device never received
        // reads as "null".
        return device.gcmSenderId + " " + device.pushStatus;
    }

    private JsonObject saveLog(Request r) {
        StringBuilder log = new StringBuilder(r.apiKey + " " + r.id + ":");
        for (Map.Entry<String, String> entry : r.params.entrySet()) {
            log.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
        }
        // New entries go at the end, which is why getLogs returns them oldest first.
        state.logs.add(log.toString());
        return ok(new JsonObject());
    }

    /**
     * The logs the app saved (save_log), oldest first, each as "apiKey id: field=value ...".
     */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(state.logs);
    }

    private JsonObject notifyMe(Request r) {
        String email = r.param("email");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return error(400, "Please enter a valid e-mail address.");
        }
        // Nothing checks for duplicates: asking twice adds a second entry, and deviceReply's
        // notify_me is true for the key either way.
        state.notifyMe.add(r.apiKey + " " + email);
        return ok(obj("alert", "Thank you! We will e-mail " + email + " when SolnoVel opens in your country."));
    }

    // ---- accounts

    private JsonObject signIn(Request r) {
        // The country check runs before any credential check, so a closed country answers 430 or
        // 707 even when the password is wrong.
        checkCountry(r);
        // With no login_type the call is the e-mail and password sign-in "0". Any other value is a
        // social type code (see socialName).
        String loginType = r.params.containsKey("login_type") ? r.param("login_type") : "0";
        String email = r.param("email");
        boolean isNew = false;
        User user;
        if (loginType.equals("0")) {
            user = state.userByEmail(email);
            if (user == null) {
                return error(404, "There is no account with this e-mail address.");
            }
            // A null password marks an account made by social sign-in only. The 412 names the
            // network to use in err_params.account_type.
            if (user.password == null) {
                return error(obj("err_code", 412, "err_message",
                        "This e-mail belongs to an account that signs in with " + socialName(user.socialOnlyType()) + ". Sign in with it?",
                        "err_params", obj("account_type", user.socialOnlyType())));
            }
            if (!user.password.equals(r.param("password"))) {
                return error(403, "The password is not correct.");
            }
        } else {
            String socialId = r.param("social_user_id");
            if (empty(socialId)) {
                return error(400, "The social account could not be read.");
            }
            // A known (type, id) pair signs in straight away. The branch below handles the first
            // sign-in with this social account.
            user = state.userBySocial(loginType, socialId);
            if (user == null) {
                User owner = empty(email) ? null : state.userByEmail(email);
                if (owner != null) {
                    // An existing e-mail account is joined only when the app repeats the call with
                    // merge=1; until then the answer is 409.
                    if (!"1".equals(r.param("merge"))) {
                        return error(409, "An account with " + email + " already exists. Merge this "
                                + socialName(loginType) + " account into it?");
                    }
                    user = owner;
                } else {
                    user = new User(state.newId());
                    user.email = empty(email) ? null : email;
                    user.referralCode = referralCode();
                    // The name is split at the first space only: "Ana Maria Lopez" gives first
                    // name "Ana" and last name "Maria Lopez". With no name sent, both stay empty.
                    String[] names = r.params.containsKey("social_user_name") ? r.param("social_user_name").split(" ", 2) : new String[]{""};
                    user.firstName = names[0];
                    user.lastName = names.length > 1 ? names[1] : "";
                    state.users.put(user.id, user);
                    missions.story(user, "Welcome to SolnoVel", "Your first mission is waiting for you.", "solnovel://missions_list");
                    isNew = true;
                }
                // Linking records the id twice: in social for userBySocial lookups, and in
                // connectedAccounts for the settings screen.
                user.social.put(loginType, socialId);
                user.connectedAccounts.put(loginType, obj("type", loginType, "id", socialId,
                        "name", r.param("social_user_name"), "image", r.param("picture"),
                        "token", r.param("social_access_token"), "secret", r.param("social_access_token_secret")));
            }
            // On every social sign-in these profile fields take the network's values when it sends
            // any; empty values keep the old ones.
            if (!empty(r.param("picture"))) {
                user.picture = r.param("picture");
            }
            if (!empty(r.param("gender"))) {
                user.gender = r.param("gender");
            }
            if (!empty(r.param("dob"))) {
                user.dateOfBirth = r.param("dob");
            }
        }
        // Blocked is checked before deactivated. A deactivated account is reactivated only when
        // the call is repeated with force=1.
        if (user.blocked) {
            return error(406, "Your account is blocked. Please contact SolnoVel support.");
        }
        if (user.deactivated) {
            if (!"1".equals(r.param("force"))) {
                return error(410, "Your account is deactivated. Sign in to reactivate it?");
            }
            user.deactivated = false;
        }
        // The count goes up before the reply is built, so showtokenscreen below sees 1 on the
        // first sign-in.
        user.signIns++;
        JsonObject reply = session(user, r.apiKey);
        // confirm_email is true only for a social sign-in to an account whose e-mail is not
        // verified.
        put(reply, "confirm_email", !loginType.equals("0") && !user.emailVerified);
        // The token screen is offered only on an account's first sign-in, when it has no client
        // token and the seed lists at least one.
        put(reply, "showtokenscreen", user.clientToken == null && user.signIns == 1
                && state.seed.getAsJsonObject("client_tokens").size() > 0);
        put(reply, "auth_facebook", false);
        put(reply, "new_user", isNew);
        return ok(reply);
    }

    static String socialName(String type) {
        // Type codes: "1" is Facebook, "2" Twitter, "3" Google; any other value, "0" and null
        // included, gives "Instagram".
        return "1".equals(type) ? "Facebook" : "2".equals(type) ? "Twitter" : "3".equals(type) ? "Google" : "Instagram";
    }

    /**
     * Opens a session for the user on the device and gives the sign-in reply's user fields.
     */
    private JsonObject session(User user, String apiKey) {
        Session session = new Session();
        // Each sign-in opens a new session with its own token. Earlier sessions of the user stay
        // valid until sign_out or deactivate.
        session.token = state.token();
        session.userId = user.id;
        session.apiKey = apiKey;
        state.sessions.put(session.token, session);
        // email, phone and picture are left out of the reply when they are null.
        return obj("access_token", session.token, "user_id", user.id, "name", user.name(), "email", user.email,
                "phone", user.phone, "picture", user.picture);
    }

    private String referralCode() {
        String code;
        do {
            // Six characters of a fresh token, upper-cased, are drawn again until no user owns
            // that code.
            code = state.token().substring(0, 6).toUpperCase();
        } while (state.userByReferralCode(code) != null);
        return code;
    }

    private JsonObject signUp(Request r) {
        checkCountry(r);
        String firstName = r.param("first_name");
        String lastName = r.param("last_name");
        String email = r.param("email");
        String password = r.param("password");
        // The checks run in this order and each returns before the account is made, so a failed
        // sign-up leaves no user behind.
        if (empty(firstName) || empty(lastName)) {
            return error(400, "Please enter your first and last name.");
        }
        if (email == null || !EMAIL.matcher(email).matches()) {
            return error(400, "Please enter a valid e-mail address.");
        }
        if (!validPassword(password)) {
            return error(400, "The password needs 8 or more characters with upper and lower case letters.");
        }
        User owner = state.userByEmail(email);
        // This is the same 412 as in signIn for an e-mail held by a social-only account. Any other
        // owner gets a plain 400.
        if (owner != null && owner.password == null) {
            return error(obj("err_code", 412, "err_message",
                    "This e-mail belongs to an account that signs in with " + socialName(owner.socialOnlyType()) + ". Sign in with it?",
                    "err_params", obj("account_type", owner.socialOnlyType())));
        }
        if (owner != null) {
            return error(400, "An account with this e-mail address already exists.");
        }
        User referrer = null;
        String code = r.param("referral_code");
        if (!empty(code)) {
            // A referral code that matches no user stops the sign-up instead of being ignored.
            referrer = state.userByReferralCode(code);
            if (referrer == null) {
                return error(400, "This referral code is not valid.");
            }
        }
        User user = new User(state.newId());
        user.firstName = firstName.trim();
        user.lastName = lastName.trim();
        user.email = email.trim();
        user.password = password;
        user.referralCode = referralCode();
        // The user is stored before refer runs, so Missions sees both accounts.
        state.users.put(user.id, user);
        if (referrer != null) {
            missions.refer(user, referrer);
        }
        missions.story(user, "Welcome to SolnoVel", "Your first mission is waiting for you.", "solnovel://missions_list");
        JsonObject reply = session(user, r.apiKey);
        put(reply, "new_user", true);
        return ok(reply);
    }

    private JsonObject signOut(Request r) {
        // user(r) is called only for its check, so an unknown token gets 401 rather than a
        // success.
        user(r);
        state.sessions.remove(r.accessToken);
        return ok(new JsonObject());
    }

    private JsonObject restorePassword(Request r) {
        User user = state.userByEmail(r.param("email"));
        if (user == null) {
            return error(404, "There is no account with this e-mail address.");
        }
        if (user.password == null) {
            // This uses 408 where signIn and signUp use 412 for the same case.
            return error(obj("err_code", 408, "err_message",
                    "This e-mail belongs to an account that signs in with " + socialName(user.socialOnlyType()) + ". Sign in with it?",
                    "err_params", obj("account_type", user.socialOnlyType())));
        }
        // A new code replaces the last one, so only the newest link works.
        user.passwordCode = state.token();
        state.outbox.add(new State.Message(user.email, "Reset your SolnoVel password: solnovel://reset_password?code="
                + user.passwordCode + "&user_id=" + user.id));
        return ok(obj("alert", "We sent a link to reset your password to " + user.email + "."));
    }

    private User userWithCode(Request r) {
        User user = state.users.get(r.param("user_id"));
        // One check serves both steps of the reset link. A user with no pending code always fails
        // it.
        if (user == null || user.passwordCode == null || !user.passwordCode.equals(r.param("password_code"))) {
            throw fail(400, "This link is not valid anymore. Please ask for a new one.");
        }
        return user;
    }

    private JsonObject verifyPasswordCode(Request r) {
        // This only checks the link; the code stays valid for update_password.
        userWithCode(r);
        return ok(new JsonObject());
    }

    private JsonObject updatePassword(Request r) {
        User user = userWithCode(r);
        if (!validPassword(r.param("new_password"))) {
            return error(400, "The password needs 8 or more characters with upper and lower case letters.");
        }
        user.password = r.param("new_password");
        // Clearing the code makes the link work only once. The reply signs the user in with a new
        // session.
        user.passwordCode = null;
        return ok(session(user, r.apiKey));
    }

    private JsonObject changePassword(Request r) {
        User user = user(r);
        // A social-only account, with its null password, can never pass this check.
        if (user.password == null || !user.password.equals(r.param("old_password"))) {
            return error(400, "The current password is not correct.");
        }
        if (!validPassword(r.param("new_password"))) {
            return error(400, "The new password needs 8 or more characters with upper and lower case letters.");
        }
        user.password = r.param("new_password");
        return ok(obj("alert", "Your password is changed."));
    }

    private JsonObject deactivate(Request r) {
        User user = user(r);
        // An account without a password is deactivated without one. The error puts its text in
        // err_params.toast and has no err_message.
        if (user.password != null && !user.password.equals(r.param("password"))) {
            return error(obj("err_code", 400, "err_params", obj("toast", "The password is not correct.")));
        }
        user.deactivated = true;
        // Every session of the user ends, the current one included, so the reply's authenticated
        // flag is false.
        for (Iterator<Session> it = state.sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().userId.equals(user.id)) {
                it.remove();
            }
        }
        return ok(new JsonObject());
    }

    private JsonObject clientToken(Request r) {
        User user = user(r);
        // The token is trimmed and upper-cased before the lookup, so " abc" finds the seed key
        // "ABC". A missing token looks up "".
        String token = r.params.containsKey("token") ? r.param("token").trim() : "";
        JsonElement club = state.seed.getAsJsonObject("client_tokens").get(token.toUpperCase());
        if (club == null) {
            return error(400, "This token is not valid.");
        }
        user.clientToken = token.toUpperCase();
        // The seed maps each client token to a club name, which is added to the user's clubs.
        user.clubs.add(club.getAsString());
        return ok(new JsonObject());
    }

    private JsonObject confirmEmail(Request r) {
        User user = user(r);
        String email = r.param("email");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return error(400, "Please enter a valid e-mail address.");
        }
        User owner = state.userByEmail(email);
        // Another user with this address gets 409; the caller's own address passes.
        if (owner != null && owner != user) {
            return error(409, "An account with " + email + " already exists. Merge your accounts?");
        }
        // A new address, compared ignoring case, loses its verified state; the same address keeps
        // it.
        if (!email.equalsIgnoreCase(user.email)) {
            user.email = email;
            user.emailVerified = false;
        }
        // Each call for an unverified address sends a new check, whose code replaces the last one.
        if (!user.emailVerified) {
            sendEmailCheck(user);
        }
        return ok(new JsonObject());
    }

    private void sendEmailCheck(User user) {
        user.emailCode = state.token();
        state.outbox.add(new State.Message(user.email, "Confirm your e-mail address for SolnoVel: " + baseUrl
                + "verify_email?code=" + user.emailCode));
    }

    /**
     * The e-mail link of verify_email / confirm_email was opened.
     */
    synchronized boolean confirmEmailLink(String code) {
        for (User user : state.users.values()) {
            // The first match wins. Clearing emailCode makes the link work only once, and a null
            // code never matches.
            if (code != null && code.equals(user.emailCode)) {
                user.emailVerified = true;
                user.emailCode = null;
                return true;
            }
        }
        return false;
    }

    private JsonObject remindMeLater(Request r) {
        // Only the time of the request is stored.
        user(r).remindLater = System.currentTimeMillis();
        return ok(new JsonObject());
    }

    // ---- settings

    private JsonObject settings(Request r) {
        User user = user(r);
        JsonArray connected = new JsonArray();
        for (JsonObject account : user.connectedAccounts.values()) {
            // the settings screens tell the accounts apart by name ("facebook"), not by code
            JsonObject shown = account.deepCopy();
            shown.addProperty("type", socialName(State.string(account, "type")).toLowerCase());
            connected.add(shown);
        }
        JsonArray accounts = new JsonArray();
        JsonArray kinds = state.seed.getAsJsonArray("reward_accounts");
        for (int i = 0; i < kinds.size(); i++) {
            JsonObject account = kinds.get(i).getAsJsonObject().deepCopy();
            // The seed's account kinds and the user's values are paired by position. A kind with
            // no value yet gets "".
            put(account, "value", i < user.rewardAccounts.size() ? user.rewardAccounts.get(i) : "");
            accounts.add(account);
        }
        JsonArray prefs = new JsonArray();
        for (JsonElement element : state.seed.getAsJsonArray("notification_prefs")) {
            JsonObject pref = element.getAsJsonObject();
            // values[0] holds the e-mail setting and values[1] the app setting. A preference the
            // user never set reads "1" for both.
            String[] values = user.notificationPrefs.get(State.string(pref, "id"));
            prefs.add(obj("id", pref.get("id"), "name", pref.get("name"),
                    "app_notification_status", values == null ? "1" : values[1],
                    "email_notification_status", values == null ? "1" : values[0]));
        }
        // language comes from the requesting device's record, so it is missing for an unregistered
        // api key.
        Device device = state.devices.get(r.apiKey);
        return ok(obj("connected_accounts", connected, "language", device == null ? null : device.language,
                "maps_app", "google", "rewards_accounts", accounts, "change_password", user.password != null,
                "deactivate_message", text("deactivate"), "referral_message_1", text("referral_1"),
                "referral_message_2", text("referral_2"), "max_allowed_radius", "50",
                "missions_upload", user.missionsUpload, "referred", user.referredBy != null,
                "referral_success_msg", text("referral_success"),
                "connected_accounts_micros", state.seed.get("connected_accounts_micros"),
                "nearby_notification_dist", user.nearbyDistance, "nearby_notification", user.nearbyNotification,
                "notifications_prefs", prefs));
    }

    private JsonObject updateSettings(Request r) {
        User user = user(r);
        // String.valueOf turns a missing op into "null", which falls to the default case; a switch
        // on a null String would throw NullPointerException.
        String op = String.valueOf(r.param("op"));
        switch (op) {
            case "missions_upload":
                if (!"0".equals(r.param("upload_missions_mode")) && !"1".equals(r.param("upload_missions_mode"))) {
                    return error(400, "Unknown upload mode.");
                }
                user.missionsUpload = r.param("upload_missions_mode");
                return ok(new JsonArray());
            case "update_notification_prefs": {
                String id = r.param("pref_id");
                if (!hasPref(id) || !("1".equals(r.param("value")) || "0".equals(r.param("value")))) {
                    return error(400, "Unknown notification preference.");
                }
                // Preferences marked "_required" in the seed accept only "1".
                if (state.find("notification_prefs", id).has("_required") && "0".equals(r.param("value"))) {
                    return error(400, "Notifications about your account can't be turned off.");
                }
                String[] values = user.notificationPrefs.get(id);
                if (values == null) {
                    // A new entry starts with both channels on, matching what settings shows for
                    // an unset preference.
                    values = new String[]{"1", "1"};
                    user.notificationPrefs.put(id, values);
                }
                // values[0] e-mail ("1"), values[1] app ("2")
                values["2".equals(r.param("notification_type")) ? 1 : 0] = r.param("value");
                return ok(new JsonArray());
            }
            case "rewards_accounts": {
                user.rewardAccounts.clear();
                String joined = r.param("rewards_accounts");
                // The -1 keeps trailing empty parts, so "a,,b," gives four values ("a", "", "b",
                // "") and the positions stay matched with the seed's kinds. A missing parameter
                // clears the list.
                for (String value : joined == null ? new String[0] : joined.split(",", -1)) {
                    user.rewardAccounts.add(value.trim());
                }
                return ok(new JsonArray());
            }
            case "nearby_notification": {
                String distance = r.param("nearby_notification_dist");
                // switched off, the app sends 0
                if ("1".equals(r.param("nearby_notification")) && (parse(distance) <= 0 || parse(distance) > 50)) {
                    return error(400, "The distance must be between 1 and 50 km.");
                }
                // The distance is stored as sent even when the notification is off. Only switching
                // it on checks that the distance lies in (0, 50], and text that isn't a number
                // counts as 0.
                user.nearbyNotification = "1".equals(r.param("nearby_notification")) ? "1" : "0";
                user.nearbyDistance = distance;
                return ok(new JsonArray());
            }
            case "verify_account": {
                String type = r.param("account_type");
                String socialId = r.param("social_user_id");
                if (empty(type)) {
                    return error(400, "The account could not be read.");
                }
                if (empty(socialId)) {
                    // an empty id unlinks the account
                    user.social.remove(type);
                    user.connectedAccounts.remove(type);
                    return ok(new JsonObject());
                }
                // A social account may belong to only one user. Linking it again to the same user
                // replaces the stored name and tokens.
                User owner = state.userBySocial(type, socialId);
                if (owner != null && owner != user) {
                    return error(400, "This " + socialName(type) + " account is linked to another SolnoVel account.");
                }
                user.social.put(type, socialId);
                user.connectedAccounts.put(type, obj("type", type, "id", socialId, "name", r.param("social_user_name"),
                        "token", r.param("social_access_token"), "secret", r.param("social_access_token_secret")));
                return ok(new JsonObject());
            }
            default:
                // op is shown as received, which is "null" when it was missing.
                return error(400, "Unknown operation " + op + ".");
        }
    }

    private boolean hasPref(String id) {
        return id != null && state.find("notification_prefs", id) != null;
    }

    // ---- profile

    private JsonObject profile(Request r) {
        User user = user(r);
        int level = 0;
        JsonArray levels = state.seed.getAsJsonArray("levels");
        for (int i = 0; i < levels.size(); i++) {
            // Levels are read in seed order, and the last one whose points threshold is met wins.
            // With thresholds 0, 100 and 300 and 150 points, level is 1.
            if (user.points >= levels.get(i).getAsJsonObject().get("points").getAsInt()) {
                level = i;
            }
        }
        JsonObject current = levels.get(level).getAsJsonObject();
        // At the top level, next is the current level itself.
        JsonObject next = level + 1 < levels.size() ? levels.get(level + 1).getAsJsonObject() : current;
        int from = current.get("points").getAsInt();
        int to = next.get("points").getAsInt();
        // Continuing the example: from is 100 and to is 300, so (150 − 100) × 100 / 200 gives 25%,
        // and level_up is 150. At the top level to equals from, and the fixed 100 avoids a
        // division by zero.
        int progress = to == from ? 100 : (user.points - from) * 100 / (to - from);
        // Failed and abandoned missions count alike. Totals 0 to 3 give the flag steps, and 4 or
        // more gives "Suspended".
        int failed = missions.countMissions(user, "failed") + missions.countMissions(user, "abandoned");
        String[] health = failed == 0 ? new String[]{"healthallgood", "100%", "All good"}
                : failed == 1 ? new String[]{"healthflag1", "75%", "Flag 1"}
                : failed == 2 ? new String[]{"healthflag2", "50%", "Flag 2"}
                : failed == 3 ? new String[]{"healthflag3", "25%", "Flag 3"}
                : new String[]{"healthsuspended", "0%", "Suspended"};
        // true asks for pending cash and false for pending points. A total of zero leaves the key
        // out of the reply.
        int pendingCash = missions.pendingCredit(user, true);
        int pendingPoints = missions.pendingCredit(user, false);
        JsonObject reply = obj("picture", user.picture, "name", user.name(), "bio_percentage", bioPercentage(user) + "%",
                "level_name", State.string(current, "name"), "rank_name", "#" + missions.rank(user, null),
                "invite_friends_message", "Invite your friends with your code " + user.referralCode,
                "points", String.valueOf(user.points), "pending_points", pendingPoints > 0 ? String.valueOf(pendingPoints) : null,
                "cash", String.valueOf(user.cash), "pending_cash", pendingCash > 0 ? String.valueOf(pendingCash) : null,
                "currency", State.string(state.seed, "currency"),
                "health_icon", health[0], "health_percentage", health[1], "health_label", health[2],
                "pending_notifications", String.valueOf(missions.unreadNotifications(user)),
                "level_up", String.valueOf(Math.max(0, to - user.points)), "level_up_name", State.string(next, "name"),
                "level_up_percentage", progress + "%", "help_center_link", text("help_center"), "about", text("about"),
                "user_verifications", verifications(user),
                "user_verifications_switches", obj("email", true, "mobile", true, "government_id", true, "business_card", true),
                "user_verifications_micros", state.seed.get("verification_micros"));
        // Missions adds the coachmarks of the "profile" screen to the envelope.
        return missions.withCoachmarks(ok(reply), "profile");
    }

    private JsonObject verifications(User user) {
        // Each channel reads 1 when verified, 2 when a check is under way (a code was sent) and 0
        // otherwise. government_id and business_card carry the user's stored state, which
        // verifyDocument sets to 2.
        return obj("email", user.emailVerified ? 1 : user.emailCode != null ? 2 : 0,
                "mobile", user.mobileVerified ? 1 : user.pin != null ? 2 : 0,
                "government_id", user.governmentId, "business_card", user.businessCard);
    }

    /**
     * BIO_PARAMS[i] is the form field of the list BIO_LISTS[i], so the two arrays must keep the
     * same order and length.
     */
    private static final String[] BIO_LISTS = {"country", "nationality", "education", "occupation", "income", "languages"};
    private static final String[] BIO_PARAMS = {"country_id", "nationality_id", "education_id", "occupation_id", "income_level_id", "language_id"};

    private int bioPercentage(User user) {
        // Seven fields plus six lists make 13 parts. With 10 filled the result is 10 × 100 / 13 =
        // 76% (integer division); all filled gives 100%.
        String[] fields = {user.firstName, user.lastName, user.email, user.dateOfBirth, user.gender, user.employer, user.picture};
        int filled = 0;
        for (String field : fields) {
            filled += empty(field) ? 0 : 1;
        }
        for (String list : BIO_LISTS) {
            filled += empty(user.bio.get(list)) ? 0 : 1;
        }
        return filled * 100 / (fields.length + BIO_LISTS.length);
    }

    private JsonObject bio(Request r) {
        User user = user(r);
        JsonObject reply = obj("completed", bioPercentage(user) + "%", "why", text("bio_why"),
                "first_name", user.firstName, "last_name", user.lastName, "email", user.email,
                "date_of_birth", user.dateOfBirth, "gender", user.gender, "employer", user.employer, "picture", user.picture);
        JsonObject lists = state.seed.getAsJsonObject("bio_lists");
        for (String list : BIO_LISTS) {
            String saved = user.bio.get(list);
            JsonArray items = new JsonArray();
            for (JsonElement element : lists.getAsJsonArray(list)) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                // saved holds comma-separated ids, so "1,2" checks the items with ids "1" and "2".
                // With nothing saved every item is unchecked and "saved" is left out.
                put(item, "checked", saved != null && Arrays.asList(saved.split(",")).contains(State.string(item, "id")));
                items.add(item);
            }
            reply.add(list, obj("saved", saved, "list", items));
        }
        return ok(reply);
    }

    private JsonObject updateBio(Request r) {
        User user = user(r);
        String email = r.param("email");
        // The same address in another case changes nothing. A new one must be valid and unused,
        // and it loses its verified state.
        if (email != null && !email.equalsIgnoreCase(user.email)) {
            if (!EMAIL.matcher(email).matches()) {
                return error(400, "Please enter a valid e-mail address.");
            }
            if (state.userByEmail(email) != null) {
                return error(400, "An account with this e-mail address already exists.");
            }
            user.email = email;
            user.emailVerified = false;
        }
        // Only fields present in the form change, and an empty string clears one.
        if (r.param("first_name") != null) {
            user.firstName = r.param("first_name");
        }
        if (r.param("last_name") != null) {
            user.lastName = r.param("last_name");
        }
        if (r.param("date_of_birth") != null) {
            user.dateOfBirth = r.param("date_of_birth");
        }
        if (r.param("gender") != null) {
            user.gender = r.param("gender");
        }
        if (r.param("employer") != null) {
            user.employer = r.param("employer");
        }
        JsonObject lists = state.seed.getAsJsonObject("bio_lists");
        for (int i = 0; i < BIO_LISTS.length; i++) {
            String id = r.param(BIO_PARAMS[i]);
            if (id != null) {
                // languages may hold several ids, e.g. "1,2"
                for (String one : id.split(",")) {
                    boolean known = false;
                    for (JsonElement item : lists.getAsJsonArray(BIO_LISTS[i])) {
                        known |= one.trim().equals(State.string(item.getAsJsonObject(), "id"));
                    }
                    // Each list is checked when its turn comes, so after an unknown id the fields
                    // above and the earlier lists keep their new values.
                    if (!known) {
                        return error(400, "Unknown " + BIO_LISTS[i] + ".");
                    }
                }
                // The id text is stored as sent, for example "1,2".
                user.bio.put(BIO_LISTS[i], id);
            }
        }
        Server.Upload picture = r.files.get("file");
        if (picture != null) {
            // Only the presence of an upload named "file" matters here. The picture path is built
            // from the user id, and this method does not read the upload.
            user.picture = "img/user_" + user.id + ".png";
        }
        return ok(obj("alert", "Your BIO is saved."));
    }

    // ---- verifications

    private JsonObject verifyEmail(Request r) {
        User user = user(r);
        if (user.email == null) {
            return error(400, "Please add your e-mail address in your BIO first.");
        }
        if (user.emailVerified) {
            return error(400, "Your e-mail address is already verified.");
        }
        // As in confirmEmail, a new code replaces any earlier one.
        sendEmailCheck(user);
        return ok(obj("alert", "We sent a verification link to " + user.email + "."));
    }

    private JsonObject verifyMobile(Request r) {
        User user = user(r);
        if ("verify_code".equals(r.param("op"))) {
            // A wrong code leaves the pin in place, so the user can try again.
            if (user.pin == null || !user.pin.equals(r.param("code"))) {
                return error(400, "The code is not correct.");
            }
            // The number becomes the phone only now; until then it waits in mobilePending.
            user.phone = user.mobilePending;
            user.mobileVerified = true;
            user.pin = null;
            return ok(obj("alert", "Your mobile number is verified."));
        }
        String mobile = r.param("mobile_no");
        if (mobile != null && mobile.startsWith(" ")) {
            // an unencoded "+" arrives as a space
            mobile = "+" + mobile.substring(1);
        }
        // For example, " 49 151 1234567" becomes "+49 151 1234567" and then "+491511234567", which
        // has 12 digits and passes.
        if (mobile == null || !MOBILE.matcher(mobile.replace(" ", "")).matches()) {
            return error(400, "Please enter a valid mobile number.");
        }
        user.mobilePending = mobile.replace(" ", "");
        // A new 4-digit pin replaces any earlier one, and the SMS goes to the outbox addressed to
        // the number.
        user.pin = state.digits(4);
        state.outbox.add(new State.Message(user.mobilePending, "SolnoVel verification code: \"" + user.pin + "\""));
        return ok(obj("alert", "We sent a code to " + user.mobilePending + "."));
    }

    /**
     * A photo of a government ID or business card goes to review (state 2). Its errors carry
     * err_message as an object with "alert", which is what these callers read.
     */
    private JsonObject verifyDocument(Request r, boolean governmentId) {
        User user = user(r);
        Server.Upload file = r.files.get("file");
        // A missing file and an empty file fail alike.
        if (file == null || file.size == 0) {
            return error(obj("err_code", 400, "err_message", obj("alert", "The photo could not be read. Please try again."),
                    "err_params", new JsonObject()));
        }
        if (governmentId) {
            // The state is set to 2 whatever it was before.
            user.governmentId = 2;
        } else {
            user.businessCard = 2;
        }
        String review = "Thank you! We will review your " + (governmentId ? "ID" : "business card") + " within 2 working days.";
        // UserVerificationActivity shows "alert"
        return ok(obj("micro_text", "Pending review", "review_alert_text", review, "alert", review));
    }
}
