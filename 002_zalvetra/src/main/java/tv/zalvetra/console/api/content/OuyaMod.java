package tv.zalvetra.console.api.content;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of community content (a mod) for a game.
 */
public class OuyaMod {
    private String uuid;
    private String title;
    private String category;
    private String description;
    private String metaData;
    private final List<String> tags = new ArrayList<String>();

    public String getUUID() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getMetaData() {
        return metaData;
    }

    public List<String> getTags() {
        return tags;
    }
}
