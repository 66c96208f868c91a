package com.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Part of the Facebook SDK stand-in, with no counterpart in the SDK: the one test account that
 * signs in through LoginManager and that the Graph stand-in (GraphRequest) answers for. A run or a
 * test sets it with setSignedInAccount (the host's part); until then a default account is used.
 * Its photos are small solid-colour PNG files written to the app's cache directory, one per
 * colour, all in the account's profile album.
 */
public final class FacebookAccount {

    /** Side of the square photo files, in pixels. */
    static final int PHOTO_SIZE = 320;

    private static final FacebookAccount DEFAULT = new FacebookAccount("100001", "Alex Tester",
            "alex.tester@example.com", "female", "05/14/1992", 0xFFE57373, 0xFF64B5F6, 0xFF81C784);

    private static FacebookAccount signedInAccount = DEFAULT;

    private final String id;
    private final String name;
    private final String email;
    private final String gender;
    private final String birthday;
    private final int[] photoColors;

    /**
     * @param gender   as Facebook gives it, lower case (e.g. "female", "male")
     * @param birthday "MM/dd/yyyy", "MM/dd" or "yyyy", as Facebook gives it
     * @param photoColors one ARGB colour per photo
     */
    public FacebookAccount(String id, String name, String email, String gender, String birthday, int... photoColors) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.gender = gender;
        this.birthday = birthday;
        this.photoColors = photoColors.clone();
    }

    /**
     * The host's part: makes this the account that signs in next; null brings back the default.
     * A session of another account stops being answered by the Graph stand-in.
     */
    public static void setSignedInAccount(FacebookAccount account) {
        signedInAccount = account != null ? account : DEFAULT;
    }

    public static FacebookAccount getSignedInAccount() {
        return signedInAccount;
    }

    public String getId() {
        return id;
    }

    /**
     * The access token string of this account's sessions.
     */
    public String getToken() {
        return "fb-token-" + id;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }

    String getGender() {
        return gender;
    }

    String getBirthday() {
        return birthday;
    }

    String getProfileAlbumId() {
        return id + "_profile";
    }

    int getPhotoCount() {
        return photoColors.length;
    }

    String getPhotoId(int index) {
        return id + "_" + (index + 1);
    }

    /**
     * The index of the photo with this id, or -1.
     */
    int indexOfPhoto(String photoId) {
        for (int i = 0; i < photoColors.length; i++) {
            if (getPhotoId(i).equals(photoId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A file:// URI of the photo, writing its PNG file first if needed.
     */
    String getPhotoUri(Context context, int index) throws IOException {
        File dir = new File(context.getCacheDir(), "facebook-photos");
        File file = new File(dir, getPhotoId(index) + "-" + Integer.toHexString(photoColors[index]) + ".png");
        if (!file.exists()) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            Bitmap bitmap = Bitmap.createBitmap(PHOTO_SIZE, PHOTO_SIZE, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(photoColors[index]);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
        }
        return Uri.fromFile(file).toString();
    }
}
