/*
 * Builds a signed multipart POST that creates a new community content entry under a game. The
 * constructor reads the content archive and the screenshot from their URIs into byte arrays up
 * front. buildMultipartEntity later writes the request id and signature, the mod's title,
 * category, description and metadata, one part per tag, and the two files. Unlike the update
 * request, the URL names only the game.
 */
package tv.zalvetra.console.api.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.entity.ContentType;

import tv.zalvetra.console.http.AuthMultipartPostRequest;

public class CCUploadRequest extends AuthMultipartPostRequest {

    private static final String PARAM_TITLE = "community_content[title]";
    private static final String PARAM_CATEGORY = "community_content[category]";
    private static final String PARAM_DESCRIPTION = "community_content[description]";
    private static final String PARAM_META_INFO = "community_content[meta_info]";
    private static final String PARAM_TAG = "community_content[tags][]";
    private static final String PARAM_CONTENT = "community_content[content]";
    private static final String PARAM_SCREENSHOT = "community_content[screenshot_attributes][file]";

    private static final String PARAM_REQUEST_UUID = "request[uuid]";
    private static final String PARAM_REQUEST_UUID_SIGNATURE = "request[signature]";

    private Context mContext;
    private String mGameUUID;
    private String mRequestUUID;
    private String mSignature;
    private OuyaMod mMod;
    private byte[] mContent;
    private byte[] mScreenshot;

    public CCUploadRequest(Context context, String gameUuid, OuyaMod mod,
            Uri content, Uri screenshot, String requestUuid, String signature) throws IOException {
        mContext = context;
        mGameUUID = gameUuid;
        mMod = mod;
        mRequestUUID = requestUuid;
        mSignature = signature;
        // Both files are read fully into memory here. A file that cannot be read fails the
        // request.
        mContent = readFile(content);
        mScreenshot = readFile(screenshot);
    }

    /**
     * Loads the whole file behind the URI into memory in 16 KB chunks. The AutoCloseInputStream
     * releases the descriptor when the stream closes, which happens in the finally block even if a
     * read fails.
     */
    private byte[] readFile(Uri uri) throws IOException {
        ContentResolver cr = mContext.getContentResolver();
        ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "r");
        ParcelFileDescriptor.AutoCloseInputStream stream =
                new ParcelFileDescriptor.AutoCloseInputStream(pfd);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final int size = 16 * 1024;
        byte[] buf = new byte[size];
        int x;

        try {
            // Stops when read returns -1 at end of stream. A 20 KB file, for example, is copied in
            // at least two reads, such as 16 KB then 4 KB.
            while ((x = stream.read(buf)) > 0) {
                baos.write(buf, 0, x);
            }
        } finally {
            stream.close();
        }
        baos.flush();
        buf = baos.toByteArray();
        baos.close();

        return buf;
    }

    @Override
    protected void buildMultipartEntity() {
        addParameter(PARAM_REQUEST_UUID, mRequestUUID);
        addParameter(PARAM_REQUEST_UUID_SIGNATURE, mSignature);

        addParameter(PARAM_TITLE, mMod.getTitle());
        addParameter(PARAM_CATEGORY, mMod.getCategory());
        addParameter(PARAM_DESCRIPTION, mMod.getDescription());
        addParameter(PARAM_META_INFO, mMod.getMetaData());

        // The same part name is repeated once per tag, so three tags send three parts and an empty
        // list sends none.
        List<String> tags = mMod.getTags();
        for (int i = 0; i < tags.size(); i++) {
            addParameter(PARAM_TAG, tags.get(i));
        }

        // The archive and screenshot always go out as content.zip and screenshot.jpg with fixed
        // content types.
        addFile(PARAM_CONTENT, mContent, ContentType.create("application/zip"), "content.zip");
        addFile(PARAM_SCREENSHOT, mScreenshot, ContentType.create("image/jpeg"), "screenshot.jpg");
    }

    @Override
    public String getUrlPath() {
        // There is no mod UUID in the path, because the entry is created under the game, e.g.
        // /api/v1/games/g1/community_content.
        return "/api/v1/games/" + mGameUUID + "/community_content";
    }

    @Override
    protected boolean isSigned() {
        return true;
    }

    @Override
    public boolean hasEncryptedContent() {
        return true;
    }
}
