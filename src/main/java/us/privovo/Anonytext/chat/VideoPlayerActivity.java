/*
 * Plays one video file on a surface view, with a banner ad that is hidden for VIP users. onCreate
 * creates the player. Once the surface exists, the player is given the file named by the
 * "fileName" extra and started. The player is reset when the surface is destroyed and released in
 * onDestroy. The ad view follows the activity's pause, resume and destroy.
 */
package us.privovo.Anonytext.chat;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import us.privovo.Anonytext.R;

public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener
{
	private MediaPlayer player;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private AdView adView;
	
	private void hideAd()
	{
		adView.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.video_player);
		player = new MediaPlayer();
		surfaceView = (SurfaceView)findViewById(R.id.surfaceView_player);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		player.setOnCompletionListener(new VideoPlaybackCompletionListener(this));
		adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The ad is loaded before this check, so for VIP users it is loaded and then set to GONE,
		// which also frees its layout space.
		boolean vipMode = getIntent().getBooleanExtra("isVip", false);
		if (vipMode)
		{
			hideAd();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		adView.destroy();
		// The player is released only here, after the ad view is destroyed; nothing uses it
		// afterwards.
		player.release();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		adView.pause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		adView.resume();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void onClick(View v)
	{
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The display is set before prepare so that video frames have a surface to draw on.
		player.setDisplay(surfaceHolder);
		try 
		{
			// Reads the file through a descriptor. A missing file, or a failure in setDataSource
			// or prepare, is only logged and leaves the player without playback.
			File video = new File(getIntent().getStringExtra("fileName"));
			FileInputStream fis = new FileInputStream(video);
			FileDescriptor fd = fis.getFD();
			player.setDataSource(fd);
			// The player holds its own copy of the descriptor once setDataSource returns.
			fis.close();
			player.prepare();
			player.start();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The player is reset with the surface, so a new surface plays the file again; it is
		// released with the activity.
		player.reset();
	}
}
