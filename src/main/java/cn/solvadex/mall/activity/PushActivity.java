/*
 * Receives taps on push notifications and passes the "target_activity" extra to MainActivity if it
 * is already running, or to IntroActivity otherwise. It then finishes at once with no animation.
 */
package cn.solvadex.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;

public class PushActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		String target = getIntent().getStringExtra("target_activity");
		Intent i;
		
		if(OApplication.isMainActivityRunning()){
			
			i  = new Intent(this, MainActivity.class);
		}else{
			
			i  = new Intent(this, IntroActivity.class);
		}
		
		i.putExtra("target_activity", target);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// CLEAR_TOP removes any activities above an existing instance of the target in its task.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		
		finish();
		overridePendingTransition(R.anim.no_transition, R.anim.no_transition);
	}
	
}
