/*
 * Plays one loaded SoundPool sound on a background thread through AsyncTask, at full left and
 * right volume, priority 1, no loop and normal rate.
 */
package tv.zalvetra.console.sound;

import android.os.AsyncTask;

class PlayTask
  extends AsyncTask<Void, Void, Void>
{
  final SoundPoolSound owner;
  final Integer soundId;

  PlayTask(SoundPoolSound owner, Integer soundId) {
    super();
    this.owner = owner;
    this.soundId = soundId;
  }

  @Override
  protected Void doInBackground(Void... nothing) {
    return playSound(nothing);
  }

  protected Void playSound(Void... nothing) {
    SoundPoolSound.soundPool.play(this.soundId.intValue(), 1.0F, 1.0F, 1, 0, 1.0F);

    return null;
  }
}
