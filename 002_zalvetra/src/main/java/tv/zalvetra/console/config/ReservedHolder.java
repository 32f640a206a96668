/*
 * Declares an empty public final class with no members or behaviour.
 */
package tv.zalvetra.console.config;

public final class ReservedHolder {
}
