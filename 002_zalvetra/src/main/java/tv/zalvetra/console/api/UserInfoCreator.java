/*
 * Rebuilds UserInfo from a Parcel. Fields are read in a fixed order that must mirror the writer:
 * three strings, a timestamp, a rank, two flag bytes and the avatar URL.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.GregorianCalendar;

final class UserInfoCreator implements Parcelable.Creator {
	@Override
    public Object createFromParcel(Parcel in) {
        return createUserInfo(in);
    }

	@Override
    public Object[] newArray(int size) {
        return createUserInfoArray(size);
    }

    public UserInfo createUserInfo(Parcel in) {
        UserInfo userInfo = new UserInfo();
        userInfo.username = in.readString();
        userInfo.email = in.readString();
        userInfo.uuid = in.readString();

        long lastUpdated = in.readLong();
        // Long.MIN_VALUE means no date, so lastUpdated is left unassigned. Any other value, for
        // example 0, becomes a calendar set to that epoch millisecond.
        if (lastUpdated != Long.MIN_VALUE) {
            userInfo.lastUpdated = new GregorianCalendar();
            userInfo.lastUpdated.setTimeInMillis(lastUpdated);
        }

        userInfo.rank = in.readInt();
        // Only a byte of 1 means true; 0 or any other value gives false.
        userInfo.developer = in.readByte() == 1;
        userInfo.founder = in.readByte() == 1;
        userInfo.avatarUrl = in.readString();

        return userInfo;
    }

    public UserInfo[] createUserInfoArray(int size) {
        return new UserInfo[size];
    }

}
