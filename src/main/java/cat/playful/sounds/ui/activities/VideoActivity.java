package cat.playful.sounds.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cat.playful.sounds.R;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.UiUtils;

public class VideoActivity extends AppCompatActivity {

    private static final String YOUTUBE_EMBED_URL_START = "https://www.youtube.com/embed/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        
        // Expects the YouTube video id under "video_id" and the sound name under "video_title".
        String videoId = getIntent().getStringExtra("video_id");
        setTitle(getIntent().getStringExtra("video_title"));

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(R.string.menu_drawer_close); // accessibility
        }

        UiUtils.applyWindowInsetsForEdgeToEdgeWithActionBar(this);
        UiUtils.applyHorizontalAndBottomWindowInsetsToViewWithLeftRightBottomPadding(
                findViewById(R.id.main_view), 0, 0, 0);
        
        // A YouTube id is not a media file, so the embedded player page plays it in a web view.
        WebView webView = findViewById(R.id.video_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(YOUTUBE_EMBED_URL_START + videoId);
        webView.requestFocus();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        WebView webView = findViewById(R.id.video_view);
        // The web view is paused with the activity, so playback goes on whenever the activity
        // returns to the front.
        webView.onResume();

        AnalyticsHelper.trackEnterView(this, AnalyticsHelper.SCREEN_VIDEO_SCREEN);
    }

    @Override
    protected void onPause() {
        ((WebView) findViewById(R.id.video_view)).onPause();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts as Back, returning to the sounds list.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
