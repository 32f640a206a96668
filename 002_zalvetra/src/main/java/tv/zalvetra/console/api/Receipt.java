/*
 * Holds one purchase receipt and writes it to a Parcel in field order as strings, an int, two
 * epoch-millisecond longs and a double. Equality and hashCode use every field except
 * expirationDate, so two receipts that differ only in expiry compare equal and hash alike.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Represents a receipt for a product that has been purchased in the OUYA store.
 */
public class Receipt implements Parcelable {

    private static final SimpleDateFormat DATE_FORMAT;
    static {
        DATE_FORMAT = new SimpleDateFormat(
                "yyy-MM-dd'T'HH:mm:ss'Z'");
        // The trailing Z in the pattern is a quoted literal, not a zone field, so fixing the zone
        // to UTC keeps printed times consistent with that suffix.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String receiptId;
    private int version;
    private Date purchaseDate;
    private Date expirationDate;
    private String key;
    private String blob;
    private double amount;
    private String currency;

    public Receipt() {
    }

    public Receipt(String receiptId, int version, Date purchaseDate, Date expirationDate, String key, String blob, double amount, String currency) {
        this.receiptId = receiptId;
        this.version = version;
        this.purchaseDate = purchaseDate;
        this.expirationDate = expirationDate;
        this.key = key;
        this.blob = blob;
        this.amount = amount;
        this.currency = currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(receiptId);
        dest.writeInt(version);
        // Both dates must be non-null here because getTime is called on each; a Date travels as
        // its millisecond value.
        dest.writeLong(purchaseDate.getTime());
        dest.writeLong(expirationDate.getTime());
        dest.writeString(key);
        dest.writeString(blob);
        dest.writeDouble(amount);
        dest.writeString(currency);
    }

    public static final Parcelable.Creator<Receipt> CREATOR = new ReceiptCreator();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Receipt)) return false;

        Receipt receipt = (Receipt) o;

        // receiptId, purchaseDate, key and blob must be non-null on this receipt, because equals
        // is called on each of them directly.
        if (!receiptId.equals(receipt.receiptId)) return false;
        if (version != receipt.version) return false;
        if (!purchaseDate.equals(receipt.purchaseDate)) return false;
        if (!key.equals(receipt.key)) return false;
        if (!blob.equals(receipt.blob)) return false;
        if (!(amount == receipt.amount)) return false;
        // A null currency equals only another null currency.
        if (currency != null ? !currency.equals(receipt.currency) : receipt.currency != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = receiptId.hashCode();
        // Each step multiplies the running value by 31 and adds the next field's hash; for
        // example, a running value of 2 and version 5 give 67.
        result = 31 * result + version;
        result = 31 * result + purchaseDate.hashCode();
        result = 31 * result + key.hashCode();
        result = 31 * result + blob.hashCode();
        result = 31 * result + Double.valueOf(amount).hashCode();
        // A null currency adds no term and leaves the result unchanged, which matches equals,
        // where two null currencies are equal.
        if (currency != null) {
            result = 31 * result + currency.hashCode();
        }
        return result;
    }
}
