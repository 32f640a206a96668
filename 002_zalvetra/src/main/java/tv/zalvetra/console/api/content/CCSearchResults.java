/*
 * Holds a count and an array of community content items.
 */
package tv.zalvetra.console.api.content;

public class CCSearchResults {
    public int communityContentCount;
    public CCItem[] communityContent;
}
