/*
 * Base activity that sets the layout given to its constructor and detects when the user comes back
 * to the app from elsewhere, starting a get_events ApiRequest at that point.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;

public abstract class AbstractCommonActivity
	extends Activity{

	protected SharedApplication sharedApp = SharedApplication.getInstance();
	protected int layoutResourceId;
	private boolean savedInstanceState;
	private boolean selfAppResume;
	public AbstractCommonActivity(final int layoutResourceId) {
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResourceId);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		selfAppResume = true;
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Fires only once state has been saved at least once and this resume does not follow a
		// result from an activity this screen started; onActivityResult runs just before onResume
		// and sets selfAppResume to mark that case.
		if (savedInstanceState && !selfAppResume){
			this.onResumeFromOtherApp();
		}
		selfAppResume = false;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState){
		super.onSaveInstanceState(outState);
		savedInstanceState = true;
	}

	protected void onResumeFromOtherApp(){
		final ApiRequest apiRequest = new ApiRequest("get_events", null);
		apiRequest.execute();
	}
}
