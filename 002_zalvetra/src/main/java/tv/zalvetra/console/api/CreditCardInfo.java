/*
 * Holds a wallet snapshot, built either from a JSON response or from a Parcel. The private Parcel
 * constructor and writeToParcel handle the balance, the card type and the last four digits in the
 * same order, which lets CREATOR round-trip an instance across processes.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gamer's wallet: the balance and the credit card on file, if any.
 */
public class CreditCardInfo implements Parcelable {
    private final double balance;
    private final String cardType;
    private final String lastFourDigits;

    /** Reads a wallet response: "balance", and "cardType" and "lastFour" when a card is on file. */
    public CreditCardInfo(JSONObject json) throws JSONException {
        // A missing or non-numeric balance reads as 0.0, so an absent balance looks the same as a
        // zero one.
        balance = json.optDouble("balance", 0.0);
        // With no card on file, the two card fields stay null rather than empty.
        cardType = json.optString("cardType", null);
        lastFourDigits = json.optString("lastFour", null);
    }

    /**
     * Must read in the order writeToParcel writes; swapping the two strings would put the card
     * type into the last digits.
     */
    private CreditCardInfo(Parcel in) {
        balance = in.readDouble();
        cardType = in.readString();
        lastFourDigits = in.readString();
    }

    public double getBalance() {
        return balance;
    }

    public String getCardType() {
        return cardType;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(balance);
        dest.writeString(cardType);
        dest.writeString(lastFourDigits);
    }

    public static final Parcelable.Creator<CreditCardInfo> CREATOR = new Parcelable.Creator<CreditCardInfo>() {
        @Override
        public CreditCardInfo createFromParcel(Parcel in) {
            return new CreditCardInfo(in);
        }

        @Override
        public CreditCardInfo[] newArray(int size) {
            return new CreditCardInfo[size];
        }
    };
}
