/*
 * Plays one video from the intent extra video_url. onCreate registers the screen with
 * OApplication, attaches a MediaController to the VideoView and starts playback right away.
 * onDestroy undoes the registration and stops the player.
 */
package cn.solvadex.mall.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.common.OShoppingLog;

/**
 * Plays the product video given as video_url, with the standard play/pause controls.
 */
public class VideoPlayActivity extends Activity
{
	public static final String TAG = VideoPlayActivity.class.getSimpleName();

	private VideoView mVideoView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		OApplication.addActivity(this);

		setContentView(R.layout.activity_video_play);

		String videoUrl = getIntent().getStringExtra("video_url");
		OShoppingLog.d(TAG, "video_url => " + videoUrl);

		mVideoView = (VideoView) findViewById(R.id.video_view);
		// The controller is anchored to the VideoView, which shows the play/pause bar over the
		// video when it is touched.
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoURI(Uri.parse(videoUrl));
		mVideoView.requestFocus();
		mVideoView.start();
	}

	@Override
	protected void onDestroy()
	{
		OApplication.removeActivity(this);
		// Playback is stopped before super.onDestroy so the player ends together with the screen;
		// removeActivity pairs with addActivity in onCreate.
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}
