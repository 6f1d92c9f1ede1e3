/*
 * Activity that shows the invited_box layout and starts GalrovelNotifier on create. Its test
 * handler passes parallel key and value arrays to a.a and hands the resulting Map to b.b with the
 * application context.
 */
package com.galrovel.android.sdk.notify;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galrovel.android.sdk.notify.alarmandservice.a;
import com.galrovel.android.sdk.notify.b.b;
import com.galrovel.popstar.mitv.R;

import java.util.Map;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invited_box);
		GalrovelNotifier.startWork(getApplicationContext());
		
	}

	/**
	 * The View parameter is the signature that a layout onClick binding needs.
	 */
	public void test(View v){
		Map notInfo = a.a(new String[]{
				"id",
				"icon",
				"title",
				"msg",
				"url",
				"type",
				},new String[]{
				"1",
				"http://img-server.example/icon/13975590401397202388139626262772.png",
				"你好",
				"内容内容呢弄",
				"http://gdown.baidu.com/data/wisegame/b38052a824761310/daotachuanqi_16576.apk",
				"1"
				});
		b.b(getApplicationContext(), notInfo);
		}

}
