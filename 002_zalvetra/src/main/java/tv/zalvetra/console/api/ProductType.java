package tv.zalvetra.console.api;

public enum ProductType {

    ENTITLEMENT,

    CONSUMABLE,

    SUBSCRIPTION,

    /**
     * Returned when an index maps to no other type.
     */
    UNKNOWN;

    // out-of-range values give UNKNOWN
    static ProductType fromIndex(int index) {
        // For example, 0 gives ENTITLEMENT, 1 gives CONSUMABLE, 3 gives UNKNOWN itself, and 4 or -1 give
        // UNKNOWN.
        return (index >= 0 && index < values().length)
                ? values()[index]
                : UNKNOWN;
    }
}
