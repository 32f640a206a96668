/*
 * Chooses a player for an effect and loads the effect into it. Subclasses supply play and load.
 */
package tv.zalvetra.console.sound;

import java.io.IOException;

/**
 * Abstract class for sound player functionality.
 */
public abstract class SoundPlayer
{
  protected SoundPlayer() { }

  public static SoundPlayer create(SoundEffect effect) {
    SoundPlayer player;
    // Effects whose resource entry name contains "stereo" use SoundPoolSound; all others use
    // MediaPlayerSound. This needs SoundManager.context to be set already.
    if (effect.getResourceName() != null 
      && effect.getResourceName().contains("stereo")) {
      player = new SoundPoolSound();
    } else {
      player = new MediaPlayerSound();
    }
    player.load(effect);
    return player;
  }
  
  public abstract void play(SoundEffect effect) throws IOException;

  protected abstract void load(SoundEffect effect);
}
