/*
 * A VideoView that overlays a progress bar for three seconds after start() and keeps it shown
 * while paused, fading it out over its final 500 ms. It stores the caller's prepared and error
 * listeners instead of passing them to VideoView, and forwards to them after its own handling. On
 * prepare it keeps the MediaPlayer, reapplies the stored volume and turns on looping. It also
 * records the playback position on pause and suspend, so getCurrentPosition can report it while
 * not playing.
 */
package tv.zalvetra.console.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Log;
import android.widget.VideoView;

import java.util.Timer;

/**
 * Video player that displays a progress bar when starting and pausing to help the user
 * recognize the action.
 */
public class OuyaVideoView extends VideoView
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    static final String TAG = OuyaVideoView.class.getSimpleName();

    private Paint backPaint;
    private Paint progressPaint;
    private int barBottomMargin;
    private int barX;
    private int barWidth;
    private int barHeight;
    private float volume;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer mediaPlayer;
    private int savedPosition;
    private Timer hideTimer;
    private long showUntil;
    private Runnable invalidateRunnable;

    protected OuyaVideoView() {
        super(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bar keeps a margin of barX on both sides. For example, a width of 1920 with barX 40
        // gives a bar width of 1840.
        barWidth = getWidth() - barX * 2;
    }

    /**
     * Set the volume for this video view.
     * 
     * @param volume
     *            New volume value.
     */
    public void setVolume(float volume) {
        setVolumeInternal(volume, true);
    }
    
    /**
     * Gets the volume for this video view.
     * 
     * @return The current volume.
     */
    public float getVolume() {
        return volume;
    }

    /**
     * The volume is always stored, even with no player yet, so start() and onPrepared can apply it
     * later. A save of true also cancels the hide timer.
     */
    private void setVolumeInternal(float volume, boolean save) {
        if (save) {
            cancelHideTimer();
        }
        this.volume = volume;
        // The player is only touched while playing; an IllegalStateException from a player in the
        // wrong state is swallowed, leaving the stored value for the next start().
        if (mediaPlayer != null && isPlaying()) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (IllegalStateException e) {
                // ignored
            }
        }
    }

    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            // purge drops the cancelled tasks, and nulling the field makes a repeated cancel a
            // no-op.
            hideTimer.purge();
            hideTimer = null;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        long now = SystemClock.uptimeMillis();
        if (now < showUntil) {
            // Alpha stays at 255 until the last 500 ms and then falls linearly. For example, 250
            // ms left gives 250 * 255 / 500 = 127.
            int alpha = (int) (Math.min(500, showUntil - now) * 255 / 500);
            backPaint.setAlpha(alpha);
            progressPaint.setAlpha(alpha);
            canvas.drawRect(
                    barX, 
                    getHeight() - barBottomMargin - barHeight,
                    barX + barWidth,
                    getHeight() - barBottomMargin,
                    backPaint);
            // The filled part is proportional to position over duration. For example, a bar width
            // of 1840 at 30000 of 60000 ms is filled to 920.
            canvas.drawRect(
                    barX, 
                    getHeight() - barBottomMargin - barHeight,
                    barX + barWidth * getCurrentPosition() / getDuration(),
                    getHeight() - barBottomMargin,
                    progressPaint);
            // Reposts a redraw every 50 ms while the bar is visible. Once showUntil has passed,
            // onDraw stops reposting and the animation ends.
            postDelayed(invalidateRunnable, 50);
        }
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        // Does not call super; the listener is kept and called from this class's onPrepared after
        // its own setup.
        preparedListener = l;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }
    
    @Override
    public void start() {
        super.start();
        // Volume is reapplied after super.start(), because setVolumeInternal only reaches the
        // player while isPlaying() is true.
        setVolume(volume);
        // With three seconds shown and a 500 ms fade, the bar stays fully opaque for about 2.5 s.
        showUntil = SystemClock.uptimeMillis() + 3000;
    }
    
    @Override
    public void pause() {
        if (isPlaying()) {
            // The position must be read before super.pause(); afterwards isPlaying() is false and
            // getCurrentPosition would return the old saved value.
            savedPosition = super.getCurrentPosition();
        }
        // Long.MAX_VALUE keeps the bar on screen for as long as the video stays paused; the next
        // start() replaces it with a three-second window.
        showUntil = Long.MAX_VALUE;
        invalidate();
        super.pause();
    }
    
    @Override
    public void suspend() {
        if (isPlaying()) {
            savedPosition = super.getCurrentPosition();
        }
        super.suspend();
    }
    
    @Override
    public int getCurrentPosition() {
        // While not playing it returns the last saved position, which is 0 until the first pause
        // or suspend.
        return isPlaying() ? super.getCurrentPosition() : savedPosition;
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer = mp;
        setVolume(volume);
        mediaPlayer.setLooping(true);
        // Replaces the player's error listener with a VideoErrorListener built around this view.
        mediaPlayer.setOnErrorListener(new VideoErrorListener(this));
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Error!  what: " + what + " extra: " + extra);
        if (errorListener != null) {
            errorListener.onError(mp, what, extra);
        }
        // Returning true tells MediaPlayer the error was handled, so its completion listener is
        // not called for this error.
        return true;
    }
}
