/*
 * Represents one screenshot of a mod, which is either a file the mod itself holds or an image the
 * server holds. Its id is the file name in the first case and, in the second, the last path
 * segment of the full-size image URL. The four strings are fixed when the object is built and are
 * the only data written to a parcel. The loaded Bitmap lives only in this object, so a copy read
 * back from a parcel starts with no image until loadImage runs again. Loading is handed to the
 * OuyaContent singleton, which calls the listener.
 */
package tv.zalvetra.console.api.content;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mod's screenshot: a file of the mod, or an image the server holds, with the image once loaded.
 * The image itself does not travel in the parcel.
 */
public class OuyaModScreenshot implements Parcelable {
    /** Told when a screenshot's image has been loaded. */
    public interface ImageLoadedListener {
        void onLoaded(OuyaModScreenshot screenshot);
    }

    private final String uuid;
    private final String type;
    private final String thumbnailUrl;
    private final String imageUrl;
    /**
     * The only mutable field. It stays null until an image is set or loaded, and it is never
     * parcelled.
     */
    private Bitmap image;

    /** A screenshot file of the mod; its name is its id. */
    OuyaModScreenshot(String fileName) {
        // A local file carries no type and no URLs, so those three strings stay null.
        this(fileName, null, null, null);
    }

    /** A screenshot the server holds; the name of its full-size file is its id. */
    OuyaModScreenshot(String type, String thumbnailUrl, String imageUrl) {
        // An image URL whose path ends in /shots/a.png gives the id a.png. A null URL gives a null
        // id instead of letting parse fail.
        this(imageUrl != null ? Uri.parse(imageUrl).getLastPathSegment() : null, type, thumbnailUrl, imageUrl);
    }

    /** A screenshot already loaded from the mod's files. */
    OuyaModScreenshot(String fileName, Bitmap image) {
        // The image is set after delegation because the canonical constructor leaves it null.
        this(fileName, null, null, null);
        this.image = image;
    }

    /**
     * Every path through the class ends here, including the parcel creator, which passes the
     * stored id back in as it is rather than deriving it again.
     */
    private OuyaModScreenshot(String uuid, String type, String thumbnailUrl, String imageUrl) {
        this.uuid = uuid;
        this.type = type;
        this.thumbnailUrl = thumbnailUrl;
        this.imageUrl = imageUrl;
    }

    public String getUUID() {
        return uuid;
    }

    public String getImageURL() {
        return imageUrl;
    }

    public Bitmap getImage() {
        return image;
    }

    void setImage(Bitmap image) {
        this.image = image;
    }

    /** Loads the image, from the mod's files or from the server, and tells the listener. */
    public void loadImage(ImageLoadedListener listener) {
        // The load is done by OuyaContent.loadScreenshot, so where the image comes from and when
        // the listener fires are decided there.
        OuyaContent.getInstance().loadScreenshot(this, listener);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is uuid, type, thumbnail URL, image URL. createFromParcel must read the same
        // order.
        dest.writeString(uuid);
        dest.writeString(type);
        dest.writeString(thumbnailUrl);
        dest.writeString(imageUrl);
    }

    public static final Parcelable.Creator<OuyaModScreenshot> CREATOR = new Parcelable.Creator<OuyaModScreenshot>() {
        @Override
        public OuyaModScreenshot createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads fill uuid, type,
            // thumbnailUrl and imageUrl in the order they were written.
            return new OuyaModScreenshot(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public OuyaModScreenshot[] newArray(int size) {
            return new OuyaModScreenshot[size];
        }
    };
}
