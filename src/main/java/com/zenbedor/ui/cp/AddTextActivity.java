/*
 * Screen for entering a piece of text. It prefills the field from an optional "text" extra and
 * returns the edited text to the caller with RESULT_OK under the same "text" key when the
 * right-hand title button is tapped. The return button finishes without setting a result. It
 * reports session and page events to Umeng analytics.
 */
package com.zenbedor.ui.cp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.folkking.BaseFragmentActivity;
import com.zenbedor.folkking.R;
import com.umeng.analytics.MobclickAgent;

public class AddTextActivity extends BaseFragmentActivity{
	public static final String Tag = "AddTextActivity";
	View.OnClickListener onclick=new View.OnClickListener() {
		public void onClick(View view) {
			if (view.getId()==R.id.returnbtn) {
				AddTextActivity.this.finish();
			}else if(view.getId()==R.id.tv_Right){
				// The text is read when confirming rather than tracked as it is typed, so whatever
				// is in the field at that moment is returned, including an empty string.
				String text=((EditText)findViewById(R.id.textview)).getText().toString();
				Intent intnet=new Intent();
				intnet.putExtra("text", text);
				setResult(Activity.RESULT_OK, intnet);
				AddTextActivity.this.finish();
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtext_activity);
		String text=getIntent().getStringExtra("text");
		
		findViewById(R.id.returnbtn).setOnClickListener(onclick);
		TextView tv_Right=(TextView)findViewById(R.id.tv_Right);
		tv_Right.setText("确定");
		tv_Right.setOnClickListener(onclick);
		tv_Right.setVisibility(View.VISIBLE);
		
		TextView tv_Title = (TextView) findViewById(R.id.tv_Title);//设置标题
		tv_Title.setText("添加文字");
		
		EditText textview=(EditText)findViewById(R.id.textview);
		// An empty or missing extra leaves the field as the layout defines it.
		if(!TextUtils.isEmpty(text)){
			textview.setText(text);
		}
	}

	private void getIntentData(final Intent intent) {
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it.
		setIntent(intent);
	}

	/**
	 * 以下为activity的状态信息
	 */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume(); 
		// Umeng session tracking expects onResume and onPause to be paired in each activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		// Page tracking under Tag starts here and ends in onStop.
		MobclickAgent.onPageStart(Tag); 
		super.onStart();
	}

	@Override
	protected void onStop() {
		MobclickAgent.onPageEnd(Tag); 
		super.onStop();
	}
	
}
