/*
 * Orders pooled players by lastPlayed ascending, so the least recently started player sorts first.
 * A player that has never played keeps 0 and sorts ahead of all others.
 */
package tv.zalvetra.console.sound;

import java.util.Comparator;

class LeastRecentlyUsedComparator
  implements Comparator
{
  final MediaPlayerSound owner;

  LeastRecentlyUsedComparator(MediaPlayerSound owner) { this.owner = owner; }

  @Override
  public int compare(Object object1, Object object2) {
    return compareLastPlayed((PooledPlayer) object1, (PooledPlayer) object2);
  }

  public int compareLastPlayed(PooledPlayer mp1, PooledPlayer mp2) {
    return mp1.lastPlayed.compareTo(mp2.lastPlayed);
  }
}
