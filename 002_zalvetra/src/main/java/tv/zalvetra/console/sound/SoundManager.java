/*
 * Lazily creates a single manager whose constructor maps every SoundEffect to a SoundPlayer. play
 * looks up that player and logs any IOException it throws.
 */
package tv.zalvetra.console.sound;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class SoundManager
{
	private static SoundManager instance;

	static Context context;

	protected HashMap<SoundEffect, SoundPlayer> players;

	public static SoundManager getInstance(Context context) {
		if (instance == null) {
			// The context must be set before the constructor runs, because SoundPlayer.create
			// reads resource names through it. Contexts passed on later calls are ignored.
			SoundManager.context = context;
			instance = new SoundManager();
		}
		return instance;
	}

	private SoundManager() {
		int len = SoundEffect.values().length;
		players = new HashMap<SoundEffect, SoundPlayer>(len);
		for (int i = 0; i < len; i++) {
			SoundEffect effect = SoundEffect.values()[i];
			SoundPlayer pool = SoundPlayer.create(effect);
			players.put(effect, pool);
		}
	}

	public void play(SoundEffect effect) {
		try {
			players.get(effect).play(effect);
		} catch (IOException e) {
			Log.e("OuyaSFX", "Error playing " + effect.getResourceName(), e);
		}
	}
}
