/*
 * Runs the launch screen: it records the launch time, starts a location request, and blurs the
 * part of the background behind the logo on the first draw. Three seconds later it decides where
 * to go. If no location was reported by then, it stops the request and stores 0/0 coordinates when
 * none are saved, then loads the stored Baby into App.baby. With a Baby it opens MainActivity and
 * closes itself; otherwise it shows the register and login buttons, and a successful login result
 * also leads to MainActivity.
 */
package my.cyh.dota2baby.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.utils.LocationUtil;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.image.FastBlur;

public class StartActivity extends ActionBarActivity implements DialogImpl {

	private RelativeLayout layoutBack;
	private LinearLayout layoutLogo;
	private Button btnRegis, btnLogin;

	private LocationUtil locationUtil;
	
	/**
	 * Runs on the main thread; returning false from the callback lets the Handler's own
	 * handleMessage run afterwards.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Message 2 is the delayed one posted from onCreate, so this branch runs once, 3000 ms
			// after creation, unless the screen is destroyed before (onDestroy removes it).
			case 2:
				// Only onDialog sets this flag, so it is still false when no location result
				// arrived within the 3000 ms.
				if (!LocationSuccess) {
					locationUtil.stop();
					// Defaults are written only when no latitude was ever saved, so coordinates
					// from an earlier run are kept; TextUtils.isEmpty is true for null as well as
					// for an empty string.
					if (TextUtils.isEmpty(SharedUtil.getString(StartActivity.this, "latitude"))) {
						SharedUtil.putString(StartActivity.this, "latitude", "0");
						SharedUtil.putString(StartActivity.this, "longitude", "0");	
					}
				}
				// findBaby returns null both when no row is stored and when the query fails, and
				// both cases show the buttons.
				App.baby = BabyMapper.getInstance().findBaby(StartActivity.this);
				if (App.baby == null) {
					btnRegis.setVisibility(View.VISIBLE);
					btnLogin.setVisibility(View.VISIBLE);
				} else {
					startActivity(new Intent(StartActivity.this, MainActivity.class));
					finish();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Read only by the delayed message and never reset once set.
	 */
	private boolean LocationSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		setContentView(R.layout.activity_start);
		
		SharedUtil.putLong(this, "current_time", System.currentTimeMillis());
		
		initView();
		
		// These 3000 ms are all the time the location request gets before the fallback coordinates
		// are considered.
		handler.sendMessageDelayed(handler.obtainMessage(2), 3000l);
	}

	private void initView() {
		layoutBack = (RelativeLayout) findViewById(R.id.layout_back);
		layoutLogo = (LinearLayout) findViewById(R.id.layout_logo);

		btnRegis = (Button) findViewById(R.id.btn_start_regis);
		btnLogin = (Button) findViewById(R.id.btn_start_login);
		
		locationUtil = new LocationUtil(this, this);
		locationUtil.start();	
		
	    // appBlur must follow the view lookups, since its listener reads both layoutBack and
	    // layoutLogo.
	    appBlur();
	}

	private void appBlur() {
		ViewTreeObserver vto = layoutBack.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Removing the listener first makes the blur run on the first draw only; returning
				// true lets that draw proceed.
				layoutBack.getViewTreeObserver().removeOnPreDrawListener(this);
				// Waiting for pre-draw means layout is done, so the cache holds the background at
				// its final size.
				layoutBack.buildDrawingCache();

				Bitmap bmp = layoutBack.getDrawingCache();
				blur(bmp, layoutLogo);
				return true;
			}
		});
	}

	private void blur(Bitmap bkg, View view) {
		long startMs = System.currentTimeMillis();

		float scaleFactor = 1;
		float radius = 20;

		// The overlay takes the logo view's measured size; e.g. a 200x100 logo at left 40, top 300
		// gives a 200x100 bitmap in which background pixel (40, 300) is drawn at (0, 0) because of
		// the translate below.
		Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.translate(-view.getLeft(), -view.getTop());
		// scaleFactor is 1, so this scale leaves sizes unchanged.
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);

		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		// The blurred crop becomes the logo view's background, so the logo sits on a blurred copy
		// of what lies behind it.
		view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
		 Log.e("", (System.currentTimeMillis() - startMs) + "ms");
		
		 handler.sendMessage(handler.obtainMessage(1));
	}

	/**
	 * The activity implements DialogImpl, and this callback is the only place LocationSuccess
	 * becomes true.
	 */
	@Override
	public void onDialog(String result) {
		LocationSuccess = true;
	}

	/**
	 * Request codes 2 for register and 1 for login are the ones onActivityResult checks.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_regis:
			startActivityForResult(new Intent(this, RegisterActivity.class), 2);
			break;
		case R.id.btn_start_login:
			startActivityForResult(new Intent(this, LoginActivity.class), 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login replaces this screen with MainActivity; a successful registration
		// only shows a toast and leaves the buttons up.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (locationUtil != null) {
			// Location updates stop whenever the screen leaves view, not only on the timeout.
			locationUtil.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending message keeps the delayed branch from touching views or starting
		// MainActivity after destruction.
		handler.removeMessages(2);
	}
}
