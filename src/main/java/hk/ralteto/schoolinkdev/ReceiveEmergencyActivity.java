/*
 * Handles an emergency alert: with a non-zero recordID extra it requests an OAuth access token,
 * and when the token arrives it shows the record in a dialog through ReceiveEmergencyActivity$1
 * and loops the default ringtone. A zero or missing recordID finishes the activity at once.
 * onDestroy releases the player.
 */
package hk.ralteto.schoolinkdev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

public class ReceiveEmergencyActivity extends Activity implements OAuthManager.OAuthListener {

    public int recordId;
    public AppUser user;
    public Dialog dialog;
    public WebView webView;

    public MediaPlayer mediaPlayer;
    public final int maxAttempts = 5;
    public int attemptCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_background);

        recordId = getIntent().getIntExtra("recordID", 0);
        if(recordId != 0)
        {
            OAuthManager.requestAccessToken(this, this);
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onAccessTokenReceived(String accessToken) {
        // The dialog is posted to the UI thread, and the ringtone starts here without waiting for
        // it to appear.
        runOnUiThread(new ReceiveEmergencyActivity$1(this, accessToken));

        // Loop the ringtone unless the ringer volume is muted
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, notification);
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // At volume 0 the player is created but never prepared or started; onDestroy still
            // releases it.
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            // Any failure while setting up playback is only logged; the dialog is already posted
            // and shows without sound.
            e.printStackTrace();
        }
    }

    /** The ringtone loops until the emergency popup closes. */
    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
