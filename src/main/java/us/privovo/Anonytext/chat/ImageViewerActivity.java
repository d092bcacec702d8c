/*
 * Displays one image through the shared ImageLoader instance and hosts a banner AdView. The ad
 * view's pause, resume and destroy follow the activity's own lifecycle calls.
 */
package us.privovo.Anonytext.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import us.privovo.Anonytext.R;

/**
 * Shows the image whose URI is in the "<package>.fileNameUri" extra. A banner ad shows unless the
 * "isVip" extra is true.
 */
public class ImageViewerActivity extends Activity
{
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		ImageView imageView = (ImageView) findViewById(R.id.imageView_viewer);
		String imageUri = getIntent().getStringExtra(getPackageName() + ".fileNameUri");
		// The URI string goes straight to ImageLoader, which loads it into the view
		// asynchronously; a missing extra gives a null URI.
		ImageLoader.getInstance().displayImage(imageUri, imageView);
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The ad is requested before the VIP check, so for VIP users it still loads but the view
		// is gone.
		adView.loadAd(adRequest);
		if (getIntent().getBooleanExtra("isVip", false))
		{
			adView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		adView.destroy();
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
}
