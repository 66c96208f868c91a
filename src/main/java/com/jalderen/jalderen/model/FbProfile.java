/*
 * Holds a user's email, name, birthday and gender, built from a Graph API JSON object or from a
 * Parcel. The JSON constructor reads each key with optString and converts the birthday text
 * through parseBirthday. writeToParcel first writes four presence flags, then only the non-null
 * values in the order email, name, birthday, gender. The Parcel constructor reads the flags and
 * then the values in that same order, so the two must stay in step.
 */
package com.jalderen.jalderen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class FbProfile implements Parcelable {

    private static final String EMAIL = "email";
    private static final String NAME = "name";
    private static final String BIRTHDAY = "birthday";
    private static final String GENDER = "gender";

    private String email;
    private String name;
    private Date birthday;
    private String gender;

    public FbProfile(JSONObject fbAPIResponse) {
        this.email = fbAPIResponse.optString(EMAIL);
        this.name = fbAPIResponse.optString(NAME);
        // Only the birthday is converted; text that parseBirthday cannot handle leaves it null.
        this.birthday = parseBirthday(fbAPIResponse.optString(BIRTHDAY));
        this.gender = fbAPIResponse.optString(GENDER);
    }

    public FbProfile() { }

    protected FbProfile(Parcel in) {
        // All four flags come before any value, so they must be read before the fields they guard.
        final boolean emailExists = in.readInt() != 0;
        final boolean nameExists = in.readInt() != 0;
        final boolean birthdayExists = in.readInt() != 0;
        final boolean genderExists = in.readInt() != 0;

        if (emailExists) {
            this.email = in.readString();
        }

        if (nameExists) {
            this.name = in.readString();
        }

        if (birthdayExists) {
            // The birthday travels as epoch milliseconds and is turned back into a Date through a
            // Calendar.
            final long timeInMillis = in.readLong();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeInMillis);
            this.birthday = cal.getTime();
        }

        if (genderExists) {
            this.gender = in.readString();
        }
    }

    public String getGender(){
        return gender;
    }

    private Date parseBirthday(String birthdayStr) {
        SimpleDateFormat sdf;
        // The length picks the format: 4 is a year alone, 5 is month/day without a year, and 10 is
        // a full MM/dd/yyyy; any other length gives null.
        int birthdayLen = birthdayStr.length();

        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);

        if (4 == birthdayLen) {
            sdf = new SimpleDateFormat("yyyy", Locale.US);
        } else if (5 == birthdayLen) {
            sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            // A five-character month/day such as 08/15 becomes 08/15/ followed by the current year
            // minus twenty, so the full pattern can parse it.
            birthdayStr += "/" + (currentYear - 20); //use an arbitrary year
        } else if (10 == birthdayLen) {
            sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        } else {
            return null;
        }

        try {
            return sdf.parse(birthdayStr);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public Date getBirthday() {
        return birthday;
    }

    public static final Creator<FbProfile> CREATOR = new Creator<FbProfile>() {
        @Override
        public FbProfile createFromParcel(Parcel in) {
            return new FbProfile(in);
        }

        @Override
        public FbProfile[] newArray(int size) {
            return new FbProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(email != null ? 1 : 0);
        dest.writeInt(name != null ? 1 : 0);
        dest.writeInt(birthday != null ? 1 : 0);
        dest.writeInt(gender != null ? 1 : 0);

        if (email != null) {
            dest.writeString(email);
        }

        if (name != null) {
            dest.writeString(name);
        }

        if (birthday != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(birthday);
            dest.writeLong(cal.getTimeInMillis());
        }

        if (gender != null) {
            dest.writeString(gender);
        }
    }
}
