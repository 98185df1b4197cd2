/*
 * Plays short sound files from the app's assets, using a new MediaPlayer on a new thread for each
 * call. playSound first shows a short toast when the music stream volume is below MIN_SOUND_LEVEL,
 * except for the selection sound. It then hands the asset to the background thread, which releases
 * the player when playback completes or setup fails.
 */
package tallatro.coloring.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import tallatro.alphabet.tracer.imaginarium.gplay.R;

public class AudioPlayer {

    private static final String SELECTION_AUDIO = "audio/select.ogg";

    /**
     * Compared with the STREAM_MUSIC volume index: a level of 3 shows the warning, while 4 or more
     * does not.
     */
    public static final int MIN_SOUND_LEVEL = 4;

    private Context mContext;

    public AudioPlayer(Context context) {
        mContext = context;
    }

    public void playSelectionSound() {
        playSound(SELECTION_AUDIO);
    }

    /**
     * The check only warns the user; the sound is played whatever the volume is.
     */
    private void checkVolumeLevel() {
        final AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume < MIN_SOUND_LEVEL) {
            Toast.makeText(mContext, R.string.sound_level_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * audioFile is a path inside the assets folder. Each call creates its own thread and player,
     * so sounds from overlapping calls play at the same time.
     */
    public void playSound(String audioFile) {
        // for selection sound do not check volume level
        if (!audioFile.equals(SELECTION_AUDIO)) {
            checkVolumeLevel();
        }

        // openFd and prepare block, so they run off the caller's thread; on any failure the
        // player is released and nothing plays.
        Thread t = new Thread() {
            @Override
            public void run() {
                MediaPlayer mp = new MediaPlayer();
                try {
                    AssetFileDescriptor descriptor = mContext.getAssets().openFd(audioFile);
                    // The offset and length pick out the file's bytes inside the asset package.
                    // MediaPlayer lets the caller close the descriptor as soon as setDataSource
                    // returns.
                    mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                    mp.prepare();
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Frees the player once the sound ends, because nothing else keeps a
                            // reference to it.
                            mp.release();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mp.release();
                }
            }
        };
        t.start();
    }
}
