/*
 * Shows a floating panel with three attachment buttons (image, audio, video) and fifteen emoticon
 * buttons, and maps Emoticon values to drawable resources. onCreate finds every button, tags each
 * emoticon button with its Emoticon value and gives all fifteen one shared EmoticonClickListener.
 * Each media button gets its own listener. Once the window is attached, onAttachedToWindow moves
 * it to the bottom-left corner and turns off the dimming behind it.
 */
package us.privovo.Anonytext.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import us.privovo.Anonytext.R;
import us.privovo.Anonytext.chat.emoticon.Emoticon;

public class MediaChoiceActivity extends Activity
{
	ImageButton attachImageButton;
	ImageButton audioButton;
	ImageButton videoButton;
	
	ImageButton angryButton, cryButton, devilButton, happyButton,
				heartButton, sadButton, shockedButton, smileButton,
				startrekButton, winkButton, femaleButton, maleButton,
				kissButton, confusedButton, squiglyButton;
	
	/**
	 * Returns the drawable resource id for an emoticon by switching over its values. Any value
	 * without a case leaves the result at -1. A null argument throws NullPointerException, as any
	 * switch on a null enum does.
	 */
	public static int getEmoticonDrawable(Emoticon e)
	{
		int drawable = -1;
		switch (e)
		{
		case _angry_:
			drawable = R.drawable.emoticon_angry;
			break;
		case _cry_:
			drawable = R.drawable.emoticon_cry;
			break;
		case _devil_:
			drawable = R.drawable.emoticon_devil;
			break;
		case _happy_:
			drawable = R.drawable.emoticon_happy;
			break;
		case _heart_:
			drawable = R.drawable.emoticon_heart;
			break;
		case _sad_:
			drawable = R.drawable.emoticon_sad;
			break;
		case _shocked_:
			drawable = R.drawable.emoticon_shocked;
			break;
		case _smile_:
			drawable = R.drawable.emoticon_smile;
			break;
		case _startrek_:
			drawable = R.drawable.emoticon_startrek;
			break;
		case _wink_:
			drawable = R.drawable.emoticon_wink;
			break;
		case _female_:
			drawable = R.drawable.emoticon_female;
			break;
		case _male_:
			drawable = R.drawable.emoticon_male;
			break;
		case _kiss_:
			drawable = R.drawable.emoticon_kiss;
			break;
		case _confused_:
			drawable = R.drawable.emoticon_confused;
			break;
		case _squigly_:
			drawable = R.drawable.emoticon_squigly;
			break;
		}
		return drawable;
	}
    
    /**
     * Runs after the window is attached, when the decor view has window layout params to change.
     * With LEFT and BOTTOM gravity, x and y are offsets from those edges: 10 px from the left and
     * 200 px above the bottom.
     */
    @Override
    public void onAttachedToWindow()
    {
    	super.onAttachedToWindow();
    	View decorView = getWindow().getDecorView();
    	WindowManager.LayoutParams params = (WindowManager.LayoutParams) decorView.getLayoutParams();
    	params.x = 10;
    	params.y = 200;
		params.gravity = Gravity.LEFT | Gravity.BOTTOM;
		// A dim amount of 0 leaves whatever lies behind the panel fully visible.
		params.dimAmount = 0;
		// Editing the params object alone does not move the window; updateViewLayout applies the
		// changes.
		getWindowManager().updateViewLayout(decorView, params);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before the lookups below, or findViewById returns null for every
		// button.
		setContentView(R.layout.media_choice);
		
		attachImageButton = (ImageButton) findViewById(R.id.imageButton_image);
		audioButton = (ImageButton) findViewById(R.id.imageButton_audio);
		videoButton = (ImageButton) findViewById(R.id.imageButton_video);
		
		angryButton = (ImageButton) findViewById(R.id.emoticon_angry);
		cryButton = (ImageButton) findViewById(R.id.emoticon_cry);
		devilButton = (ImageButton) findViewById(R.id.emoticon_devil);
		happyButton = (ImageButton) findViewById(R.id.emoticon_happy);
		heartButton = (ImageButton) findViewById(R.id.emoticon_heart);
		sadButton = (ImageButton) findViewById(R.id.emoticon_sad);
		shockedButton = (ImageButton) findViewById(R.id.emoticon_shocked);
		smileButton = (ImageButton) findViewById(R.id.emoticon_smile);
		startrekButton = (ImageButton) findViewById(R.id.emoticon_startrek);
		winkButton = (ImageButton) findViewById(R.id.emoticon_wink);
		femaleButton = (ImageButton) findViewById(R.id.emoticon_female);
		maleButton = (ImageButton) findViewById(R.id.emoticon_male);
		kissButton = (ImageButton) findViewById(R.id.emoticon_kiss);
		confusedButton = (ImageButton) findViewById(R.id.emoticon_confused);
		squiglyButton = (ImageButton) findViewById(R.id.emoticon_squigly);
		
		// The tag records which Emoticon each button stands for, so a single listener instance can
		// serve all fifteen buttons.
		angryButton.setTag(Emoticon._angry_);
		cryButton.setTag(Emoticon._cry_);
		devilButton.setTag(Emoticon._devil_);
		happyButton.setTag(Emoticon._happy_);
		heartButton.setTag(Emoticon._heart_);
		sadButton.setTag(Emoticon._sad_);
		shockedButton.setTag(Emoticon._shocked_);
		smileButton.setTag(Emoticon._smile_);
		startrekButton.setTag(Emoticon._startrek_);
		winkButton.setTag(Emoticon._wink_);
		femaleButton.setTag(Emoticon._female_);
		maleButton.setTag(Emoticon._male_);
		kissButton.setTag(Emoticon._kiss_);
		confusedButton.setTag(Emoticon._confused_);
		squiglyButton.setTag(Emoticon._squigly_);
		
		// One listener instance, holding this activity, is shared by every emoticon button.
		EmoticonClickListener emoticonClickListener = new EmoticonClickListener(this);
		angryButton.setOnClickListener(emoticonClickListener);
		cryButton.setOnClickListener(emoticonClickListener);
		devilButton.setOnClickListener(emoticonClickListener);
		happyButton.setOnClickListener(emoticonClickListener);
		heartButton.setOnClickListener(emoticonClickListener);
		sadButton.setOnClickListener(emoticonClickListener);
		shockedButton.setOnClickListener(emoticonClickListener);
		smileButton.setOnClickListener(emoticonClickListener);
		startrekButton.setOnClickListener(emoticonClickListener);
		winkButton.setOnClickListener(emoticonClickListener);
		femaleButton.setOnClickListener(emoticonClickListener);
		maleButton.setOnClickListener(emoticonClickListener);
		kissButton.setOnClickListener(emoticonClickListener);
		confusedButton.setOnClickListener(emoticonClickListener);
		squiglyButton.setOnClickListener(emoticonClickListener);
		
		// Each media button gets its own listener instance, each handed this activity.
		attachImageButton.setOnClickListener(new ImageChoiceListener(this));
		audioButton.setOnClickListener(new AudioChoiceListener(this));
		videoButton.setOnClickListener(new VideoChoiceListener(this));
	}

}
