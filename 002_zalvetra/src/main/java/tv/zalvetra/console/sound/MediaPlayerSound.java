/*
 * Plays each effect on one of six PooledPlayer slots shared by every instance. It prefers a slot
 * that is empty or already holds the effect, and otherwise reuses the least recently started slot.
 * load does nothing, because each slot creates its MediaPlayer when it plays.
 */
package tv.zalvetra.console.sound;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implement MediaPlayer sound playback.
 *
 * Uses a pool of MediaPlayer instances.
 */
class MediaPlayerSound extends SoundPlayer
{
  /**
   * Number of pooled MediaPlayer instances.
   */
  private static final int POOL_SIZE = 6;

  private static final ArrayList<PooledPlayer> players 
    = new ArrayList<PooledPlayer>(POOL_SIZE);
  static {
    for (int i = 0; i < POOL_SIZE; ++i) {
      players.add(new PooledPlayer());
    }
  }

  public MediaPlayerSound() { }

  @Override
  public void play(SoundEffect effect) 
      throws IOException
  {
    // Sorting first makes the scan take the oldest eligible slot. When no slot is eligible, it
    // also leaves the least recently started slot at index 0.
    Collections.sort(players, new LeastRecentlyUsedComparator(this));
    for (PooledPlayer player : players) {
      if (player.current == null || player.current == effect) {
        player.play(effect);
        return;
      }
    }
    players.get(0).play(effect);
  }

  @Override
  protected void load(SoundEffect effect) { }
}
