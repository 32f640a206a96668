/*
 * Wraps one MediaPlayer, rebuilding it when the effect changes and restarting it when the same
 * effect plays again.
 */
package tv.zalvetra.console.sound;

import android.media.MediaPlayer;

import java.io.IOException;

class PooledPlayer
{
  MediaPlayer mediaPlayer;
  SoundEffect current;
  Long lastPlayed = Long.valueOf(0);

  public void play(SoundEffect effect) 
      throws IOException
  {
    // Replaying the same effect calls stop and then prepare, because a stopped MediaPlayer must be
    // prepared again before start.
    if (this.current != effect) {
      this.current = effect;
      if (this.mediaPlayer != null) {
        if (this.mediaPlayer.isPlaying()) {
          this.mediaPlayer.stop();
        }
        this.mediaPlayer.release();
      }
      this.mediaPlayer = MediaPlayer.create(SoundManager.context, effect.getResId());
    }
    else {
      this.mediaPlayer.stop();
      this.mediaPlayer.prepare();
    }
    // LeastRecentlyUsedComparator sorts the pool by this timestamp.
    this.lastPlayed = Long.valueOf(System.currentTimeMillis());
    this.mediaPlayer.start();
  }
}
