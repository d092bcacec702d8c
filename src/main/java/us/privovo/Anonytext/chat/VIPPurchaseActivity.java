/*
 * Shows the VIP purchase screen over a transparent window background. It fills the information
 * text from a format string with the chat activity's static price label, and wires the purchase
 * button to a listener holding this activity.
 */
package us.privovo.Anonytext.chat;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import us.privovo.Anonytext.R;

public class VIPPurchaseActivity extends Activity
{
	Button purchaseButton;
	TextView vipInfoView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_purchase);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		vipInfoView = (TextView)findViewById(R.id.vip_information);
		vipInfoView.setText(String.format(getString(R.string.layout_vip_information), ChatActivity.priceLabel));
		purchaseButton = (Button)findViewById(R.id.purchaseVIPButton);
		purchaseButton.setOnClickListener(new VipPurchaseDoneListener(this));
	}
}
