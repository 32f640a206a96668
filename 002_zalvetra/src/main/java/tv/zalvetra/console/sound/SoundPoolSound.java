/*
 * Plays effects through one static SoundPool, shared by every instance, with one stream per effect
 * on the system stream. load registers each effect's resource and records its sound id. play hands
 * that id to a PlayTask on the thread pool, so the caller does not wait for playback.
 */
package tv.zalvetra.console.sound;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;

import java.util.HashMap;

class SoundPoolSound
  extends SoundPlayer
{
  static SoundPool soundPool = 
    new SoundPool(SoundEffect.values().length, AudioManager.STREAM_SYSTEM, 0);

  private static HashMap<SoundEffect, Integer> loadedIds
    = new HashMap<SoundEffect, Integer>(SoundEffect.values().length);

  public SoundPoolSound() { }

  @Override
  public void play(SoundEffect effect) {
    Integer soundId = loadedIds.get(effect);

    PlayTask playTask = new PlayTask(this, soundId);
    playTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected void load(SoundEffect effect) {
    Integer soundId = soundPool.load(SoundManager.context, effect.getResId(), 1);

    loadedIds.put(effect, soundId);
  }
}
