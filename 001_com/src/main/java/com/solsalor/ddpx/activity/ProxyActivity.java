package com.solsalor.ddpx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solsalor.ddpx.eventbus.EventBus;
import com.solsalor.ddpx.eventbus.event.PurchaseFinishedEvent;
import com.solsalor.ddpx.eventbus.event.ScreenFlowFinishedEvent;

/**
 * Starts the wrapped target intent for a result, then turns that result into an event-bus post and
 * finishes itself.
 */
public class ProxyActivity extends Activity {

	private static final String TAG = "ProxyActivity";

	public static Intent createIntent(Context context, Intent targetIntent) {
		Intent i = new Intent(context, ProxyActivity.class);
		i.putExtra("TARGET_INTENT", targetIntent);
		// 7531 marks the screen flow; onActivityResult matches this code to choose which event it
		// posts.
		i.putExtra("FDK_REQUEST_CODE", 7531);
		return i;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate started");

		Intent targetIntent = (Intent) getIntent().getExtras().get("TARGET_INTENT");
		// Falls back to 7531, the code createIntent stores, so a missing extra still takes the
		// screen-flow branch.
		int requestCode = getIntent().getIntExtra("FDK_REQUEST_CODE", 7531);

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

		// 7531 results post the whole reply intent; 7331 results post only its extras, or null
		// when there is no reply.
		if (requestCode == 7531) {
			EventBus.getInstance().post(new ScreenFlowFinishedEvent(resultCode, data));
			finish();
		}

		if (requestCode == 7331) {
			EventBus.getInstance().post(new PurchaseFinishedEvent(resultCode, data != null ? data.getExtras() : null));
			finish();
		}
	}

}
