/*
 * Plays a timed slideshow of the 21 drawables in mSlideShowResources. A worker thread, started in
 * onCreate, walks the array and posts each index to mHandler, which swaps the ImageView's image on
 * the main thread.
 */
package com.rv.ScreenActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.rv.thermometer.R;

public class SlideShowTutorialScreenActivity extends ActionBarActivity implements Runnable
{
	ImageView mImageView = null;
	/**
	 * Built with this activity as its Runnable, so starting it runs run() below.
	 */
	Thread mThread = new Thread(this);
	
	int mSlideShowResources[] = {R.drawable.rv_1,R.drawable.rv_2,
								 R.drawable.rv_3, R.drawable.rv_4,
								 R.drawable.rv_5, R.drawable.rv_6, 
								 R.drawable.rv_7, R.drawable.rv_8,
								 R.drawable.rv_9, R.drawable.rv_10,
								 R.drawable.rv_11,R.drawable.rv_12,
								 R.drawable.rv_13,R.drawable.rv_14,
								 R.drawable.rv_15,R.drawable.rv_16,
								 R.drawable.rv_17,R.drawable.rv_18,
								 R.drawable.rv_19,R.drawable.rv_20,
								 R.drawable.rv_21};
	//Handler for the thread
	public Handler mHandler = new Handler(){
		//Handler message
		public void handleMessage(Message msg)
		{
			// Runs on the main thread, where the handler was created, because views may only be
			// changed there; the index comes from the Bundle set in run.
			mImageView.setImageResource(mSlideShowResources[msg.getData().getInt("index")]);
			mImageView.invalidate();	
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rv_tutorial_slide_show_screen);
		mImageView = (ImageView)findViewById(R.id.rv_tutorials_slide_show);
		ActionBar mSplashScreenActionBar = getSupportActionBar();
		mSplashScreenActionBar.hide();
		// Started after mImageView is assigned, because the first message arrives at once and the
		// handler dereferences the view.
		mThread.start();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void run()
	{
		// The first image shows at once and each next one 3000 ms later, so the 21st appears after
		// 60 s and the thread ends at 63 s.
		for(int i = 0; i < mSlideShowResources.length;i++)
		{
			Message mMessage = mHandler.obtainMessage();
			Bundle mBundle = new Bundle();
			mBundle.putInt("index", i);
			mMessage.setData(mBundle);
			mHandler.sendMessage(mMessage);
			try 
			{
				Thread.sleep(3000);
			} 
			catch (InterruptedException e)
			{
				// An interrupted sleep is logged, and the loop goes on to the next image rather
				// than stopping.
				e.printStackTrace();
			}
		}
	}
}
