/*
 * Ranks download classes by number. priorityValue returns 20, 50, 80 or 100 for the first four
 * constants and 120 for any other value, and DownloadContract.priorityName compares numbers
 * against these values.
 */
package tv.zalvetra.provider.app.download;

public enum DownloadPriority {
    OTAUpdate(20),
    System(50),
    Application(80),
    CommunityContent(100),
    Other(120);

    private int value;
    DownloadPriority(int value) {
        this.value = value;
    }

    public int priorityValue() {
        switch(value) {
            case 20:
                return 20;
            case 50:
                return 50;
            case 80:
                return 80;
            case 100:
                return 100;
            default:
                return 120;
        }
    }
}
