/*
 * Stand-in for the app's web API (the server behind NetworkConstants.API_URL / API_V2), part of the
 * replacement server in this package: the accounts, relations, pictures and messages, kept in
 * memory, and the answer of each endpoint of RetroFitWrapper.JalderenApi, computed from what has
 * been sent. Key names follow the app's DTOs (see /tmp/contract.md of the project notes).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Backend {

    static final int DEFAULT_PAGE_SIZE = 20;
    /** Activity colours: GREEN when active within the last hour, YELLOW within a day, else RED. */
    static final long GREEN_MILLIS = 60L * 60L * 1000L;
    static final long YELLOW_MILLIS = 24L * GREEN_MILLIS;
    static final double EARTH_RADIUS_MILES = 3958.8;
    static final double KM_PER_MILE = 1.609344;
    static final double CM_PER_INCH = 2.54;
    static final int THUMBNAIL_SIZE = 200;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    /** Profile keys stored as plain strings (height and show_age are kept apart). */
    static final String[] PROFILE_KEYS = {"looking_for", "orientation", "status", "hair_color", "eye_color",
            "ethnicity", "gender", "body_type", "about_you"};

    static final class Picture {
        int id;
        int order;
        String file;
    }

    static final class Account {
        int id;
        String facebookToken;
        String token;
        String userName;
        String name;
        String email;
        String dob;
        String units;
        int emailNotifications = 1;
        int license;
        int serverVersion = 1;
        String picture;
        String thumbnail;
        double lat;
        double lng;
        String appVersion;
        String deviceAppVersion;
        String os;
        long lastActivity;
        String created;
        String modified;
        boolean hidden;
        boolean deleted;
        final Map<String, String> profile = new HashMap<>();
        boolean showAge = true;
        /** Height in inches as sent ("0" = not given). */
        String height = "0";
        final List<Picture> pictures = new ArrayList<>();
        final Set<Integer> liked = new LinkedHashSet<>();
        final Set<Integer> wishlisted = new LinkedHashSet<>();
        final Set<Integer> blocked = new LinkedHashSet<>();
        final Set<Integer> hiddenLikers = new HashSet<>();
        /** Other user's id -> highest message id this account deleted from that conversation. */
        final Map<Integer, Integer> clearedUpTo = new HashMap<>();
    }

    static final class Message {
        int id;
        int senderId;
        int recipientId;
        String text;
        String picture;
        String thumbnail;
        String created;
        String viewed;
    }

    static final class Report {
        int reporterId;
        int reportedId;
        String message;
        String created;
    }

    static final class StoredFile {
        final String contentType;
        final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byFacebook = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Set<String> refused = new HashSet<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private int nextAccountId = 1;
    private int nextPictureId = 1;
    private int nextMessageId = 1;
    private int nextFileId = 1;
    private JsonObject enums;
    /** Base address of stored files, e.g. http://127.0.0.1:8089/api/pictures/ */
    private String fileBase = "";

    synchronized void setFileBase(String fileBase) {
        this.fileBase = fileBase;
    }

    synchronized StoredFile file(String name) {
        return files.get(name);
    }

    // ---------------------------------------------------------------------------------------
    // Hooks for tests and launchers
    // ---------------------------------------------------------------------------------------

    synchronized int addUser(String facebookToken, String userName, String name, String email, String dob,
                             String units, double lat, double lng, byte[] picture) {
        if (byFacebook.containsKey(facebookToken)) {
            throw new IllegalArgumentException("An account already exists for " + facebookToken);
        }
        Account a = createAccount(facebookToken, userName, name, email, parseDob(dob), units.toUpperCase(Locale.US), lat, lng);
        if (picture != null) {
            setMainPicture(a, new RequestParams.FilePart("picture.jpg", null, picture));
        }
        return a.id;
    }

    synchronized String tokenOf(int userId) {
        Account a = accounts.get(userId);
        return a == null || a.deleted ? null : a.token;
    }

    synchronized void setLastActivity(int userId, long timeMillis) {
        accounts.get(userId).lastActivity = timeMillis;
    }

    synchronized List<String> reportsOn(int userId) {
        List<String> messages = new ArrayList<>();
        for (Report r : reports) {
            if (r.reportedId == userId) {
                messages.add(r.message);
            }
        }
        return messages;
    }

    synchronized void refuse(String facebookToken) {
        refused.add(facebookToken);
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch
    // ---------------------------------------------------------------------------------------

    synchronized JsonElement handle(String path, RequestParams p) {
        switch (path) {
            case "/users/licenseByFacebook.json": return license(p);
            case "/users/facebookLogin.json": return login(p);
            case "/users/updateDeviceInfo.json": return deviceInfo(p);
            case "/ModerReports/getList.json": return checkNickname(p);
            case "/userProfiles/edit.json": return editProfile(p);
            case "/users/edit.json": return editUser(p);
            case "/userProfiles/enums.json": return enums(p);
            case "/users/profile.json": return userResponse(ownJson(auth(p)));
            case "/users/view.json": return view(p);
            case "/users/updateToken.json": return updateToken(p);
            case "/userPictures/delete.json": return deletePicture(p);
            case "/userPictures/upload.json": return uploadPicture(p);
            case "/users/register.json": return register(p);
            case "/userMessages/create.json": return createMessage(p);
            case "/userPictures/swap.json": return swapPicture(p);
            case "/users/changeStatus.json": return changeStatus(p);
            case "/userMessageDeletes/delete.json": return deleteConversation(p);
            case "/userMessages.json": return listThread(p);
            case "/userMessages/count.json": return messageCount(p);
            case "/userMessages/notifications.json": return notifications(p);
            case "/users.json": return searchUsers(p);
            case "/userBlocks/toggle.json": return toggle(p, "blocked_id", Relation.BLOCKED);
            case "/userLikes/hide.json": return hideCrush(p);
            case "/userWishlists/toggle.json": return toggle(p, "wishlisted_id", Relation.WISHLISTED);
            case "/userLikes/toggle.json": return toggle(p, "liked_id", Relation.LIKED);
            case "/userReports/create.json": return report(p);
            default: throw new ApiError(404, "Unknown address " + path);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Accounts
    // ---------------------------------------------------------------------------------------

    private JsonElement register(RequestParams p) {
        String fb = require(p, "facebook_access_token");
        if (refused.contains(fb)) {
            throw new ApiError(403, "This account is not allowed to use the app.");
        }
        if (byFacebook.containsKey(fb)) {
            throw new ApiError(409, "An account already exists for this Facebook login.");
        }
        String email = require(p, "email");
        String name = require(p, "name");
        String userName = require(p, "user_name");
        LocalDate dob = parseDob(require(p, "dob"));
        String units = parseUnits(require(p, "units"));
        RequestParams.FilePart picture = p.file("picture");
        if (picture == null) {
            throw new ApiError(400, "A picture is required.");
        }
        checkUserNameFree(userName, null);
        Double lat = p.getDouble("lat");
        Double lng = p.getDouble("lng");
        Account a = createAccount(fb, userName, name, email, dob, units, lat == null ? 0 : lat, lng == null ? 0 : lng);
        setMainPicture(a, picture);
        return userResponse(ownJson(a));
    }

    private Account createAccount(String fb, String userName, String name, String email, LocalDate dob,
                                  String units, double lat, double lng) {
        Account a = new Account();
        a.id = nextAccountId++;
        a.facebookToken = fb;
        a.token = newToken();
        a.userName = userName;
        a.name = name;
        a.email = email;
        a.dob = dob.toString();
        a.units = units;
        a.lat = lat;
        a.lng = lng;
        a.lastActivity = System.currentTimeMillis();
        a.created = now();
        a.modified = a.created;
        accounts.put(a.id, a);
        byFacebook.put(fb, a);
        byToken.put(a.token, a);
        return a;
    }

    /**
     * Finds the account of a Facebook identity. A refused identity gets 403, an unknown one 401.
     */
    private Account byFacebook(RequestParams p) {
        String fb = p.get("facebook_access_token");
        if (fb != null && refused.contains(fb)) {
            throw new ApiError(403, "This account is not allowed to use the app.");
        }
        Account a = fb == null ? null : byFacebook.get(fb);
        if (a == null) {
            throw new ApiError(401, "No account for this Facebook login.");
        }
        return a;
    }

    private JsonElement login(RequestParams p) {
        Account a = byFacebook(p);
        Double lat = p.getDouble("lat");
        Double lng = p.getDouble("lng");
        if (lat == null || lng == null) {
            throw new ApiError(400, "Latitude not found.");
        }
        a.lat = lat;
        a.lng = lng;
        a.appVersion = p.get("ver");
        // Logging in again shows a hidden account in searches again.
        a.hidden = false;
        a.lastActivity = System.currentTimeMillis();
        return userResponse(ownJson(a));
    }

    private JsonElement deviceInfo(RequestParams p) {
        Account a = byFacebook(p);
        a.deviceAppVersion = p.get("appversion");
        a.os = p.get("os");
        return userResponse(ownJson(a));
    }

    /**
     * checkLicense and agreeLicense send the same request, so both record the agreement. The
     * answer is the account's licence value as a JSON string.
     */
    private JsonElement license(RequestParams p) {
        Account a = byFacebook(p);
        a.license = 1;
        return new JsonPrimitive(String.valueOf(a.license));
    }

    private JsonElement updateToken(RequestParams p) {
        String old = p.get("token");
        Account a = old == null ? null : byToken.get(old);
        if (a == null) {
            throw new ApiError(401, "Invalid token.");
        }
        byToken.remove(old);
        a.token = newToken();
        byToken.put(a.token, a);
        JsonObject o = new JsonObject();
        o.addProperty("token", a.token);
        return o;
    }

    private JsonElement checkNickname(RequestParams p) {
        String nickname = p.get("reported_user");
        Account owner = nickname == null ? null : findByUserName(nickname);
        if (owner == null) {
            throw new ApiError(404, "No user has that username.");
        }
        return publicJson(owner, null);
    }

    private JsonElement editUser(RequestParams p) {
        Account a = auth(p);
        if (p.has("dob")) {
            a.dob = parseDob(p.get("dob")).toString();
        }
        if (p.has("email")) {
            a.email = p.get("email");
        }
        if (p.has("name")) {
            a.name = p.get("name");
        }
        if (p.has("units")) {
            a.units = parseUnits(p.get("units"));
        }
        if (p.has("user_name")) {
            checkUserNameFree(p.get("user_name"), a);
            a.userName = p.get("user_name");
        }
        if (p.has("emailNotifications")) {
            a.emailNotifications = p.getInt("emailNotifications", a.emailNotifications);
        }
        RequestParams.FilePart picture = p.file("picture");
        if (picture != null) {
            setMainPicture(a, picture);
        }
        a.modified = now();
        return userResponse(ownJson(a));
    }

    private JsonElement editProfile(RequestParams p) {
        Account a = auth(p);
        for (String key : PROFILE_KEYS) {
            if (p.has(key)) {
                a.profile.put(key, p.get(key));
            }
        }
        if (p.has("show_age")) {
            a.showAge = Boolean.parseBoolean(p.get("show_age"));
        }
        if (p.has("height")) {
            a.height = p.get("height");
        }
        a.modified = now();
        return userResponse(ownJson(a));
    }

    private JsonElement changeStatus(RequestParams p) {
        Account a = auth(p);
        String status = p.get("status");
        if ("HIDDEN".equals(status)) {
            a.hidden = true;
        } else if ("DELETED".equals(status)) {
            a.deleted = true;
            byFacebook.remove(a.facebookToken);
            byToken.remove(a.token);
            for (Picture picture : a.pictures) {
                files.remove(picture.file);
            }
            a.pictures.clear();
        } else {
            throw new ApiError(400, "Status must be HIDDEN or DELETED.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private JsonElement enums(RequestParams p) {
        auth(p);
        if (enums == null) {
            InputStream in = Backend.class.getResourceAsStream("enums.json");
            if (in == null) {
                throw new ApiError(500, "apiserver/enums.json is not on the class path.");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                enums = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new ApiError(500, "enums.json could not be read: " + e.getMessage());
            }
        }
        return enums.deepCopy();
    }

    private JsonElement view(RequestParams p) {
        Account me = auth(p);
        Account other = target(p, "view_id");
        if (other == me) {
            return userResponse(ownJson(me));
        }
        return userResponse(publicJson(other, me));
    }

    // ---------------------------------------------------------------------------------------
    // Pictures
    // ---------------------------------------------------------------------------------------

    private JsonElement uploadPicture(RequestParams p) {
        Account a = auth(p);
        int order = p.getInt("order", 0);
        if (order != 1 && order != 2) {
            throw new ApiError(400, "Order must be 1 or 2.");
        }
        RequestParams.FilePart part = p.file("picture");
        if (part == null) {
            throw new ApiError(400, "A picture is required.");
        }
        for (int i = a.pictures.size() - 1; i >= 0; i--) {
            if (a.pictures.get(i).order == order) {
                files.remove(a.pictures.remove(i).file);
            }
        }
        Picture picture = new Picture();
        picture.id = nextPictureId++;
        picture.order = order;
        picture.file = storeFile(part.data, part.fileName, part.contentType);
        a.pictures.add(picture);
        return pictureJson(picture);
    }

    private JsonElement deletePicture(RequestParams p) {
        Account a = auth(p);
        Picture picture = ownPicture(a, p);
        a.pictures.remove(picture);
        files.remove(picture.file);
        return statusTrue();
    }

    /**
     * The extra picture becomes the main picture (with a new thumbnail) and the old main picture
     * takes its place in that slot.
     */
    private JsonElement swapPicture(RequestParams p) {
        Account a = auth(p);
        Picture picture = ownPicture(a, p);
        String oldMain = a.picture;
        String oldThumbnail = a.thumbnail;
        a.picture = picture.file;
        a.thumbnail = storeThumbnail(picture.file);
        if (oldThumbnail != null) {
            files.remove(oldThumbnail);
        }
        if (oldMain != null) {
            picture.file = oldMain;
        } else {
            a.pictures.remove(picture);
        }
        a.modified = now();
        return userResponse(ownJson(a));
    }

    private Picture ownPicture(Account a, RequestParams p) {
        int id = p.getInt("user_picture_id", 0);
        for (Picture picture : a.pictures) {
            if (picture.id == id) {
                return picture;
            }
        }
        throw new ApiError(404, "Picture not found.");
    }

    private void setMainPicture(Account a, RequestParams.FilePart part) {
        if (a.picture != null) {
            files.remove(a.picture);
        }
        if (a.thumbnail != null) {
            files.remove(a.thumbnail);
        }
        a.picture = storeFile(part.data, part.fileName, part.contentType);
        a.thumbnail = storeThumbnail(a.picture);
    }

    private String storeFile(byte[] data, String fileName, String contentType) {
        String ext = "";
        if (fileName != null && fileName.lastIndexOf('.') > 0) {
            ext = fileName.substring(fileName.lastIndexOf('.')).toLowerCase(Locale.US);
        }
        String type = contentType;
        if (type == null || type.isEmpty() || type.startsWith("application/octet-stream")) {
            type = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif"
                    : ext.equals(".webp") ? "image/webp" : "image/jpeg";
        }
        if (ext.isEmpty()) {
            ext = type.contains("png") ? ".png" : type.contains("gif") ? ".gif" : ".jpg";
        }
        String name = "f" + (nextFileId++) + ext;
        files.put(name, new StoredFile(type, data));
        return name;
    }

    /**
     * Stores a copy scaled to at most THUMBNAIL_SIZE pixels; an image the JDK cannot read is
     * stored unchanged.
     */
    private String storeThumbnail(String fileName) {
        StoredFile source = files.get(fileName);
        byte[] data = source.data;
        String type = source.contentType;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(source.data));
            if (image != null) {
                double scale = Math.min(1.0, (double) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
                int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
                int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
                boolean png = type.contains("png");
                BufferedImage small = new BufferedImage(w, h, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
                Graphics2D g = small.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(image, 0, 0, w, h, null);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (ImageIO.write(small, png ? "png" : "jpg", out)) {
                    data = out.toByteArray();
                    type = png ? "image/png" : "image/jpeg";
                }
            }
        } catch (IOException | RuntimeException e) {
            // Stored unchanged below.
        }
        return storeFile(data, null, type);
    }

    private String url(String fileName) {
        return fileName == null ? null : fileBase + fileName;
    }

    // ---------------------------------------------------------------------------------------
    // Relations and search
    // ---------------------------------------------------------------------------------------

    private enum Relation { LIKED, WISHLISTED, BLOCKED }

    private JsonElement toggle(RequestParams p, String idKey, Relation relation) {
        Account me = auth(p);
        Account other = target(p, idKey);
        Set<Integer> set = relation == Relation.LIKED ? me.liked : relation == Relation.WISHLISTED ? me.wishlisted : me.blocked;
        if (!set.remove(other.id)) {
            set.add(other.id);
        }
        return userResponse(other == me ? ownJson(me) : publicJson(other, me));
    }

    private JsonElement hideCrush(RequestParams p) {
        Account me = auth(p);
        me.hiddenLikers.add(p.getInt("liker_id", 0));
        return statusTrue();
    }

    private JsonElement report(RequestParams p) {
        Account me = auth(p);
        Account other = target(p, "reported_id");
        Report r = new Report();
        r.reporterId = me.id;
        r.reportedId = other.id;
        r.message = p.get("message");
        r.created = now();
        reports.add(r);
        return statusTrue();
    }

    /**
     * Other users sorted by distance from the caller, filtered by the request; with `type`, the
     * caller's relation list instead (the profile filters are then not applied). Hidden and
     * deleted accounts and blocked users (either way) are left out, except from BLOCKED.
     */
    private JsonElement searchUsers(RequestParams p) {
        final Account me = auth(p);
        String type = p.get("type");
        boolean blockedList = "BLOCKED".equals(type);
        List<Account> found = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a == me || a.deleted) {
                continue;
            }
            boolean blocks = me.blocked.contains(a.id) || a.blocked.contains(me.id);
            if (!blockedList && (a.hidden || blocks)) {
                continue;
            }
            if (type != null && !type.isEmpty()) {
                if (!inRelation(me, a, type)) {
                    continue;
                }
            } else if (!matchesFilters(me, a, p)) {
                continue;
            }
            String query = p.get("query");
            if (query != null && !query.isEmpty()
                    && !a.userName.toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US))) {
                continue;
            }
            found.add(a);
        }
        Collections.sort(found, new Comparator<Account>() {
            @Override
            public int compare(Account x, Account y) {
                int c = Double.compare(milesBetween(me, x), milesBetween(me, y));
                return c != 0 ? c : Integer.compare(x.id, y.id);
            }
        });
        int limit = p.getInt("limit", DEFAULT_PAGE_SIZE);
        if (limit <= 0) {
            limit = DEFAULT_PAGE_SIZE;
        }
        int page = Math.max(1, p.getInt("page", 1));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            Account a = found.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(a.id));
            o.addProperty("user_name", a.userName);
            o.addProperty("picture", url(a.picture));
            o.addProperty("thumbnail", url(a.thumbnail));
            o.addProperty("activity", activity(a));
            o.addProperty("distance", distanceIn(me, a));
            o.addProperty("units", me.units);
            result.add(o);
        }
        return result;
    }

    private boolean inRelation(Account me, Account a, String type) {
        switch (type) {
            case "LIKED": return me.liked.contains(a.id);
            case "LIKES ME": return a.liked.contains(me.id) && !me.hiddenLikers.contains(a.id);
            case "WISHLISTED": return me.wishlisted.contains(a.id);
            case "BLOCKED": return me.blocked.contains(a.id);
            default: throw new ApiError(400, "Unknown type " + type);
        }
    }

    private boolean matchesFilters(Account me, Account a, RequestParams p) {
        String availability = p.get("availability");
        if (availability != null && !availability.isEmpty() && !availability.equals(activity(a))) {
            return false;
        }
        String[] keys = {"looking_for", "orientation", "status", "hair_color", "eye_color", "ethnicity", "gender"};
        for (String key : keys) {
            String wanted = p.get(key);
            if (wanted != null && !wanted.isEmpty() && !wanted.equals(a.profile.get(key))) {
                return false;
            }
        }
        int age = realAge(a);
        if (p.getDouble("age_min") != null && age < p.getDouble("age_min")) {
            return false;
        }
        if (p.getDouble("age_max") != null && age > p.getDouble("age_max")) {
            return false;
        }
        if (p.getDouble("height_min") != null || p.getDouble("height_max") != null) {
            double inches = heightInches(a);
            if (inches <= 0) {
                return false;
            }
            if (p.getDouble("height_min") != null && inches < p.getDouble("height_min")) {
                return false;
            }
            if (p.getDouble("height_max") != null && inches > p.getDouble("height_max")) {
                return false;
            }
        }
        Double radius = p.getDouble("radius");
        return radius == null || milesBetween(me, a) <= radius;
    }

    // ---------------------------------------------------------------------------------------
    // Messages
    // ---------------------------------------------------------------------------------------

    private JsonElement createMessage(RequestParams p) {
        Account me = auth(p);
        Account other = target(p, "recipient_id");
        if (me.blocked.contains(other.id) || other.blocked.contains(me.id)) {
            throw new ApiError(403, "You cannot message this user.");
        }
        String text = p.get("message");
        RequestParams.FilePart part = p.file("picture");
        if ((text == null || text.isEmpty()) && part == null) {
            throw new ApiError(400, "A message needs text or a picture.");
        }
        Message m = new Message();
        m.id = nextMessageId++;
        m.senderId = me.id;
        m.recipientId = other.id;
        m.text = text;
        if (part != null) {
            m.picture = storeFile(part.data, part.fileName, part.contentType);
            m.thumbnail = storeThumbnail(m.picture);
        }
        m.created = now();
        messages.add(m);
        JsonObject o = new JsonObject();
        o.add("UserMessage", messageJson(m));
        return o;
    }

    /**
     * The thread between the caller and recipient_id in ascending id order: with ">" the first
     * `limit` messages after last_id, with "<" the last `limit` before it, otherwise the latest
     * `limit`. The caller's unread incoming messages of the thread become viewed.
     */
    private JsonElement listThread(RequestParams p) {
        Account me = auth(p);
        int otherId = p.getInt("recipient_id", 0);
        Account other = accounts.get(otherId);
        int cleared = me.clearedUpTo.containsKey(otherId) ? me.clearedUpTo.get(otherId) : 0;
        List<Message> thread = new ArrayList<>();
        for (Message m : messages) {
            boolean between = (m.senderId == me.id && m.recipientId == otherId)
                    || (m.senderId == otherId && m.recipientId == me.id);
            if (between && m.id > cleared) {
                thread.add(m);
            }
        }
        int limit = pageSize(p);
        int lastId = p.getInt("last_id", 0);
        String direction = direction(p);
        List<Message> page = new ArrayList<>();
        if (">".equals(direction)) {
            for (Message m : thread) {
                if (m.id > lastId && page.size() < limit) {
                    page.add(m);
                }
            }
        } else {
            List<Message> candidates = new ArrayList<>();
            for (Message m : thread) {
                if (!"<".equals(direction) || m.id < lastId) {
                    candidates.add(m);
                }
            }
            page.addAll(candidates.subList(Math.max(0, candidates.size() - limit), candidates.size()));
        }
        String viewedAt = now();
        for (Message m : thread) {
            if (m.recipientId == me.id && m.viewed == null) {
                m.viewed = viewedAt;
            }
        }
        JsonArray result = new JsonArray();
        for (Message m : page) {
            result.add(messageResponse(m, other, otherId));
        }
        return result;
    }

    /**
     * The caller's incoming messages, newest first: with "<" the `limit` before last_id, with ">"
     * the `limit` right after last_id, otherwise the newest `limit`.
     */
    private JsonElement notifications(RequestParams p) {
        Account me = auth(p);
        List<Message> incoming = new ArrayList<>();
        for (Message m : messages) {
            if (isInboxMessage(me, m)) {
                incoming.add(m);
            }
        }
        int limit = pageSize(p);
        int lastId = p.getInt("last_id", 0);
        String direction = direction(p);
        List<Message> page = new ArrayList<>();
        if (">".equals(direction)) {
            for (Message m : incoming) {
                if (m.id > lastId && page.size() < limit) {
                    page.add(m);
                }
            }
        } else {
            for (int i = incoming.size() - 1; i >= 0 && page.size() < limit; i--) {
                Message m = incoming.get(i);
                if (!"<".equals(direction) || m.id < lastId) {
                    page.add(m);
                }
            }
        }
        Collections.sort(page, new Comparator<Message>() {
            @Override
            public int compare(Message x, Message y) {
                return Integer.compare(y.id, x.id);
            }
        });
        JsonArray result = new JsonArray();
        for (Message m : page) {
            result.add(messageResponse(m, accounts.get(m.senderId), m.senderId));
        }
        return result;
    }

    private JsonElement messageCount(RequestParams p) {
        Account me = auth(p);
        int count = 0;
        for (Message m : messages) {
            if (isInboxMessage(me, m) && m.viewed == null) {
                count++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        return o;
    }

    private JsonElement deleteConversation(RequestParams p) {
        Account me = auth(p);
        me.clearedUpTo.put(p.getInt("recipient_id", 0), nextMessageId - 1);
        return statusTrue();
    }

    /**
     * An incoming message of a conversation the caller has not deleted, from a sender that still
     * exists and that the caller has not blocked.
     */
    private boolean isInboxMessage(Account me, Message m) {
        if (m.recipientId != me.id) {
            return false;
        }
        Account sender = accounts.get(m.senderId);
        Integer cleared = me.clearedUpTo.get(m.senderId);
        return sender != null && !sender.deleted && !me.blocked.contains(sender.id) && (cleared == null || m.id > cleared);
    }

    private static int pageSize(RequestParams p) {
        int limit = p.getInt("limit", DEFAULT_PAGE_SIZE);
        return limit <= 0 ? DEFAULT_PAGE_SIZE : limit;
    }

    /** "<" or ">", or null when unset (absent, empty or the char '\u0000'). */
    private static String direction(RequestParams p) {
        String d = p.get("direction");
        return d == null ? null : d.replace("\u0000", "").trim().isEmpty() ? null : d.trim();
    }

    private JsonObject messageResponse(Message m, Account other, int otherId) {
        JsonObject o = new JsonObject();
        o.add("UserMessage", messageJson(m));
        JsonObject user = new JsonObject();
        user.addProperty("id", otherId);
        user.addProperty("user_name", other == null ? null : other.userName);
        o.add("User", user);
        return o;
    }

    private JsonObject messageJson(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("user_id", m.senderId);
        o.addProperty("recipient_id", m.recipientId);
        o.addProperty("message", m.text);
        o.addProperty("picture", url(m.picture));
        o.addProperty("thumbnail", url(m.thumbnail));
        o.addProperty("created", m.created);
        o.addProperty("viewed", m.viewed);
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // JSON of users
    // ---------------------------------------------------------------------------------------

    private static JsonObject userResponse(JsonObject user) {
        JsonObject o = new JsonObject();
        o.add("User", user);
        return o;
    }

    /** The caller's own account, with its private fields and token. */
    private JsonObject ownJson(Account a) {
        JsonObject o = publicJson(a, null);
        o.addProperty("token", a.token);
        o.addProperty("name", a.name);
        o.addProperty("email", a.email);
        o.addProperty("dob", a.dob);
        o.addProperty("email_notifications", a.emailNotifications);
        o.addProperty("license", a.license);
        o.addProperty("server_version", a.serverVersion);
        o.addProperty("age", realAge(a));
        return o;
    }

    /**
     * A user as another user (viewer) sees them: distance in the viewer's units, age only if shown,
     * and the viewer's liked/wishlisted/blocked flags.
     */
    private JsonObject publicJson(Account a, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(a.id));
        o.addProperty("user_name", a.userName);
        o.addProperty("units", a.units);
        o.addProperty("picture", url(a.picture));
        o.addProperty("thumbnail", url(a.thumbnail));
        o.addProperty("distance", viewer == null ? 0 : distanceIn(viewer, a));
        o.addProperty("age", a.showAge ? realAge(a) : 0);
        o.addProperty("activity", activity(a));
        o.addProperty("last_activity", format(a.lastActivity));
        o.addProperty("status", a.profile.get("status"));
        o.addProperty("liked", viewer != null && viewer.liked.contains(a.id));
        o.addProperty("wishlisted", viewer != null && viewer.wishlisted.contains(a.id));
        o.addProperty("blocked", viewer != null && viewer.blocked.contains(a.id));
        o.add("UserProfile", profileJson(a));
        JsonArray pictures = new JsonArray();
        List<Picture> sorted = new ArrayList<>(a.pictures);
        Collections.sort(sorted, new Comparator<Picture>() {
            @Override
            public int compare(Picture x, Picture y) {
                return Integer.compare(x.order, y.order);
            }
        });
        for (Picture picture : sorted) {
            pictures.add(pictureJson(picture));
        }
        o.add("UserPicture", pictures);
        return o;
    }

    /**
     * Height goes out in the account's own units (whole inches, or whole cm for METRIC), as the
     * app's height lists and formatHeight read it; it is stored in inches as sent.
     */
    private JsonObject profileJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(a.id));
        o.addProperty("user_id", String.valueOf(a.id));
        for (String key : PROFILE_KEYS) {
            o.addProperty(key, a.profile.get(key));
        }
        o.addProperty("show_age", a.showAge);
        String height = a.height;
        double inches = heightInches(a);
        if (inches > 0) {
            height = String.valueOf(Math.round("METRIC".equals(a.units) ? inches * CM_PER_INCH : inches));
        } else if (inches == 0) {
            height = "0";
        }
        o.addProperty("height", height);
        o.addProperty("created", a.created);
        o.addProperty("modified", a.modified);
        return o;
    }

    private JsonObject pictureJson(Picture picture) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(picture.id));
        o.addProperty("order", String.valueOf(picture.order));
        o.addProperty("picture", url(picture.file));
        return o;
    }

    private static JsonObject statusTrue() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "true");
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /**
     * The account of the request's token (401 otherwise). Its activity time is renewed and a sent
     * position (not 0,0) becomes its position.
     */
    private Account auth(RequestParams p) {
        String token = p.get("token");
        Account a = token == null ? null : byToken.get(token);
        if (a == null) {
            throw new ApiError(401, "Invalid token.");
        }
        a.lastActivity = System.currentTimeMillis();
        Double lat = p.getDouble("lat");
        Double lng = p.getDouble("lng");
        if (lat != null && lng != null && (lat != 0 || lng != 0)) {
            a.lat = lat;
            a.lng = lng;
        }
        return a;
    }

    /** The existing account named by an id field, or 404. */
    private Account target(RequestParams p, String idKey) {
        Account a = accounts.get(p.getInt(idKey, 0));
        if (a == null || a.deleted) {
            throw new ApiError(404, "User not found.");
        }
        return a;
    }

    private Account findByUserName(String userName) {
        for (Account a : accounts.values()) {
            if (!a.deleted && a.userName.equalsIgnoreCase(userName)) {
                return a;
            }
        }
        return null;
    }

    private void checkUserNameFree(String userName, Account self) {
        Account owner = findByUserName(userName);
        if (owner != null && owner != self) {
            throw new ApiError(409, "That username is taken.");
        }
    }

    private static String require(RequestParams p, String key) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(400, "Missing " + key + ".");
        }
        return value.trim();
    }

    private static LocalDate parseDob(String dob) {
        try {
            return LocalDate.parse(dob.trim());
        } catch (DateTimeParseException | NullPointerException e) {
            throw new ApiError(400, "Date of birth must be yyyy-MM-dd.");
        }
    }

    private static String parseUnits(String units) {
        String u = units.trim().toUpperCase(Locale.US);
        if (!u.equals("IMPERIAL") && !u.equals("METRIC")) {
            throw new ApiError(400, "Units must be IMPERIAL or METRIC.");
        }
        return u;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static int realAge(Account a) {
        return Period.between(LocalDate.parse(a.dob), LocalDate.now()).getYears();
    }

    /** Stored height in inches; 0 when not given, -1 when not a number. */
    private static double heightInches(Account a) {
        try {
            return Double.parseDouble(a.height.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    static String activity(Account a) {
        long idle = System.currentTimeMillis() - a.lastActivity;
        return idle <= GREEN_MILLIS ? "GREEN" : idle <= YELLOW_MILLIS ? "YELLOW" : "RED";
    }

    /** Great-circle (haversine) distance in miles between the two accounts' positions. */
    static double milesBetween(Account from, Account to) {
        double dLat = Math.toRadians(to.lat - from.lat);
        double dLng = Math.toRadians(to.lng - from.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.lat)) * Math.cos(Math.toRadians(to.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Rounded distance in the viewer's units: miles, or km for METRIC (as getDistanceStringUnits shows it). */
    private static int distanceIn(Account viewer, Account other) {
        double miles = milesBetween(viewer, other);
        return (int) Math.round("METRIC".equals(viewer.units) ? miles * KM_PER_MILE : miles);
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME);
    }
}
