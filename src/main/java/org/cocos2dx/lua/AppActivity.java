/*
 * Each callback runs the superclass first and then MsdkApi's handler. onDestroy reverses this: it
 * drops the receiver and informs MsdkApi before calling super.onDestroy.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hands its start, intents, activity results and lifecycle to MsdkApi, and
 * shows each platform result that MsdkCallback broadcasts in a Toast.
 */
public class AppActivity extends Cocos2dxActivity {

	private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the intent's "Result" extra; the receiver is registered in onCreate and
			// removed in onDestroy.
			Toast.makeText(AppActivity.this, intent.getStringExtra("Result"), Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MsdkApi.init(this);
		// This check may finish the activity; if it does, the intent is not handled and no
		// receiver is registered.
		MsdkApi.checkReduplicateInstance();
		if (isFinishing()) {
			return;
		}
		MsdkApi.handleIntent(getIntent());
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter(MsdkCallback.LOCAL_ACTION));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent keeps returning the starting intent, so each new intent is passed on here.
		MsdkApi.handleIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MsdkApi.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MsdkApi.handleRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MsdkApi.handleResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MsdkApi.handlePause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MsdkApi.handleStop();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops Toasts from arriving while the activity is being torn down.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
		MsdkApi.handleDestroy();
		super.onDestroy();
	}
}
