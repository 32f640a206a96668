/*
 * A mod's data object, which also serves as the game's handle on that mod: its action methods pass
 * this instance to the OuyaContent singleton, which does the work through the service.
 * writeToParcel and readFromParcel share one field order, starting with the parcel version. That
 * byte layout is what CCDatabase stores and what crosses binders, so both methods must change
 * together. Identity is the UUID alone: equals and hashCode use only it, and a fresh instance has
 * a random one until a parcel or setUUID replaces it.
 */
package tv.zalvetra.console.api.content;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import java.io.FileNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A piece of community content (a mod) for a game. Its parcel describes itself: the parcel version
 * comes first, and the same layout is used across binders, in Intent extras and in the download
 * database.
 */
public class OuyaMod implements Parcelable {
    /**
     * Written first in every parcel; it starts at 2 and changes only through setParcelVersion or a
     * read.
     */
    private int parcelVersion = 2;
    /** A new mod has a local id for its folders until publishing gives it the server's. */
    private String uuid = UUID.randomUUID().toString();
    private String packageName;
    private String title;
    private String description;
    private String author;
    private String authorUuid;
    private String category;
    private String metaData;
    /**
     * Boxed so that "no revision" stays distinct from revision 0 in hasUpdate, in the parcel and
     * in the database.
     */
    private Integer installedRevision;
    private Integer latestRevision;
    private String downloadUrl;
    private long downloadSize;
    private String md5;
    private int ratingCount;
    private float ratingAverage;
    /**
     * Null means the gamer has not rated this mod; writeValue keeps that null across a parcel.
     */
    private Float userRating;
    private boolean published;
    private boolean owned;
    private boolean flagged;
    /**
     * Null while no download runs, which is exactly what isDownloading tests.
     */
    private Long downloadId;
    /**
     * The lists are final: setters and reads clear and refill them in place, so a list obtained
     * earlier sees the changes.
     */
    private final List<String> tags = new ArrayList<String>();
    private final List<String> files = new ArrayList<String>();
    private final List<OuyaModScreenshot> screenshots = new ArrayList<OuyaModScreenshot>();

