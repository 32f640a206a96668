/*
 * Turns parcel data back into a Receipt by reading eight values in a fixed order and passing them
 * to Receipt's constructor. The order is shared with Receipt.writeToParcel, so changing one side
 * alone shifts every later field.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Rebuilds a Receipt from a parcel, reading the fields in the order Receipt.writeToParcel writes
 * them.
 */
final class ReceiptCreator implements Parcelable.Creator<Receipt> {
    @Override
    public Receipt createFromParcel(Parcel in) {
        String receiptId = in.readString();
        int version = in.readInt();
        // Both dates travel as epoch milliseconds; a stored 0 becomes the start of 1970 UTC.
        Date purchaseDate = new Date(in.readLong());
        Date expirationDate = new Date(in.readLong());
        String key = in.readString();
        String blob = in.readString();
        double amount = in.readDouble();
        String currency = in.readString();
        return new Receipt(receiptId, version, purchaseDate, expirationDate, key, blob, amount, currency);
    }

    @Override
    public Receipt[] newArray(int size) {
        return new Receipt[size];
    }
}
