/*
 * Media player error listener that logs the what and extra codes under OuyaVideoView's tag.
 */
package tv.zalvetra.console.ui;

import android.media.MediaPlayer;
import android.util.Log;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
    
    final OuyaVideoView videoView;
    
    VideoErrorListener(OuyaVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(OuyaVideoView.TAG, "MP Error occurred: " + 
                                "what: " + what +
                                " extra: " + extra);
        
        // Returning false reports the error as unhandled, so MediaPlayer goes on to call its
        // OnCompletionListener.
        return false;
    }
}
