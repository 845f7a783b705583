/*
 * Full-screen tutorial player: hides the action bar and plays a bundled video resource in a
 * VideoView with an attached MediaController, following the activity lifecycle to pause and resume
 * playback.
 */
package com.rv.ScreenActivity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rv.thermometer.R;

public class TutorialScreenActivity extends ActionBarActivity{
	
	VideoView mVideoView = null;
	MediaController mMediaController = null;
	Uri mURI = null;
	/**
	 * Raw resource URI under this package name; the trailing number is the tutorial video's resource
	 * id, pinned in res/values/public.xml so that a rebuild keeps it.
	 */
	String mURIPath = "android.resource://com.rv.thermometer/2131099648";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv_tutorial_screen);
		mVideoView = (VideoView)findViewById(R.id.rv_tutorial_videoview);
		ActionBar mSplashScreenActionBar = getSupportActionBar();
		mSplashScreenActionBar.hide();
		mURI = Uri.parse(mURIPath);
		mMediaController = new MediaController(this);
		// Anchoring the controller to the VideoView places its play and seek controls over the
		// video.
		mMediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setVideoURI(mURI);
		mVideoView.requestFocus();
		mVideoView.start();		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mVideoView.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mVideoView.resume();
	}
	
	/**
	 * stopPlayback ends playback and releases the player once the back press has started closing
	 * the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mVideoView.stopPlayback();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
