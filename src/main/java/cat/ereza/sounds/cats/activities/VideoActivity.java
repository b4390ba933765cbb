package cat.ereza.sounds.cats.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.helpers.Sound;

import com.actionbarsherlock.app.SherlockActivity;

public class VideoActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);
        
        // Expects a Sound with a video resource under "sound"; a missing extra throws below.
        Sound currentSound = (Sound) getIntent().getSerializableExtra("sound");
        
        VideoView vv = (VideoView) findViewById(R.id.video_view);
        MediaController mc = new MediaController(this);
        mc.setEnabled(true);
        // show(0) keeps the controller visible until it is hidden explicitly.
        mc.show(0);
        vv.setMediaController(mc);
        vv.setVideoURI(Uri.parse(currentSound.getVideoResource()));
        vv.requestFocus();
        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(VideoActivity.this, "TEST", Toast.LENGTH_LONG).show();
                finish();
                // Returning false after finish lets the completion listener run as well.
                return false;
            }
        });
        vv.showContextMenu();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        VideoView vv = (VideoView) findViewById(R.id.video_view);
        // Playback starts in onResume, so it starts again whenever the activity returns to the
        // front.
        vv.start();
    }

}
