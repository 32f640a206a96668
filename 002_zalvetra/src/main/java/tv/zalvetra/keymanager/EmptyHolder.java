package tv.zalvetra.keymanager;

/**
 * Package-private and declares no members.
 */
class EmptyHolder {
}
