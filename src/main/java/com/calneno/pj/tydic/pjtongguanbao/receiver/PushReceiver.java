/*
 * Handles the push service's notification-opened broadcast by starting XXTSClickActivity with the
 * title as "bt", the alert text as "nr" and the "sj" field of the extra JSON.
 */
package com.calneno.pj.tydic.pjtongguanbao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calneno.pj.tydic.pjtongguanbao.activity.XXTSClickActivity;

import org.json.JSONException;
import org.json.JSONObject;

//推送服务的“通知被打开”广播：打开消息详情
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || !"cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			return;
		}
		String sj = "";
		try {
			// A missing extra parses as "{}", and optString gives "" when "sj" is absent; invalid
			// JSON also leaves "".
			sj = new JSONObject(bundle.getString("cn.jpush.android.EXTRA", "{}")).optString("sj");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(context, XXTSClickActivity.class);
		i.putExtra("bt", bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
		i.putExtra("nr", bundle.getString("cn.jpush.android.ALERT"));
		i.putExtra("sj", sj);
		// Needed because a receiver's context is not an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
