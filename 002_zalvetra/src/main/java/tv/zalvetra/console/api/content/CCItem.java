/*
 * A plain data holder for one community content entry: its metadata, file size and checksum, flag
 * state, content URL, rating summary and screenshot links. Nested types group the rating and
 * screenshot fields.
 */
package tv.zalvetra.console.api.content;

public class CCItem {
    public String uuid;
    public String title;
    public String category;
    public String gameTitle;
    public String description;
    public int revision;
    public String authorUuid;
    public String author;
    public String[] tags;
    public String metaInfo;
    public String[] dependencies;

    public long fileSize;
    public String md5sum;
    public boolean flagged;

    public String contentUrl;

    public static class Rating {
        public float average;
        public int count;
        /**
         * Boxed, so it can be null, which is distinct from a score of zero.
         */
        public Float user;
    }
    public Rating rating;

    public static class Screenshot {
        public String type;

        public static class Url {
            public String full;
            public String thumbnail;
        }

        public Url urls;
    }
    public Screenshot screenshot;
}
