/*
 * Shows the splash layout and moves on to IndexActivity in one of two ways: the user taps the
 * logo, or a background thread started in onStart finishes a six-second sleep. Both paths go
 * through one synchronized method. Its flag lets the index open only once, so a tap that races the
 * timer cannot launch it twice.
 */
package tallatro.coloring.view.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.BaseActivity;
import tallatro.coloring.view.index.IndexActivity;

public class SplashScreen extends BaseActivity
{
	
	/**
	 * Delay in milliseconds before the timer thread opens the index screen.
	 */
	private static final int SPLASH_TIMER = 6000;
	/**
	 * Read and written only inside the synchronized startIndexActivity; once true, later calls
	 * from the tap or the timer do nothing.
	 */
	private boolean isIndexStarted;
	private Thread mTimer;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		
		ImageView logo = (ImageView) findViewById(R.id.ivSplash);
		logo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startIndexActivity();
			}
		});
	}
	
	/**
	 * Runs on the UI thread for a tap and on the timer thread after the sleep; synchronized so the
	 * check and the set of isIndexStarted cannot interleave.
	 */
	private synchronized void startIndexActivity()
	{
		if (!isIndexStarted)
		{
			Intent intent = new Intent(getApplicationContext(), IndexActivity.class);
			startActivity(intent);
			// Finishing removes the splash from the back stack, so pressing back on the index does
			// not return here.
			finish();
			isIndexStarted = true;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	
		// A new thread is built on every onStart because a Thread cannot be started twice; an
		// interrupt during sleep lands in the catch and skips startIndexActivity.
		mTimer = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					sleep(SPLASH_TIMER);
					startIndexActivity();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		};
		mTimer.start();
	}
	
	@Override
	protected void onStop()
	{
		// A splash left by back or home opens nothing; onStart starts a new timer on return.
		mTimer.interrupt();
		unbindDrawables(findViewById(R.id.rlRoot));
		super.onStop();
	}				
}
