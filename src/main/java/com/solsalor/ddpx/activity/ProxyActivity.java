package com.solsalor.ddpx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solsalor.ddpx.eventbus.EventBus;
import com.solsalor.ddpx.eventbus.event.PurchaseFinishedEvent;
import com.solsalor.ddpx.eventbus.event.ScreenFlowFinishedEvent;
import com.solsalor.ddpx.service.CoreService;

/**
 * Starts the wrapped target intent for a result, then turns that result into an event-bus post and
 * finishes itself.
 */
public class ProxyActivity extends Activity {

	private static final String TAG = "ProxyActivity";

	public static Intent createIntent(Context context, Intent targetIntent) {
		Intent i = new Intent(context, ProxyActivity.class);
		i.putExtra(CoreService.Constants.TARGET_INTENT, targetIntent);
		// FDK_REQUEST_CODE marks the screen flow; onActivityResult matches this code to choose which
		// event it posts.
		i.putExtra(CoreService.Constants.FDK_REQUEST_CODE_KEY, CoreService.Constants.FDK_REQUEST_CODE);
		return i;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate started");

		Intent targetIntent = (Intent) getIntent().getExtras().get(CoreService.Constants.TARGET_INTENT);
		// Falls back to FDK_REQUEST_CODE, the code createIntent stores, so a missing extra still takes
		// the screen-flow branch.
		int requestCode = getIntent().getIntExtra(CoreService.Constants.FDK_REQUEST_CODE_KEY, CoreService.Constants.FDK_REQUEST_CODE);

		if (targetIntent != null && savedInstanceState == null) {
			Log.d(TAG, "Starting target activity, requestCode: " + requestCode);
			startActivityForResult(targetIntent, requestCode);
		}

		Log.d(TAG, "onCreate finished");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult called, requestCode: " + requestCode + ", resultCode: " + resultCode);

		// FDK_REQUEST_CODE results post the whole reply intent; PURCHASE_ACTIVITY_REQUEST_CODE results
		// post only its extras, or null when there is no reply.
		if (requestCode == CoreService.Constants.FDK_REQUEST_CODE) {
			EventBus.getInstance().post(new ScreenFlowFinishedEvent(resultCode, data));
			finish();
		}

		if (requestCode == CoreService.Constants.PURCHASE_ACTIVITY_REQUEST_CODE) {
			EventBus.getInstance().post(new PurchaseFinishedEvent(resultCode, data != null ? data.getExtras() : null));
			finish();
		}
	}

}
