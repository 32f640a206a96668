/*
 * Holds the signed-in gamer's profile. Constructors and package-level field access fill it, and
 * getters expose it. writeToParcel flattens the identity, rank, flags and avatar into a parcel
 * that UserInfoCreator reads back.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The signed-in gamer's profile.
 */
public class UserInfo implements Parcelable {
    /** How a date of birth is sent to the server. */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The fields are package-private so that other classes of this package can fill them without
     * setters.
     */
    String username;
    String email;
    String uuid;
    GregorianCalendar lastUpdated;
    int rank;
    boolean developer;
    boolean founder;
    String avatarUrl;
    String password;
    Calendar dateOfBirth;
    String gender;
    boolean emailOptOut;

    public UserInfo() {
    }

    /**
     * Rank, the developer flag, the dates and the other profile fields keep their defaults: 0,
     * false or null.
     */
    public UserInfo(String username, String email, boolean founder, String uuid) {
        this.username = username;
        this.email = email;
        this.founder = founder;
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public boolean isFounder() {
        return founder;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPassword() {
        return password;
    }

    public Calendar getDateOfBirth() {
        return dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public boolean isEmailOptOut() {
        return emailOptOut;
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new UserInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // UserInfoCreator reads the fields in this order.
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(uuid);
        // A missing timestamp is written as Long.MIN_VALUE. A long is therefore always present,
        // which keeps the layout fixed, and the reader can tell a missing time from a real one.
        dest.writeLong(lastUpdated != null ? lastUpdated.getTimeInMillis() : Long.MIN_VALUE);
        dest.writeInt(rank);
        // Each flag takes one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (developer ? 1 : 0));
        dest.writeByte((byte) (founder ? 1 : 0));
        dest.writeString(avatarUrl);
    }
}
