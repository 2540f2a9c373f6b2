/*
 * Stands in for the app's server, which is not available: missions (list, map, filters, details,
 * start, answers, uploads, completion, cards), the user's missions, clubs, rewards and claims,
 * and the profile lists (badges, timeline, top users, crowd, inbox), worked out from the state.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import server.Server.Request;
import server.State.Claim;
import server.State.User;
import server.State.UserMission;

import static server.Api.empty;
import static server.Api.error;
import static server.Api.fail;
import static server.Api.obj;
import static server.Api.ok;
import static server.Api.put;

class Missions {

    /**
     * Page size used by page(); Request.start is an item offset, not a page number, so the second
     * page is start=10.
     */
    static final int PAGE = 10;
    /**
     * Time the class was loaded; raffle draw dates in cardJson are counted from it, so they move
     * whenever the server starts again.
     */
    private static final long STARTED = System.currentTimeMillis();
    /**
     * Milliseconds per minute, used for mission time limits, elapsed minutes and the timeline's
     * "ago" text.
     */
    private static final long MINUTE = 60000L;

    private final Api api;
    private final State state;

    Missions(Api api, State state) {
        this.api = api;
        this.state = state;
    }

    /**
     * post decides between the read and write handlers of endpoints that serve both, and an id of
     * "0" means the whole list rather than one item: GET missions with id "0" gives list(r,
     * "list"), with id "7" gives details.
     */
    JsonObject route(Request r, boolean post) {
        switch (r.endPoint) {
            case "missions":
                if (post) {
                    return missionOperation(r);
                }
                return "0".equals(r.id) ? list(r, "list") : details(r);
            case "map": return list(r, "map");
            case "nearby_missions": return list(r, "nearby");
            case "missions_filter": return filterOptions(r);
            case "save_filter": return saveFilter(r);
            case "submit_task": return submitAnswers(r);
            case "submit_completed": return submitCompleted(r);
            case "scratch": return scratch(r);
            case "scratched": return scratched(r);
            case "save_flash_mission": return cardDone(r, "flash", r.param("flash_mission_id"));
            case "save_video_card_view": return cardDone(r, "video", r.param("card_id"));
            // Here id is a UserMission id, not a seed mission id: if it names one of the caller's
            // own records the result screen is served, otherwise (including "0") the grouped list.
            case "my_missions": return userMission(api.user(r), r.id) != null ? result(r) : myMissions(r);
            // A GET on abandon only hands back the seed's reason list and does not resolve the
            // user.
            case "abandon": return post ? abandon(r) : ok(state.seed.get("abandon_reasons"));
            case "shared": return shared(r);
            case "save_referral": return saveReferral(r);
            case "nearby_notification": return nearbyNotification(r);
            // POST joins or leaves the club named by id; GET with id "0" lists every club, any
            // other id shows that one club.
            case "clubs": return post ? joinOrLeave(r) : "0".equals(r.id) ? clubs(r) : club(r);
            case "rewards_categories": return rewardCategories(r);
            case "rewards": return claim(r);
            case "rewards_history": return rewardsHistory(r);
            case "badges": return badges(r);
            case "timeline": return timeline(r);
            case "top10list": return topUsers(r);
            case "mycrowd": return myCrowd(r);
            case "notificationlist": return notifications(r);
            case "notification_opened": return notificationOpened(r);
            default: return error(404, "Unknown endpoint " + r.endPoint + ".");
        }
    }

    // ---- helpers

    JsonObject withCoachmarks(JsonObject reply, String screen) {
        // Coachmarks are looked up by screen name in the seed's "coachmarks" object; a screen with
        // no entry gets no coachmarks key at all.
        JsonElement coachmarks = state.seed.getAsJsonObject("coachmarks").get(screen);
        if (coachmarks != null) {
            reply.add("coachmarks", coachmarks);
        }
        return reply;
    }

    static JsonObject toast(String message) {
        // The same message is placed both under notification.message and under a top-level "toast"
        // key, so a reader of either shape finds it.
        return obj("notification_type", "toast", "notification", obj("message", message), "toast", message);
    }

    /**
     * An error that also carries a toast notification, for callers that read its type in any case.
     */
    static JsonObject toastError(int code, String message) {
        // Builds the toast body first and then adds err_code and err_message to it before wrapping
        // it with Api.error, so one object carries both the error and the toast.
        JsonObject body = toast(message);
        put(body, "err_code", code);
        put(body, "err_message", message);
        return error(body);
    }

    private static boolean isCard(JsonObject mission) {
        // Seed "missions" also holds cards (scratch, flash, video), told apart only by having
        // card_type; cards get no tasks, no details page and no start.
        return mission.has("card_type");
    }

    private static int number(JsonObject object, String key, int otherwise) {
        // A missing object, a missing key or JSON null all give otherwise; any other value is read
        // as a string and parsed by toInt, so "12.7" gives 12 and "abc" gives otherwise.
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? otherwise : toInt(value.getAsString(), otherwise);
    }

    private static int toInt(String text, int otherwise) {
        try {
            // Parsing as a double accepts decimal strings and the cast truncates toward zero
            // ("-2.9" gives -2); a null text throws NullPointerException, which the
            // RuntimeException catch turns into otherwise, as happens for an absent filter key.
            return (int) Double.parseDouble(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static String gmt(long time) {
        // A new formatter per call; the GMT "yyyy-MM-dd HH:mm:ss" text it writes is what timeline
        // parses back from stored stories.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    private static <T> List<T> page(List<T> items, int start) {
        // start is clamped into 0..size, so with 23 items start 20 gives items 20 to 22, start 30
        // gives an empty list and a negative start gives the first ten; the result is a subList
        // view of items.
        int from = Math.max(0, Math.min(start, items.size()));
        return items.subList(from, Math.min(items.size(), from + PAGE));
    }

    private static JsonArray array(List<? extends JsonElement> items) {
        // Adds each element to a new JsonArray in list order.
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }

    /**
     * Matches on the user's own record id (UserMission.id), not on the seed missionId; gives null
     * when the user has no such record.
     */
    UserMission userMission(User user, String id) {
        for (UserMission mission : user.missions) {
            if (mission.id.equals(id)) {
                return mission;
            }
        }
        return null;
    }

    private UserMission ownMission(User user, Request r) {
        // The user_mission_id parameter must name one of the caller's records; otherwise the
        // handler ends by throwing the 404 built by Api.fail.
        UserMission mission = userMission(user, r.param("user_mission_id"));
        if (mission == null) {
            throw fail(404, "This mission is not one of yours.");
        }
        return mission;
    }

    /**
     * Counts records whose status is exactly the given string, e.g. "completed" leaves out
     * "in_review".
     */
    int countMissions(User user, String status) {
        int count = 0;
        for (UserMission mission : user.missions) {
            count += mission.status.equals(status) ? 1 : 0;
        }
        return count;
    }

    void story(User user, String title, String text, String deepLink) {
        // Stories are inserted at index 0 so the list runs newest first, which timeline's paging
        // relies on; the time is stored as gmt text and parsed back there.
        user.stories.add(0, obj("title", title, "story", text, "icon", "img/story.png", "deep_link", deepLink,
                "time", gmt(System.currentTimeMillis()), "read", false, "share", ""));
    }

    /**
     * The new user joins the referrer's crowd; both get the referral points.
     */
    void refer(User user, User referrer) {
        // Both sides get the same seed "referral_points" (0 when absent), e.g. 50 points gives +50
        // to each; this method does not check for an earlier referral, which saveReferral does
        // before calling it.
        int points = number(state.seed, "referral_points", 0);
        user.referredBy = referrer.id;
        user.points += points;
        referrer.points += points;
        story(referrer, "Your crowd grows", user.name() + " joined with your code. +" + points + " points", "solnovel://mycrowd");
    }

    // ---- missions list, map, nearby

    private double distance(JsonObject mission, Request r) {
        // Gives -1 when the device sent no position (latitude and longitude both 0 count as none)
        // or the mission has no locations_list; otherwise the great-circle distance in kilometres
        // to the nearest of its locations.
        if ((r.latitude == 0 && r.longitude == 0) || !mission.has("locations_list")) {
            return -1;
        }
        double nearest = -1;
        for (JsonElement element : mission.getAsJsonArray("locations_list")) {
            JsonObject location = element.getAsJsonObject();
            double lat1 = Math.toRadians(r.latitude);
            double lat2 = Math.toRadians(location.get("latitude").getAsDouble());
            double dLat = lat2 - lat1;
            double dLng = Math.toRadians(location.get("longitude").getAsDouble() - r.longitude);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            // Haversine formula with an Earth radius of 6371 km; one degree of latitude apart
            // comes out near 111 km.
            double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            // nearest starts at -1 so the first location sets it and later ones can only lower it.
            nearest = nearest < 0 ? km : Math.min(nearest, km);
        }
        return nearest;
    }

    /**
     * Whether the user may see the mission: club missions need the club, and finished missions
     * leave the list.
     */
    private boolean open(User user, JsonObject mission) {
        // A mission tied to a club through "_club" is hidden from users who are not members of
        // that club.
        String club = State.string(mission, "_club");
        if (club != null && !user.clubs.contains(club)) {
            return false;
        }
        // Any record of this seed mission whose status is not "live" hides it, so finished, failed
        // and abandoned missions never come back; a live record keeps it visible so it can be
        // resumed.
        for (UserMission done : user.missions) {
            if (done.missionId.equals(mission.get("id").getAsString()) && !done.status.equals("live")) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesFilter(User user, JsonObject mission, Request r) {
        // Stored filter values are comma lists of ids; an empty or absent value puts no limit on
        // that field.
        String types = user.filter.get("mission_type");
        if (!empty(types) && !contains(types, State.string(mission, "_type"))) {
            return false;
        }
        String brands = user.filter.get("brands");
        if (!empty(brands) && !contains(brands, State.string(mission, "_brand"))) {
            return false;
        }
        String keyword = user.filter.get("keyword");
        if (!empty(keyword)) {
            // The keyword is a case-insensitive substring of the mission name and brand name
            // joined by a space.
            String text = (State.string(mission, "name") + " " + State.string(mission, "brand_name")).toLowerCase();
            if (!text.contains(keyword.toLowerCase().trim())) {
                return false;
            }
        }
        // The distance filter is off when the stored value is absent, not a number or not above 0,
        // and missions with no computable distance always pass; with 5 km, a mission 3.2 km away
        // passes and one 7 km away does not.
        int kilometres = toInt(user.filter.get("distance"), -1);
        double distance = distance(mission, r);
        return kilometres <= 0 || distance < 0 || distance <= kilometres;
    }

    private static boolean contains(String commaList, String value) {
        // Each comma item is trimmed and must equal the value exactly; a null value never matches.
        for (String item : commaList.split(",")) {
            if (item.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each selected type and brand counts on its own, plus one for a keyword and one for a
     * positive distance, while sort_by never counts: types "1,3", brands "2" and a keyword give 4.
     */
    private int filterCount(User user) {
        int count = 0;
        for (String key : new String[]{"mission_type", "brands"}) {
            count += empty(user.filter.get(key)) ? 0 : user.filter.get(key).split(",").length;
        }
        count += empty(user.filter.get("keyword")) ? 0 : 1;
        count += toInt(user.filter.get("distance"), -1) > 0 ? 1 : 0;
        return count;
    }

    private JsonObject list(final Request r, String mode) {
        User user = api.user(r);
        List<JsonObject> cards = new ArrayList<>();
        List<JsonObject> found = new ArrayList<>();
        // The user's nearbyDistance string must hold a number in kilometres; it is the radius for
        // the nearby mode.
        double radius = Double.parseDouble(user.nearbyDistance);
        for (JsonElement element : state.seed.getAsJsonArray("missions")) {
            JsonObject mission = element.getAsJsonObject();
            // Cards join only the "list" mode and only while the user has not done them; they are
            // kept apart from the regular missions and placed after the first one.
            if (isCard(mission)) {
                if (mode.equals("list") && !user.doneCards.contains(mission.get("id").getAsString())) {
                    cards.add(mission);
                }
            } else if (open(user, mission)) {
                double distance = distance(mission, r);
                // "list" applies the user's saved filter, "map" takes every open mission with
                // location_type 1 regardless of the filter, and "nearby" takes those within the
                // user's radius.
                if (mode.equals("list") && matchesFilter(user, mission, r)
                        || mode.equals("map") && mission.get("location_type").getAsInt() == 1
                        || mode.equals("nearby") && distance >= 0 && distance <= radius) {
                    found.add(mission);
                }
            }
        }
        // sort_by "1" orders the list by reward value, highest first; otherwise list and nearby
        // are ordered by distance, and the map keeps the seed order.
        if ("1".equals(user.filter.get("sort_by")) && mode.equals("list")) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    // Compares the reward values read through number(), so a mission without a
                    // value counts as 0 and goes last.
                    return number(b.getAsJsonObject("reward"), "value", 0) - number(a.getAsJsonObject("reward"), "value", 0);
                }
            });
        } else if (!mode.equals("map")) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    // Math.max turns an unknown distance (-1) into 0, so missions without a
                    // position sort ahead of located ones.
                    return Double.compare(Math.max(0, distance(a, r)), Math.max(0, distance(b, r)));
                }
            });
        }
        if (!found.isEmpty()) {
            // The top mission leads and the cards follow it before the rest: found [A, B, C] and
            // cards [X, Y] give [A, X, Y, B, C].
            cards.add(0, found.remove(0));
        }
        cards.addAll(found);
        JsonArray missions = new JsonArray();
        // The map gets every item unpaged; list and nearby are cut with page() from r.start.
        for (JsonObject mission : mode.equals("map") ? cards : page(cards, r.start)) {
            missions.add(present(mission, user));
        }
        JsonObject filters = new JsonObject();
        for (Map.Entry<String, String> entry : user.filter.entrySet()) {
            put(filters, entry.getKey(), entry.getValue());
        }
        JsonObject country = state.country(deviceCountry(r));
        // True only when the device's country is marked invite_only and the user has neither a
        // referrer nor a club, which asks the app to prompt for a code; a null country gives
        // false.
        boolean enterCode = country != null && country.has("invite_only") && country.get("invite_only").getAsBoolean()
                && user.referredBy == null && user.clubs.isEmpty();
        // referral_toast is filled only while the user has no referrer, and "referred" reports the
        // same fact as a boolean.
        JsonObject reply = obj("missions_list", missions, "filters", filters, "filter_count", filterCount(user),
                "live_mission_count", countMissions(user, "live"),
                "no_missions_title", api.text("no_missions_title"), "no_missions_content", api.text("no_missions_content"),
                "referred", user.referredBy != null,
                "referral_toast", user.referredBy == null ? api.text("referral_toast") : null,
                "referral_message_1", api.text("referral_1"), "referral_message_2", api.text("referral_2"),
                "referral_success_msg", api.text("referral_success"),
                "enter_code", enterCode, "enter_code_title", api.text("enter_code_title"),
                "enter_code_message", api.text("enter_code_message"));
        // Coachmarks are added only to the first page of the main list.
        return r.start == 0 && mode.equals("list") ? withCoachmarks(ok(reply), "main") : ok(reply);
    }

    private String deviceCountry(Request r) {
        // The country comes from the device registered under the request's apiKey; an unknown key
        // gives null.
        State.Device device = state.devices.get(r.apiKey);
        return device == null ? null : device.country;
    }

    /**
     * The mission as the app reads it: seed fields without the server's own ("_..."), plus the
     * task summary, its club and whether this user can start it.
     */
    JsonObject present(JsonObject mission, User user) {
        // Deep copies keep the later edits to rules and added fields out of the shared seed
        // object.
        JsonObject shown = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : mission.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                shown.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        if (isCard(mission)) {
            // Cards go out with only their seed fields, without the task summary, club or start
            // flag.
            return shown;
        }
        JsonArray types = new JsonArray();
        JsonArray tasks = mission.getAsJsonArray("_tasks");
        // Tasks are grouped by type_name in first-seen order with a count each: types Photo,
        // Question, Photo give [Photo 2, Question 1]; tasks_count stays the total, 3.
        for (JsonElement element : tasks) {
            JsonObject task = element.getAsJsonObject();
            JsonObject type = null;
            for (JsonElement known : types) {
                if (known.getAsJsonObject().get("text").getAsString().equals(task.get("type_name").getAsString())) {
                    type = known.getAsJsonObject();
                }
            }
            if (type == null) {
                type = obj("text", task.get("type_name"), "icon", task.get("icon"), "count", 0);
                types.add(type);
            }
            type.addProperty("count", type.get("count").getAsInt() + 1);
        }
        shown.add("tasks_types", types);
        shown.addProperty("tasks_count", tasks.size());
        String clubId = State.string(mission, "_club");
        // The club's id in "_club" must name a seed club for the club block to be added; an
        // unknown id adds nothing.
        JsonObject club = clubId == null ? null : state.find("clubs", clubId);
        if (club != null) {
            shown.add("club", clubJson(club, user));
        }
        // start_enabled uses the same visibility test as the list, so it is false for club
        // missions of other clubs and for missions already done.
        shown.addProperty("start_enabled", open(user, mission));
        for (JsonElement element : shown.has("rules") ? shown.getAsJsonArray("rules") : new JsonArray()) {
            JsonObject rule = element.getAsJsonObject();
            // "_account" is taken off the copied rule, so the app never sees it and the seed keeps
            // it.
            JsonElement account = rule.remove("_account");
            // the app reads the lock from the status icon's name ("..._locked.png"); a rule that
            // needs a linked account stays locked until the user links it
            String icon = String.valueOf(State.string(rule, "locked"));
            // A rule is locked when the seed's "locked" is "1", its icon name ends in
            // "_locked.png", or it needs a linked account missing from user.social; a missing
            // "locked" becomes the text "null" and counts as unlocked, and the field is then
            // replaced by one of two icon paths.
            boolean locked = icon.equals("1") || icon.endsWith("_locked.png") || account != null && !user.social.containsKey(account.getAsString());
            rule.addProperty("locked", locked ? "img/rule_locked.png" : "img/rule_unlocked.png");
        }
        return shown;
    }

    private JsonObject details(Request r) {
        User user = api.user(r);
        JsonObject mission = state.find("missions", r.id);
        // Cards and unknown ids both give 404; cards have no details screen.
        if (mission == null || isCard(mission)) {
            return error(404, "This mission is not available anymore.");
        }
        return withCoachmarks(ok(obj("mission", present(mission, user))), "mission_details");
    }

    // ---- filters

    private JsonObject filterOptions(Request r) {
        // The user lookup runs before the reply, but the options returned are the same for every
        // user.
        api.user(r);
        return ok(obj("missions_types", filterItems("mission_types"), "brands", filterItems("brands")));
    }

    private JsonArray filterItems(String list) {
        JsonArray items = new JsonArray();
        for (JsonElement element : state.seed.getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            // Only id, name and icon are copied from each seed item, so any other seed fields stay
            // on the server.
            items.add(obj("id", item.get("id"), "name", item.get("name"), "icon", item.get("icon")));
        }
        return items;
    }

    private JsonObject saveFilter(Request r) {
        User user = api.user(r);
        List<String> types = new ArrayList<>();
        List<String> brands = new ArrayList<>();
        // Parameters look like mission_type[0]=3 or brands[1]=2; each value must be a seed id, and
        // an unknown one returns 400 before the filter is touched, leaving the old filter in
        // place.
        for (Map.Entry<String, String> entry : r.params.entrySet()) {
            if (entry.getKey().startsWith("mission_type[")) {
                if (state.find("mission_types", entry.getValue()) == null) {
                    return error(400, "Unknown mission type.");
                }
                types.add(entry.getValue());
            } else if (entry.getKey().startsWith("brands[")) {
                if (state.find("brands", entry.getValue()) == null) {
                    return error(400, "Unknown brand.");
                }
                brands.add(entry.getValue());
            }
        }
        // The filter is replaced as a whole: a key missing from this request is cleared, so a save
        // with only a keyword drops the earlier types, brands and distance.
        user.filter.clear();
        putFilter(user, "mission_type", join(types));
        putFilter(user, "brands", join(brands));
        putFilter(user, "keyword", r.param("keyword"));
        putFilter(user, "distance", r.param("distance"));
        putFilter(user, "sort_by", r.param("sort_by"));
        return ok(new JsonObject());
    }

    private static void putFilter(User user, String key, String value) {
        // Empty values are not stored, so an absent key means that filter is off; stored values
        // are trimmed.
        if (!empty(value)) {
            user.filter.put(key, value.trim());
        }
    }

    private static String join(List<String> items) {
        // Joins with bare commas, the form contains() and filterCount split on.
        StringBuilder joined = new StringBuilder();
        for (String item : items) {
            joined.append(joined.length() > 0 ? "," : "").append(item);
        }
        return joined.toString();
    }

    // ---- start, answers, uploads, completion

    private JsonObject missionOperation(Request r) {
        User user = api.user(r);
        // String.valueOf turns a missing op into "null", which lands in the default branch as an
        // unknown operation.
        String op = String.valueOf(r.param("op"));
        switch (op) {
            case "start": return start(r, user);
            case "submit": return submitAnswers(r);
            case "upload_media_task": return upload(r, user);
            case "request_time": return requestTime(r, user);
            default: return error(400, "Unknown operation " + op + ".");
        }
    }

    /**
     * Starts or resumes the mission. A screener question or a PIN comes back as error 420 (and a
     * refusal as 433) in the shape MissionsController.formatResponse reads.
     */
    private JsonObject start(Request r, User user) {
        JsonObject mission = state.find("missions", r.id);
        if (mission == null || isCard(mission)) {
            return error(404, "This mission is not available anymore.");
        }
        UserMission live = null;
        // An existing live record for this mission is resumed without asking the screener or PIN
        // again.
        for (UserMission own : user.missions) {
            if (own.missionId.equals(r.id) && own.status.equals("live")) {
                live = own;
            }
        }
        if (live == null) {
            if (!open(user, mission)) {
                // The refusal names the club when the user is not a member; with no "_club" the
                // lookup uses "null", finds nothing, and the mission is treated as already done.
                JsonObject club = state.find("clubs", String.valueOf(State.string(mission, "_club")));
                return refused(club != null && !user.clubs.contains(club.get("id").getAsString())
                        ? "Join the club " + State.string(club, "name") + " to start this mission."
                        : "You have already done this mission.");
            }
            String answer = r.param("answer");
            // The screener is checked before the PIN and both read the same answer parameter; with
            // no answer the app is asked the question first.
            if (mission.has("screener")) {
                if (empty(answer)) {
                    return notice("question", mission.getAsJsonObject("screener"));
                }
                boolean accepted = false;
                // Brackets are dropped and the answer split on commas; one given id found in
                // "_accept" is enough, e.g. _accept ["5"] and answer "[2,5]" is accepted.
                for (String given : answer.replace("[", "").replace("]", "").split(",")) {
                    for (JsonElement ok : mission.getAsJsonArray("_accept")) {
                        accepted |= ok.getAsString().equals(given.trim());
                    }
                }
                if (!accepted) {
                    return refused("Sorry, this mission is not for you this time.");
                }
            }
            if (mission.has("_pin")) {
                if (empty(answer)) {
                    return notice("pin", obj("message", "Enter the PIN you got at the location."));
                }
                // The PIN must equal "_pin" exactly; a wrong one gives a toast notice and creates
                // no record.
                if (!answer.equals(State.string(mission, "_pin"))) {
                    return notice("toast", obj("message", "The PIN is not correct."));
                }
            }
            // The new record is only added after every check passed, so a refused or half-answered
            // start leaves the user's missions unchanged.
            live = new UserMission();
            live.id = state.newId();
            live.missionId = r.id;
            live.started = System.currentTimeMillis();
            live.screenerAnswer = answer;
            live.locationId = r.param("location_id");
            user.missions.add(live);
        }
        JsonArray tasks = new JsonArray();
        // Tasks are copied whole from "_tasks", so the app gets the same task objects
        // submitAnswers and submitCompleted later read by id.
        for (JsonElement task : mission.getAsJsonArray("_tasks")) {
            tasks.add(task.deepCopy());
        }
        // completion_time is the allowed minutes (mission_time, 60 by default, plus any extension)
        // as text, the same figure liveMission uses for expiry.
        return ok(obj("user_mission_id", live.id, "missionId", r.id, "tasks", tasks, "time", gmt(live.started),
                "completion_time", String.valueOf(minutes(mission, live)), "logic", mission.has("_logic"),
                "logic_code", State.string(mission, "_logic"), "validation_code", State.string(mission, "_validation"),
                "visible_tasks", mission.get("_visible_tasks"),
                "pre_expiry_notification", 10, "pre_expiry_message", api.text("pre_expiry"),
                "expiry_message", api.text("expiry"), "connection_error_message", api.text("connection_error"),
                "syncing_error_message", api.text("syncing_error"), "start_range", 0,
                "photo_out_of_range_alert", api.text("out_of_range"), "start_out_of_range_alert", api.text("out_of_range"),
                "tasks_to_truncate", new JsonArray()));
    }

    private static JsonObject notice(String type, JsonObject notification) {
        // Error 420 whose err_message is an object with notification_type ("question", "pin" or
        // "toast") and the notification body.
        return error(obj("err_code", 420, "err_message", obj("notification_type", type, "notification", notification),
                "err_params", new JsonArray()));
    }

    private static JsonObject refused(String message) {
        // Error 433 whose err_message holds only the toast text.
        return error(obj("err_code", 433, "err_message", obj("toast", message), "err_params", new JsonArray()));
    }

    private static int minutes(JsonObject mission, UserMission own) {
        // mission_time 45 with a 30-minute extension gives 75; a missing mission_time counts as
        // 60.
        return number(mission, "mission_time", 60) + own.extraMinutes;
    }

    /**
     * The user's live mission of the request; one whose time is over fails here.
     */
    private UserMission liveMission(User user, Request r) {
        UserMission own = ownMission(user, r);
        // Only a live record can take answers, uploads, extensions or completion; any other status
        // ends the request with 400.
        if (!own.status.equals("live")) {
            throw fail(400, "This mission is not live anymore.");
        }
        JsonObject mission = state.find("missions", own.missionId);
        // The check is strict: with 60 minutes allowed, a record started at 10:00 still works at
        // 11:00:00 and fails at 11:00:01; the int minutes times the long MINUTE is computed as a
        // long.
        if (System.currentTimeMillis() - own.started > minutes(mission, own) * MINUTE) {
            // The failed status and finish time are stored before the throw, so the record stays
            // failed and is never live again.
            own.status = "failed";
            own.finished = System.currentTimeMillis();
            throw new Api.Fail(toastError(435, api.text("expiry")));
        }
        return own;
    }

    /**
     * Finds a task of the seed mission by its id; null when the id is not one of its tasks.
     */
    private JsonObject task(JsonObject mission, String taskId) {
        for (JsonElement element : mission.getAsJsonArray("_tasks")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(taskId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * op=submit and submit_task: tasks[ID]=value (or tasks[ID][] repeated) for the user mission.
     */
    private JsonObject submitAnswers(Request r) {
        User user = api.user(r);
        UserMission own = liveMission(user, r);
        JsonObject mission = state.find("missions", own.missionId);
        for (Map.Entry<String, String> entry : r.params.entrySet()) {
            if (!entry.getKey().startsWith("tasks[")) {
                continue;
            }
            // The task id is the text between "tasks[" and the first ']', so both tasks[12] and
            // tasks[12][] give "12".
            String taskId = entry.getKey().substring(6, entry.getKey().indexOf(']'));
            JsonObject task = task(mission, taskId);
            // The first invalid answer ends the request, but answers stored earlier in this same
            // loop stay stored.
            if (task == null || !validAnswer(task, entry.getValue())) {
                return error(400, "The answer to task " + taskId + " is not valid.");
            }
            own.answers.put(taskId, entry.getValue());
        }
        // incomplete=1 stores the reason, and a stored reason lets submitCompleted skip its check
        // for unanswered tasks.
        if ("1".equals(r.param("incomplete"))) {
            own.incompleteReason = r.param("incomplete_reason");
        }
        return ok(new JsonObject());
    }

    private static boolean validAnswer(JsonObject task, String answer) {
        // A null answer is never valid; for type ids 1, 2 and 6 with options, every given id must
        // be an option id, and type ids 4, 8, 10 and 16 must parse as a number.
        if (answer == null) {
            return false;
        }
        JsonObject details = task.getAsJsonObject("details");
        String type = task.get("type_id").getAsString();
        if (details != null && details.has("options") && (type.equals("1") || type.equals("2") || type.equals("6"))) {
            // Brackets and quotes are dropped so a JSON array and a bare list read alike: with
            // options 3 and 4, ["3","4"] is valid and [3,9] is not.
            for (String id : answer.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                boolean known = false;
                for (JsonElement option : details.getAsJsonArray("options")) {
                    known |= option.getAsJsonObject().get("id").getAsString().equals(id.trim());
                }
                if (!known) {
                    return false;
                }
            }
        }
        if (type.equals("4") || type.equals("8") || type.equals("10") || type.equals("16")) {
            try {
                Double.parseDouble(answer);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    private JsonObject upload(Request r, User user) {
        UserMission own = liveMission(user, r);
        // task_id must name a task of the live mission; a missing one becomes "null" and matches
        // none.
        JsonObject task = task(state.find("missions", own.missionId), String.valueOf(r.param("task_id")));
        if (task == null) {
            return error(400, "This task is not part of the mission.");
        }
        Server.Upload file = r.files.get("file");
        // The multipart part must be named "file" and hold at least one byte; otherwise 414.
        if (file == null || file.size == 0) {
            return error(414, "The file could not be uploaded. Please try again.");
        }
        // Uploads are kept per task id as a growing list, so several files for one task all count;
        // only a description of each file is stored, with "null" for a missing caption.
        List<String> files = own.uploads.get(task.get("id").getAsString());
        if (files == null) {
            files = new ArrayList<>();
            own.uploads.put(task.get("id").getAsString(), files);
        }
        files.add(file.fileName + " (" + file.size + " bytes) " + String.valueOf(r.param("caption")));
        return ok(new JsonObject());
    }

    private JsonObject requestTime(Request r, User user) {
        UserMission own = liveMission(user, r);
        // A positive extraMinutes means the one extension was already given.
        if (own.extraMinutes > 0) {
            return toastError(400, "You can ask for more time only once.");
        }
        JsonObject mission = state.find("missions", own.missionId);
        // "_extension" minutes, 30 by default, are added to the limit through minutes(), so a
        // record started 50 minutes ago with 60 allowed gets 90 in all.
        own.extraMinutes = number(mission, "_extension", 30);
        JsonObject reply = toast("You have " + own.extraMinutes + " more minutes for this mission.");
        put(reply, "extension", String.valueOf(own.extraMinutes));
        return ok(reply);
    }

    /**
     * The mission goes to review once every task that may not be skipped has an answer or a file
     * (or the user gave a reason); missions the seed marks "_auto_approve" are approved at once.
     */
    private JsonObject submitCompleted(Request r) {
        User user = api.user(r);
        UserMission own = liveMission(user, r);
        JsonObject mission = state.find("missions", own.missionId);
        // Skipped when an incomplete reason was given; otherwise each task not marked skippable
        // "1" needs an answer or at least one upload.
        if (own.incompleteReason == null) {
            for (JsonElement element : mission.getAsJsonArray("_tasks")) {
                JsonObject task = element.getAsJsonObject();
                String id = task.get("id").getAsString();
                if (!"1".equals(State.string(task, "skippable")) && !own.answers.containsKey(id) && !own.uploads.containsKey(id)) {
                    return error(400, "Please answer all the tasks before you submit.");
                }
            }
        }
        // The record goes to review with its finish time set; "_auto_approve" moves it on to
        // completed and pays the reward in the same request.
        own.status = "in_review";
        own.finished = System.currentTimeMillis();
        if (mission.has("_auto_approve") && mission.get("_auto_approve").getAsBoolean()) {
            approve(user, own, mission);
        }
        JsonObject reward = mission.getAsJsonObject("reward");
        // The text is chosen after any approval, so auto-approved missions say the reward is
        // already in the account.
        return ok(rewardReply("Mission complete!", "Thank you! " + (own.status.equals("completed")
                ? "Your reward is in your account." : "We will review your answers soon."), reward,
                number(mission, "_points", 10), user, State.string(mission, "share_msg")));
    }

    private void approve(User user, UserMission own, JsonObject mission) {
        // Marks the record completed and rewarded, credits the seed reward, adds the mission's
        // "_points" (10 by default) and writes a story that deep-links to this user mission.
        own.status = "completed";
        own.rewarded = true;
        JsonObject reward = mission.getAsJsonObject("reward");
        credit(user, reward);
        user.points += number(mission, "_points", 10);
        story(user, "Mission complete", "You completed " + State.string(mission, "name") + ". "
                + State.string(reward, "value") + " " + State.string(reward, "unit"), "solnovel://mymissions?id=" + own.id);
    }

    /**
     * Cash (type "1") and points (type "2") go to the user's balance.
     */
    private static void credit(User user, JsonObject reward) {
        // Any other reward type leaves both balances unchanged; the value is truncated to an int,
        // so "12.5" credits 12.
        String type = State.string(reward, "type");
        if ("1".equals(type)) {
            user.cash += number(reward, "value", 0);
        } else if ("2".equals(type)) {
            user.points += number(reward, "value", 0);
        }
    }

    private JsonObject rewardReply(String title, String text, JsonObject reward, int points, User user, String share) {
        String type = State.string(reward, "type");
        // The reward type must be a numeric string since it is parsed for reward_type;
        // reward_points is the reward's own value for a points reward and the given points
        // otherwise.
        boolean cash = "1".equals(type);
        return obj("title", title, "desc", text, "reward_type", (int) Double.parseDouble(type),
                "reward_money", cash ? State.string(reward, "value") : null,
                "reward_money_unit", cash ? State.string(reward, "unit") : null,
                "reward_points", "2".equals(type) ? State.string(reward, "value") : String.valueOf(points),
                "reward_name", State.string(reward, "text"), "reward_icon", State.string(reward, "icon"),
                "reward_type_text", State.string(reward, "text"), "share", share != null,
                "share_message", share, "share_placeholder", "Say something about it", "share_hardwired", "#SolnoVel",
                "share_image", "img/share.png", "share_points", String.valueOf(number(state.seed, "share_points", 0)),
                "rate_dialog", user.remindLater == 0 && countMissions(user, "completed") == 1);
    }

    // ---- cards

    private JsonObject scratch(Request r) {
        User user = api.user(r);
        for (JsonElement element : state.seed.getAsJsonArray("missions")) {
            JsonObject card = element.getAsJsonObject();
            // Serves the first scratch card in seed order that the user has not done; its hidden
            // image is the prize icon.
            if ("scratch".equals(State.string(card, "card_type")) && !user.doneCards.contains(card.get("id").getAsString())) {
                return ok(obj("id", card.get("id"), "title", card.get("title"), "text", card.get("text"),
                        "hidden_image", card.getAsJsonObject("_prize").get("icon")));
            }
        }
        return error(404, "There is no card to scratch.");
    }

    private JsonObject scratched(Request r) {
        User user = api.user(r);
        JsonObject card = state.find("missions", r.id);
        // An unknown id, a card that is not a scratch card and a card already scratched all get
        // the same 400.
        if (card == null || !"scratch".equals(State.string(card, "card_type")) || user.doneCards.contains(r.id)) {
            return error(400, "This card is already scratched.");
        }
        // The card is marked done before the prize is credited, so each scratch card pays once.
        user.doneCards.add(r.id);
        JsonObject prize = card.getAsJsonObject("_prize");
        credit(user, prize);
        story(user, "Lucky scratch", "You won " + State.string(prize, "value") + " " + State.string(prize, "unit"), null);
        return ok(rewardReply("You won!", State.string(prize, "text"), prize, 0, user, null));
    }

    private JsonObject cardDone(Request r, String type, String cardId) {
        User user = api.user(r);
        JsonObject card = cardId == null ? null : state.find("missions", cardId);
        // The card's card_type must match the endpoint (flash or video), otherwise 404 as a toast
        // error.
        if (card == null || !type.equals(State.string(card, "card_type"))) {
            return toastError(404, "This card is not available.");
        }
        if (user.doneCards.contains(cardId)) {
            return toastError(400, "You have already done this card.");
        }
        // Flash cards need the answer "yes" or "no"; video cards take no answer.
        if (type.equals("flash") && !"yes".equals(r.param("answer")) && !"no".equals(r.param("answer"))) {
            return toastError(400, "Please answer yes or no.");
        }
        user.doneCards.add(cardId);
        // The card's "_points", 0 when absent, are added once and shown in the toast.
        int points = number(card, "_points", 0);
        user.points += points;
        return ok(toast((type.equals("flash") ? "Thanks for your answer!" : "Thanks for watching!") + " +" + points + " points"));
    }

    // ---- the user's missions

    private JsonObject myMission(User user, UserMission own) {
        JsonObject mission = state.find("missions", own.missionId);
        JsonObject shown = present(mission, user);
        // user_mission_id is sent as a number, so own.id must be a numeric string.
        put(shown, "user_mission_id", Integer.parseInt(own.id));
        put(shown, "time", gmt(own.started));
        // Live records show the allowed minutes; others show whole minutes taken, at least 1: 90
        // seconds gives 1, 150 seconds gives 2.
        put(shown, "completion_time", String.valueOf(own.status.equals("live") ? minutes(mission, own)
                : Math.max(1, (own.finished - own.started) / MINUTE)));
        // Any status other than live or in_review is shown as COMPLETED.
        put(shown, "status", own.status.equals("live") ? "LIVE" : own.status.equals("in_review") ? "IN_REVIEW" : "COMPLETED");
        put(shown, "icon", mission.getAsJsonObject("type").get("icon"));
        put(shown, "mark", "img/mark_" + own.status + ".png");
        // The record's locationId picks the matching location from the seed mission; the mission
        // must have a locations_list.
        for (JsonElement location : mission.getAsJsonArray("locations_list")) {
            if (location.getAsJsonObject().get("id").getAsString().equals(own.locationId)) {
                shown.add("user_mission_location", location.deepCopy());
            }
        }
        return shown;
    }

    private JsonObject myMissions(Request r) {
        User user = api.user(r);
        List<JsonObject> live = new ArrayList<>();
        List<JsonObject> review = new ArrayList<>();
        List<JsonObject> completed = new ArrayList<>();
        // Walking backwards gives newest first; failed and abandoned records fit no group and are
        // left out.
        for (int i = user.missions.size() - 1; i >= 0; i--) {
            UserMission own = user.missions.get(i);
            List<JsonObject> into = own.status.equals("live") ? live : own.status.equals("in_review") ? review
                    : own.status.equals("completed") ? completed : null;
            if (into != null) {
                into.add(myMission(user, own));
            }
        }
        JsonObject first = null;
        for (JsonElement element : state.seed.getAsJsonArray("missions")) {
            // The first open regular mission in seed order becomes the suggestion shown when the
            // user has no missions.
            if (first == null && !isCard(element.getAsJsonObject()) && open(user, element.getAsJsonObject())) {
                first = present(element.getAsJsonObject(), user);
            }
        }
        // Live and in-review groups appear only on the first page; the completed group is paged,
        // so start=10 gives completed items 10 to 19 and empty live and review lists.
        boolean more = r.start != 0;
        JsonObject reply = obj("live", obj("title", "Live", "list", array(more ? new ArrayList<JsonObject>() : live)),
                "in_review", obj("title", "In review", "list", array(more ? new ArrayList<JsonObject>() : review)),
                "completed", obj("title", "Completed", "list", array(page(completed, r.start))),
                "completed_count", completed.size(),
                "request_time_confirmation", "Do you want more time for this mission?",
                "no_missions", obj("title", api.text("no_missions_title"), "message", api.text("no_missions_content"), "mission", first));
        return withCoachmarks(ok(reply), "my_missions");
    }

    private JsonObject result(Request r) {
        User user = api.user(r);
        UserMission own = userMission(user, r.id);
        // The route already checked that r.id is one of the caller's records before calling this.
        JsonObject mission = state.find("missions", own.missionId);
        JsonObject reward = mission.getAsJsonObject("reward");
        // Time taken runs from start to finish, or to now while unfinished, and is never negative:
        // 3725 seconds become hours 1, minutes 2, seconds 5.
        long seconds = Math.max(0, (own.finished == 0 ? System.currentTimeMillis() : own.finished) - own.started) / 1000;
        boolean success = own.status.equals("completed");
        // No time zone is set here, so the date uses the JVM default zone, unlike gmt.
        SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
        JsonArray earned = new JsonArray();
        // Only completed records list earnings: the reward value and unit, then the mission's
        // points.
        if (success) {
            earned.add(obj("value", State.string(reward, "value"), "unit", State.string(reward, "unit")));
            earned.add(obj("value", String.valueOf(number(mission, "_points", 10)), "unit", "points"));
        }
        JsonArray taken = new JsonArray();
        taken.add(String.valueOf(seconds / 3600));
        taken.add(String.valueOf(seconds / 60 % 60));
        taken.add(String.valueOf(seconds % 60));
        JsonObject reply = obj("mission", present(mission, user), "earned", earned,
                "endorsements", success ? state.seed.get("endorsements") : new JsonArray(),
                "social_buzz", obj("show", user.shares > 0, "value", String.valueOf(user.shares * number(state.seed, "share_points", 0)),
                        "unit", "points", "people", String.valueOf(user.shares), "actions", "shares", "percentage", String.valueOf(Math.min(10, user.shares))),
                "time_taken", taken, "date", date.format(new Date(own.started)), "status", success ? 1 : 0,
                "failed_title", success ? null : own.status.equals("in_review") ? "In review" : "Not successful",
                "failed_message", success ? null : own.status.equals("in_review") ? "We are reviewing your answers." : "This mission was not completed.",
                "feedback", success ? "Well done!" : own.status.equals("in_review") ? "Your answers are being reviewed." : "The mission was closed before it was completed.",
                "appeal", own.status.equals("failed"), "appeal_text", "Not happy with the result, contact us!");
        return withCoachmarks(ok(reply), "my_mission_result");
    }

    private JsonObject abandon(Request r) {
        User user = api.user(r);
        UserMission own = ownMission(user, r);
        // Only a live record can be abandoned, and reason_id must be one of the seed's abandon
        // reasons.
        if (!own.status.equals("live")) {
            return error(400, "This mission is not live.");
        }
        boolean known = false;
        for (JsonElement reason : state.seed.getAsJsonArray("abandon_reasons")) {
            known |= reason.getAsJsonObject().get("id").getAsString().equals(r.param("reason_id"));
        }
        if (!known) {
            return error(400, "Please choose a reason.");
        }
        // Once abandoned, open() hides the mission for good, so it cannot be started again.
        own.status = "abandoned";
        own.finished = System.currentTimeMillis();
        return ok(toast("The mission is abandoned."));
    }

    private JsonObject shared(Request r) {
        User user = api.user(r);
        // Both the social post id and the platform must be present.
        if (empty(r.param("social_post_id")) || empty(r.param("social_platform"))) {
            return toastError(400, "The post could not be read.");
        }
        // With an id parameter the share must be of a card the user has done; without it, of one
        // of the user's own mission records.
        boolean known = r.param("id") != null ? user.doneCards.contains(r.param("id"))
                : userMission(user, r.param("user_mission_id")) != null;
        if (!known) {
            return toastError(404, "There is nothing to share here.");
        }
        int points = number(state.seed, "share_points", 0);
        // Every accepted share raises the count and adds "share_points", also when the same item
        // is shared again.
        user.shares++;
        user.points += points;
        return ok(toast("Thanks for sharing! +" + points + " points"));
    }

    private JsonObject saveReferral(Request r) {
        User user = api.user(r);
        // Club codes are tried first and matched without regard to case; a match joins that club
        // and returns before any referral code is looked at.
        String code = r.param("code") == null ? "" : r.param("code").trim();
        for (JsonElement element : state.seed.getAsJsonArray("clubs")) {
            JsonObject club = element.getAsJsonObject();
            if (code.equalsIgnoreCase(State.string(club, "_code"))) {
                user.clubs.add(club.get("id").getAsString());
                return ok(joined(club));
            }
        }
        User referrer = state.userByReferralCode(code);
        // A code that names nobody and the caller's own code are both rejected.
        if (referrer == null || referrer == user) {
            return toastError(400, "This code is not valid.");
        }
        // Only one referral per user; a second valid code is refused.
        if (user.referredBy != null) {
            return toastError(400, "You have already used a referral code.");
        }
        refer(user, referrer);
        JsonObject reply = toast("You joined the crowd of " + referrer.name() + ". +" + number(state.seed, "referral_points", 0) + " points");
        // notification_type is removed from this reply, leaving the message under notification and
        // toast.
        reply.remove("notification_type");
        return ok(reply);
    }

    private JsonObject nearbyNotification(Request r) {
        User user = api.user(r);
        int count = 0;
        // Counting happens only when the user's nearbyNotification setting is "1"; otherwise the
        // count stays 0.
        if ("1".equals(user.nearbyNotification)) {
            double radius = Double.parseDouble(user.nearbyDistance);
            for (JsonElement element : state.seed.getAsJsonArray("missions")) {
                JsonObject mission = element.getAsJsonObject();
                // Cards get -1 and so never count; regular missions count when open and within the
                // user's radius.
                double distance = isCard(mission) ? -1 : distance(mission, r);
                count += open(user, mission) && distance >= 0 && distance <= radius ? 1 : 0;
            }
        }
        // No message for 0, a singular one for 1, otherwise the number in a plural sentence, e.g.
        // "There are 3 missions near you."
        return ok(obj("count", count, "message", count == 0 ? null
                : count == 1 ? "There is a mission near you." : "There are " + count + " missions near you."));
    }

    // ---- clubs

    private JsonObject clubJson(JsonObject club, User user) {
        JsonObject shown = new JsonObject();
        // Server-only "_" fields such as the join code and about text are dropped from the copy.
        for (Map.Entry<String, JsonElement> entry : club.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                shown.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        int exclusive = 0;
        for (JsonElement element : state.seed.getAsJsonArray("missions")) {
            // Counts every seed entry tied to this club, including missions the user has already
            // done.
            exclusive += club.get("id").getAsString().equals(State.string(element.getAsJsonObject(), "_club")) ? 1 : 0;
        }
        shown.addProperty("exclusive_missions_count", exclusive);
        shown.addProperty("joined", user.clubs.contains(club.get("id").getAsString()));
        return shown;
    }

    private JsonObject clubs(Request r) {
        User user = api.user(r);
        List<JsonObject> clubs = new ArrayList<>();
        for (JsonElement element : state.seed.getAsJsonArray("clubs")) {
            clubs.add(clubJson(element.getAsJsonObject(), user));
        }
        JsonObject reply = obj("clubs_list", array(page(clubs, r.start)), "message_title", "Clubs",
                "message", "Join a club to get its exclusive missions.");
        // Clubs are paged and coachmarks go only on the first page.
        return r.start == 0 ? withCoachmarks(ok(reply), "clubs") : ok(reply);
    }

    private JsonObject club(Request r) {
        User user = api.user(r);
        JsonObject club = state.find("clubs", r.id);
        if (club == null) {
            return error(404, "This club is not available.");
        }
        List<JsonObject> missions = new ArrayList<>();
        for (JsonElement element : state.seed.getAsJsonArray("missions")) {
            // All of the club's missions are listed, also those the user may not start; their
            // start_enabled shows which.
            if (r.id.equals(State.string(element.getAsJsonObject(), "_club"))) {
                JsonObject shown = present(element.getAsJsonObject(), user);
                // the crowd list of the revamp screens reads what kind of crowd mission it is
                shown.addProperty("mission_type", "2".equals(State.string(element.getAsJsonObject(), "_type")) ? "OPINION POLL" : "CONVERSATION");
                missions.add(shown);
            }
        }
        JsonArray shown = new JsonArray();
        // "club" is sent as an array holding this one club.
        shown.add(clubJson(club, user));
        return ok(obj("club", shown, "missions_list", array(page(missions, r.start)),
                "message_title", State.string(club, "name"), "message", State.string(club, "_about")));
    }

    private static JsonObject joined(JsonObject club) {
        // A popup shape with a toast text as well, shared by joining through the club screen and
        // through a club code in saveReferral.
        return obj("notification_type", "popup", "title", "Welcome to " + State.string(club, "name"),
                "message", "Its exclusive missions are now in your list.", "image", State.string(club, "logo"),
                "button_label", "OK", "toast", "You joined " + State.string(club, "name") + ".");
    }

    private JsonObject joinOrLeave(Request r) {
        User user = api.user(r);
        JsonObject club = state.find("clubs", r.id);
        if (club == null) {
            return error(404, "This club is not available.");
        }
        String name = State.string(club, "name");
        if ("join".equals(r.param("op"))) {
            // Joining twice is refused with a club error.
            if (user.clubs.contains(r.id)) {
                return clubError("You are already in " + name + ".");
            }
            // Every club needs a boolean "enter_code"; when true the code must equal "_code"
            // exactly, case included, unlike the case-blind match in saveReferral, and no code at
            // all gives a prompt rather than "not correct".
            if (club.get("enter_code").getAsBoolean() && !State.string(club, "_code").equals(r.param("code"))) {
                return clubError(r.param("code") == null ? "Enter the code of " + name + " to join it."
                        : "This code is not correct.");
            }
            user.clubs.add(r.id);
            return ok(joined(club));
        }
        if ("leave".equals(r.param("op"))) {
            // remove() returning false means the user was not a member.
            if (!user.clubs.remove(r.id)) {
                return clubError("You are not in " + name + ".");
            }
            return ok(toast("You left " + name + "."));
        }
        return error(400, "Unknown operation.");
    }

    private static JsonObject clubError(String message) {
        // The message appears both as err_message and inside err_params in a toast shape.
        return error(obj("err_code", 400, "err_message", message,
                "err_params", obj("type", "toast", "toast", message, "message", message)));
    }

    // ---- rewards

    private JsonObject findCard(String id) {
        // Walks categories, then brands, then cards and returns the first card whose id matches;
        // null when none does.
        for (JsonElement category : state.seed.getAsJsonArray("reward_categories")) {
            for (JsonElement brand : category.getAsJsonObject().getAsJsonArray("brands")) {
                for (JsonElement card : brand.getAsJsonObject().getAsJsonArray("cards")) {
                    if (card.getAsJsonObject().get("id").getAsString().equals(id)) {
                        return card.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private JsonObject cardJson(JsonObject card, User user) {
        JsonObject shown = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : card.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                shown.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        if (card.has("_draw_days")) {
            // a raffle: drawn "_draw_days" after the server started, not claimed
            shown.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(STARTED + number(card, "_draw_days", 0) * 86400000L)));
        }
        // Raffle cards are always "raffle"; others are "unlocked" when cash covers the cost and
        // "locked" otherwise, e.g. cash 40 against cost 50 is locked; type repeats the status in
        // upper case.
        String status = card.has("_draw_days") ? "raffle" : user.cash >= cost(card) ? "unlocked" : "locked";
        shown.addProperty("status", status);
        shown.addProperty("type", status.toUpperCase());
        return shown;
    }

    private static int cost(JsonObject card) {
        // The cost is the card's value.digit read as an int.
        return card.getAsJsonObject("value").get("digit").getAsInt();
    }

    private JsonObject credit(User user) {
        // Unlike the static credit(User, JsonObject), which adds a reward to the balances, this
        // one only reports the cash balance with the seed currency.
        return obj("unit", State.string(state.seed, "currency"), "value", user.cash);
    }

    private JsonObject rewardCategories(Request r) {
        User user = api.user(r);
        JsonArray categories = new JsonArray();
        for (JsonElement element : state.seed.getAsJsonArray("reward_categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonArray brands = new JsonArray();
            for (JsonElement brandElement : category.getAsJsonArray("brands")) {
                JsonObject brand = brandElement.getAsJsonObject();
                JsonArray cards = new JsonArray();
                for (JsonElement card : brand.getAsJsonArray("cards")) {
                    cards.add(cardJson(card.getAsJsonObject(), user));
                }
                brands.add(obj("id", brand.get("id"), "name", brand.get("name"), "icon", brand.get("icon"), "cards", cards));
            }
            categories.add(obj("id", category.get("id"), "name", category.get("name"), "icon", category.get("icon"), "brands", brands));
        }
        // history_count counts every claim the user has made.
        return withCoachmarks(ok(obj("categories", categories, "history_count", user.claims.size(),
                "user_credit", credit(user))), "rewards");
    }

    private static JsonObject claimError(JsonObject params) {
        return error(obj("err_code", 400, "err_params", params));
    }

    /**
     * rewards op=claim: the card's cost comes off the user's balance; cards that are sent somewhere
     * ("_account" e-mail) need that address first.
     */
    private JsonObject claim(Request r) {
        User user = api.user(r);
        // Checks run in order: operation, card, verified mobile, balance, then account; the first
        // that fails returns, and nothing is deducted before all pass.
        if (!"claim".equals(r.param("op"))) {
            return error(400, "Unknown operation.");
        }
        JsonObject card = r.param("id") == null ? null : findCard(r.param("id"));
        if (card == null) {
            return claimError(obj("type", "toast", "text", "This reward is not available anymore."));
        }
        if (card.has("_verified_mobile") && !user.mobileVerified) {
            return claimError(obj("type", "toast", "text", "Verify your mobile number to claim this reward. Tap here."));
        }
        int cost = cost(card);
        if (user.cash < cost) {
            // The shortfall is the cost minus cash: cost 50 with 30 in cash asks for 20 more.
            return claimError(obj("type", "toast", "text", "You need " + (cost - user.cash) + " "
                    + State.string(state.seed, "currency") + " more for this reward."));
        }
        String account = r.param("account");
        // Cards with "_account" need a trimmed account matching Api.EMAIL; until then an "input"
        // error asks the app for the address.
        if (card.has("_account") && (empty(account) || !Api.EMAIL.matcher(account.trim()).matches())) {
            return claimError(obj("type", "input", "title", "Where should we send it?",
                    "message", "Enter the e-mail address for your " + State.string(card, "name") + ".",
                    "confirm_message", "Send " + State.string(card, "name") + " to this address?"));
        }
        user.cash -= cost;
        Claim claim = new Claim();
        // Claim ids run 1, 2, 3 per user, taken from the count before this claim is added.
        claim.id = user.claims.size() + 1;
        claim.cardId = card.get("id").getAsString();
        claim.date = System.currentTimeMillis();
        claim.account = empty(account) ? null : account.trim();
        boolean instant = "instant".equals(State.string(card, "_delivery"));
        // Due time is the claim time plus "_delivery_hours" (72 by default), so 72 hours adds
        // 259,200,000 ms.
        claim.due = claim.date + number(card, "_delivery_hours", 72) * 3600000L;
        // Instant cards get a code of the first ten characters of a new state token in upper case;
        // other cards get none.
        claim.code = instant ? state.token().substring(0, 10).toUpperCase() : null;
        user.claims.add(claim);
        // The outbox message is queued only when an address was given.
        if (claim.account != null) {
            state.outbox.add(new State.Message(claim.account, "Your SolnoVel reward " + State.string(card, "name")
                    + (instant ? ": " + claim.code : " is on its way.")));
        }
        story(user, "Reward claimed", "You claimed " + State.string(card, "name") + ".", "solnovel://rewards_history");
        return ok(obj("claim_id", claim.id, "title", "Congratulations!", "message", "You claimed " + State.string(card, "name") + ".",
                "hint", instant ? "Your code is in your rewards history." : "We will let you know when it is sent.",
                "claimed_description", State.string(card, "description"), "is_show_rate_dialog", false));
    }

    private JsonObject rewardsHistory(Request r) {
        User user = api.user(r);
        List<JsonObject> pending = new ArrayList<>();
        List<JsonObject> received = new ArrayList<>();
        int pendingCredit = 0;
        int receivedCredit = 0;
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Claims are walked newest first; each card must still be in the seed, and cardJson's
        // status and type are overwritten with the claim's own status.
        for (int i = user.claims.size() - 1; i >= 0; i--) {
            Claim claim = user.claims.get(i);
            JsonObject card = findCard(claim.cardId);
            JsonObject shown = cardJson(card, user);
            put(shown, "id", String.valueOf(claim.id));
            put(shown, "status", claim.status());
            put(shown, "type", claim.status());
            put(shown, "date", date.format(new Date(claim.date)));
            put(shown, "date_prefix", "Claimed on");
            put(shown, "redemption_details", claim.code != null ? "Your code: " + claim.code
                    : "We will send it to " + (claim.account != null ? claim.account : "you") + ".");
            put(shown, "prizes", new JsonArray());
            if (claim.status().equals("PENDING")) {
                pending.add(shown);
                // Totals are the sums of the claimed cards' costs in each group, e.g. a pending 50
                // and a received 20 give "50" and "20" with the currency.
                pendingCredit += cost(card);
            } else {
                received.add(shown);
                receivedCredit += cost(card);
            }
        }
        String unit = " " + State.string(state.seed, "currency");
        // Both lists are cut with the same start offset.
        JsonObject reply = obj("pending", array(page(pending, r.start)), "received", array(page(received, r.start)),
                "pending_credit", pendingCredit + unit, "received_credit", receivedCredit + unit);
        return r.start == 0 ? withCoachmarks(ok(reply), "rewards_history") : ok(reply);
    }

    /**
     * Cash (or points) of the user's missions still in review.
     */
    int pendingCredit(User user, boolean cash) {
        int total = 0;
        for (UserMission own : user.missions) {
            if (own.status.equals("in_review")) {
                // Counts only records in review, adding the reward value when its type is cash
                // ("1") or points ("2") as asked; every record's seed mission must still exist.
                JsonObject reward = state.find("missions", own.missionId).getAsJsonObject("reward");
                total += (cash ? "1" : "2").equals(State.string(reward, "type")) ? number(reward, "value", 0) : 0;
            }
        }
        return total;
    }

    // ---- profile lists

    private JsonObject badges(Request r) {
        User user = api.user(r);
        JsonArray badges = new JsonArray();
        int earned = 0;
        for (JsonElement element : state.seed.getAsJsonArray("badges")) {
            JsonObject badge = element.getAsJsonObject();
            String metric = State.string(badge, "_metric");
            // The metric picks the figure: "missions" is completed missions, "points" the point
            // total, "shares" the share count, and any other metric the size of the user's crowd.
            int value = metric.equals("missions") ? countMissions(user, "completed")
                    : metric.equals("points") ? user.points
                    : metric.equals("shares") ? (int) user.shares
                    : crowd(user).size();
            // Progress is a percentage capped at 100, with a target of 0 or less treated as 1: 3
            // of 5 gives 60, 7 of 5 gives 100.
            int progress = Math.min(100, value * 100 / Math.max(1, badge.get("_target").getAsInt()));
            earned += progress == 100 ? 1 : 0;
            badges.add(obj("name", badge.get("name"), "icon", badge.get("icon"), "instructions", badge.get("instructions"),
                    "progress", progress));
        }
        return ok(obj("badges_count", String.valueOf(earned), "points", String.valueOf(user.points), "points_label", "points",
                "badges", badges));
    }

    private JsonObject timeline(Request r) {
        User user = api.user(r);
        JsonArray stories = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Stories are already newest first, so page 0 holds the latest ten.
        for (JsonObject story : page(user.stories, r.start)) {
            JsonObject shown = story.deepCopy();
            try {
                long minutes = (System.currentTimeMillis() - format.parse(State.string(story, "time")).getTime()) / MINUTE;
                // Under a minute is "just now", under 60 minutes "N min ago", under a day whole
                // hours, then whole days: 130 minutes gives "2 h ago".
                shown.addProperty("since", minutes < 1 ? "just now" : minutes < 60 ? minutes + " min ago"
                        : minutes < 1440 ? minutes / 60 + " h ago" : minutes / 1440 + " days ago");
            } catch (java.text.ParseException e) {
                // A stored time that does not parse ends the request with an
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
            stories.add(shown);
            // The stored story, not the copy, is marked read, so showing a page marks exactly
            // those stories read.
            story.addProperty("read", true);
        }
        return ok(obj("live_missions", String.valueOf(countMissions(user, "live")),
                "total_missions", String.valueOf(countMissions(user, "completed")), "timeline_stories", stories));
    }

    /**
     * Everyone ranked: the seed's top users and the real users, by points (or by completed
     * missions of one mission type).
     */
    private List<JsonObject> ranking(final String typeId) {
        // Seed top users come first and keep their seed fields; they need "points" and "missions"
        // since the comparator reads both as ints.
        List<JsonObject> people = new ArrayList<>();
        for (JsonElement element : state.seed.getAsJsonArray("top_users")) {
            people.add(element.getAsJsonObject());
        }
        for (User user : state.users.values()) {
            int missions = 0;
            for (UserMission own : user.missions) {
                JsonObject mission = state.find("missions", own.missionId);
                // With a typeId, only completed missions whose seed "_type" equals it count;
                // without one, every completed mission does.
                missions += own.status.equals("completed") && (typeId == null || typeId.equals(State.string(mission, "_type"))) ? 1 : 0;
            }
            // Real users carry "_user", the only way rank and topUsers tell them apart from seed
            // entries.
            people.add(obj("name", user.name(), "picture", user.picture, "points", user.points, "missions", missions, "_user", user.id));
        }
        // Sorts highest first by points, or by missions when a type is given; the sort is stable,
        // so on a tie seed users stay ahead of real users.
        Collections.sort(people, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String key = typeId == null ? "points" : "missions";
                return b.get(key).getAsInt() - a.get(key).getAsInt();
            }
        });
        return people;
    }

    int rank(User user, String typeId) {
        List<JsonObject> people = ranking(typeId);
        // Ranks start at 1; a user not found gets the list size.
        for (int i = 0; i < people.size(); i++) {
            if (user.id.equals(State.string(people.get(i), "_user"))) {
                return i + 1;
            }
        }
        return people.size();
    }

    private JsonObject topUsers(Request r) {
        User user = api.user(r);
        JsonObject type = state.find("mission_types", String.valueOf(r.id));
        // Only an id that names a seed mission type ranks by that type; anything else, "0"
        // included, ranks everyone by points.
        String typeId = type == null ? null : r.id;
        List<JsonObject> people = ranking(typeId);
        // The board stops at 100 entries before paging, so start=90 shows entries 91 to 100 and
        // later pages are empty.
        people = people.subList(0, Math.min(100, people.size()));
        JsonArray top = new JsonArray();
        List<JsonObject> shown = page(people, r.start);
        for (int i = 0; i < shown.size(); i++) {
            JsonObject person = shown.get(i);
            boolean me = user.id.equals(State.string(person, "_user"));
            // order_no is the absolute position, start plus the index plus one, and the caller's
            // own row is highlighted.
            top.add(obj("order_no", String.valueOf(r.start + i + 1), "name", person.get("name"), "picture", person.get("picture"),
                    "rank", person.get("points").getAsString() + " points", "missions", person.get("missions").getAsString(),
                    "bg_color", me ? "highlighted" : "normal"));
        }
        JsonObject country = state.country(deviceCountry(r));
        return ok(obj("id", typeId == null ? "0" : typeId, "name", type == null ? "Top 100" : State.string(type, "name"),
                "icon", type == null ? null : State.string(type, "icon"), "user_rank", String.valueOf(rank(user, typeId)),
                "top10_users", top, "highlight_color", "#E0F6FD",
                "country_name", country == null ? null : State.string(country, "name")));
    }

    private List<User> crowd(User user) {
        List<User> crowd = new ArrayList<>();
        for (User other : state.users.values()) {
            // The crowd is every user whose referredBy is this user's id.
            if (user.id.equals(other.referredBy)) {
                crowd.add(other);
            }
        }
        return crowd;
    }

    private JsonObject myCrowd(Request r) {
        User user = api.user(r);
        List<User> crowd = crowd(user);
        List<JsonObject> spotters = new ArrayList<>();
        int missions = 0;
        for (User spotter : crowd) {
            missions += countMissions(spotter, "completed");
            spotters.add(obj("name", spotter.name(), "picture", spotter.picture, "rank", "#" + rank(spotter, null),
                    "points", String.valueOf(spotter.points)));
        }
        String count = String.valueOf(crowd.size());
        // points_earned is the crowd size times the current seed referral points, not the points
        // actually paid at each referral; invited and joined both report the crowd size.
        return ok(obj("spotters_count", count, "points_earned", String.valueOf(crowd.size() * number(state.seed, "referral_points", 0)),
                "invited", count, "joined", count, "missions_count", String.valueOf(missions), "referral_code", user.referralCode,
                "mycrowd_title", "My crowd", "mycrowd_desc", "Friends who join with your code earn you points.",
                "list", array(page(spotters, r.start)),
                "share_msg", "Join me on SolnoVel with my code " + user.referralCode + "!"));
    }

    // ---- inbox

    int unreadNotifications(User user) {
        int count = 0;
        for (JsonElement element : state.seed.getAsJsonArray("notifications")) {
            // A notification is unread until its id is in the user's openedNotifications.
            count += user.openedNotifications.contains(element.getAsJsonObject().get("id").getAsString()) ? 0 : 1;
        }
        return count;
    }

    private JsonObject notifications(Request r) {
        User user = api.user(r);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : state.seed.getAsJsonArray("notifications")) {
            // Each item is a deep copy, so the per-user "opened" flag never lands in the shared
            // seed.
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty("opened", user.openedNotifications.contains(item.get("id").getAsString()));
            items.add(item);
        }
        return ok(obj("notification_data", array(page(items, r.start))));
    }

    private JsonObject notificationOpened(Request r) {
        User user = api.user(r);
        String id = r.param("notification_id");
        // The id must name a seed notification; once added, the notification stops counting as
        // unread.
        if (id == null || state.find("notifications", id) == null) {
            return error(404, "Unknown notification.");
        }
        user.openedNotifications.add(id);
        return ok(new JsonObject());
    }
}