    public OuyaMod() {
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getPackage() {
        return packageName;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorUuid(String authorUuid) {
        this.authorUuid = authorUuid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetadata(String metaData) {
        this.metaData = metaData;
    }

    public void setRevisions(Integer installed, Integer latest) {
        installedRevision = installed;
        latestRevision = latest;
    }

    public Integer getInstalledRevision() {
        return installedRevision;
    }

    public Integer getLatestRevision() {
        return latestRevision;
    }

    /** True when a newer revision than the installed one is published. */
    public boolean hasUpdate() {
        // For example, installed 3 with latest 4 gives true, and installed null with latest 1
        // gives true. Latest null gives false whatever is installed, and equal revisions give
        // false.
        return latestRevision != null && (installedRevision == null || installedRevision < latestRevision);
    }

    public void setDownloadInfo(String url, long size, String md5) {
        this.downloadUrl = url;
        this.downloadSize = size;
        this.md5 = md5;
    }

    public String getDownloadURL() {
        return downloadUrl;
    }

    public String getMD5() {
        return md5;
    }

    public void setRatingInfo(int count, float average) {
        ratingCount = count;
        ratingAverage = average;
    }

    public void setUserRating(Float rating) {
        userRating = rating;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setIsOwned(boolean owned) {
        this.owned = owned;
    }

    /** True when the signed-in gamer published this mod. */
    public boolean isOwned() {
        return owned;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setTags(String[] tags) {
        // A null array leaves the tags empty rather than null.
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(Arrays.asList(tags));
        }
    }

    /** Never null. */
    public List<String> getTags() {
        // This is the live list, so changes the caller makes to it change the mod.
        return tags;
    }

    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    public Long getDownloadID() {
        return downloadId;
    }

    public boolean isDownloading() {
        return downloadId != null;
    }

    public void setParcelVersion(int parcelVersion) {
        this.parcelVersion = parcelVersion;
    }

    public void addFile(String name) {
        // A name already listed is skipped, so each file name appears once; the screenshot adders
        // below have no such check.
        if (!files.contains(name)) {
            files.add(name);
        }
    }

    public void clearFiles() {
        files.clear();
    }

    public void addScreenshot(String fileName) {
        screenshots.add(new OuyaModScreenshot(fileName));
    }

    public void addScreenshot(String type, String thumbnailUrl, String imageUrl) {
        screenshots.add(new OuyaModScreenshot(type, thumbnailUrl, imageUrl));
    }

    public void addScreenshot(String fileName, Bitmap image) {
        screenshots.add(new OuyaModScreenshot(fileName, image));
    }

    public void clearScreenshots() {
        screenshots.clear();
    }

    public List<OuyaModScreenshot> getScreenshotsInternal() {
        // This is the live list, which tasks such as DeleteScreenshotTask edit in place.
        return screenshots;
    }

    // The calls a game makes on its mod; each hands on to the client with this mod.

    /** Starts the download and keeps its id, which the download monitor polls; null if it did not start. */
    public Long download(OuyaContent.DownloadListener listener) {
        // The returned id replaces any earlier one, so a null result also clears a previous
        // download id.
        setDownloadId(OuyaContent.getInstance().download(this, listener));
        return downloadId;
    }

    public boolean edit() {
        return OuyaContent.getInstance().edit(this);
    }

    public void rate() {
        OuyaContent.getInstance().rate(this);
    }

    public void flag() {
        OuyaContent.getInstance().flag(this);
    }

    public ParcelFileDescriptor newFile(String filename) {
        return OuyaContent.getInstance().newFile(this, filename);
    }

    public ParcelFileDescriptor openFile(String filename) {
        return OuyaContent.getInstance().openFile(this, filename);
    }

    public void deleteFile(String filename) {
        OuyaContent.getInstance().deleteFile(this, filename);
    }

    /**
     * Stages a screenshot file that the next save keeps and lists it on this mod; the caller writes
     * the image into it and closes it. Null if it could not be created.
     */
    public ParcelFileDescriptor newScreenshot(String filename) {
        OuyaContent content = OuyaContent.getInstance();
        try {
            // The service creates the file and returns its URI, which is then opened through
            // mContent for reading and writing.
            ParcelFileDescriptor file = content.mContent.openFileDescriptor(content.mService.createScreenshot(this, filename), "rw");
            // The screenshot is listed only after opening succeeds, so a failure leaves the
            // screenshots as they were.
            addScreenshot(filename);
            return file;
        } catch (FileNotFoundException e) {
            Log.e(OuyaContent.TAG, "Unable to create screenshot", e);
        } catch (RemoteException e) {
            Log.e(OuyaContent.TAG, "Unable to create screenshot", e);
        }
        return null;
    }

    public void deleteScreenshot(OuyaModScreenshot screenshot) {
        OuyaContent.getInstance().deleteScreenshot(this, screenshot);
    }

    public void loadScreenshots() {
        OuyaContent.getInstance().loadScreenshots(this);
    }

    public void save(OuyaContent.SaveListener listener) {
        OuyaContent.getInstance().save(this, listener);
    }

    public void delete(OuyaContent.DeleteListener listener) {
        OuyaContent.getInstance().delete(this, listener);
    }

    public void publish(OuyaContent.PublishListener listener) {
        OuyaContent.getInstance().publish(this, listener);
    }

    public void unpublish(OuyaContent.UnpublishListener listener) {
        OuyaContent.getInstance().unpublish(this, listener);
    }

    @Override
    public boolean equals(Object o) {
        // Two mods with the same UUID are equal whatever else differs; a mod with a null UUID
        // equals nothing, not even itself.
        return o instanceof OuyaMod && uuid != null && uuid.equals(((OuyaMod) o).uuid);
    }

    @Override
    public int hashCode() {
        // setUUID changes the hash, so a mod kept in a hash-based set or map is not found under
        // its new UUID until it is added again.
        return uuid != null ? uuid.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the same fields in this order.
        dest.writeInt(parcelVersion);
        dest.writeString(uuid);
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(author);
        dest.writeString(authorUuid);
        dest.writeString(category);
        dest.writeString(metaData);
        // writeValue writes a type tag before the value, so a null Integer survives and
        // readFromParcel can cast it back.
        dest.writeValue(installedRevision);
        dest.writeValue(latestRevision);
        dest.writeString(downloadUrl);
        dest.writeLong(downloadSize);
        dest.writeString(md5);
        dest.writeInt(ratingCount);
        dest.writeFloat(ratingAverage);
        dest.writeValue(userRating);
        // Booleans travel as whole ints, 1 or 0, and any non-zero value reads back as true.
        dest.writeInt(published ? 1 : 0);
        dest.writeInt(owned ? 1 : 0);
        dest.writeInt(flagged ? 1 : 0);
        dest.writeValue(downloadId);
        dest.writeStringList(tags);
        dest.writeStringList(files);
        // Each screenshot writes itself; readFromParcel rebuilds them with
        // OuyaModScreenshot.CREATOR.
        dest.writeTypedList(screenshots);
    }

    /** Replaces every field with what the parcel holds. */
    public void readFromParcel(Parcel in) {
        // readValue is given this class's loader to resolve the boxed values it reads.
        ClassLoader loader = OuyaMod.class.getClassLoader();
        parcelVersion = in.readInt();
        uuid = in.readString();
        packageName = in.readString();
        title = in.readString();
        description = in.readString();
        author = in.readString();
        authorUuid = in.readString();
        category = in.readString();
        metaData = in.readString();
        installedRevision = (Integer) in.readValue(loader);
        latestRevision = (Integer) in.readValue(loader);
        downloadUrl = in.readString();
        downloadSize = in.readLong();
        md5 = in.readString();
        ratingCount = in.readInt();
        ratingAverage = in.readFloat();
        userRating = (Float) in.readValue(loader);
        published = in.readInt() != 0;
        owned = in.readInt() != 0;
        flagged = in.readInt() != 0;
        downloadId = (Long) in.readValue(loader);
        // Each list is cleared first, so that afterwards it holds only what the parcel holds.
        tags.clear();
        in.readStringList(tags);
        files.clear();
        in.readStringList(files);
        screenshots.clear();
        in.readTypedList(screenshots, OuyaModScreenshot.CREATOR);
    }

    public static final Parcelable.Creator<OuyaMod> CREATOR = new Parcelable.Creator<OuyaMod>() {
        @Override
        public OuyaMod createFromParcel(Parcel in) {
            // The new instance's random UUID is overwritten by the one in the parcel.
            OuyaMod mod = new OuyaMod();
            mod.readFromParcel(in);
            return mod;
        }

        @Override
        public OuyaMod[] newArray(int size) {
            return new OuyaMod[size];
        }
    };
}
