package tv.zalvetra.console.sound;

/**
 * A place holder.
 */
class EmptyPlaceholder
{
}
