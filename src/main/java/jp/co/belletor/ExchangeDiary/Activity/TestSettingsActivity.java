/*
 * Debug screen for add-on and flag switches. On create, each toggle shows a status read from
 * sharedApp: two add-ons and the "verification" flag. Tapping a toggle writes its new checked
 * state straight back under the same key. A typed coin count can also be stored as the usage
 * fundage.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import jp.co.belletor.ExchangeDiary.R;

public class TestSettingsActivity extends AbstractCommonActivity {
	
	public TestSettingsActivity(){
		super(R.layout.test_settings_screen);
	}

   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ToggleButton button;
        button = (ToggleButton) findViewById(R.id.imageIconAddOnToggle);
        // This key must match the productId that UserInfoEditActivity and WriteDiaryActivity use,
        // or toggling here won't unlock image icons or post images.
        button.setChecked(sharedApp.getAddOnStatus("icon_image_and_post_image"));
        
        button = (ToggleButton) findViewById(R.id.adRemovalAddOnToggle);
        button.setChecked(sharedApp.getAddOnStatus("ad_removal"));
        
        button = (ToggleButton) findViewById(R.id.verificationToggle);
        button.setChecked(sharedApp.getFlagStatus("verification"));
    }

    public void onToggleImageIconAddOn(View v){
    	boolean status =((ToggleButton) v).isChecked();
    	sharedApp.setAddOnStatus("icon_image_and_post_image", status);
    	
    }

    public void onToggleAdRemovalAddOn(View v){
    	boolean status =((ToggleButton) v).isChecked();
    	sharedApp.setAddOnStatus("ad_removal", status);
    }
    
    public void onCoinSet(View v){
      	String fundage = ((EditText) findViewById(R.id.coin_field)).getText().toString();
    	// The text must be a plain integer: "250" stores 250, while "" or "12a" makes parseInt
    	// throw NumberFormatException.
    	sharedApp.getUsage().setFundage(Integer.parseInt(fundage));
    }
    
    public void onToggleVerification(View v){
    	boolean status =((ToggleButton) v).isChecked();
    	sharedApp.setFlagStatus("verification", status);
    	
    }

}
