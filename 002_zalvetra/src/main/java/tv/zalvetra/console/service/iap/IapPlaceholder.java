/*
 * Declares an empty package-private class with no members.
 */
package tv.zalvetra.console.service.iap;

class IapPlaceholder {}
