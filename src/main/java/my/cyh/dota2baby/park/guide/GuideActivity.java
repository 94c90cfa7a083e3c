/*
 * Shows a guide list by placing HeroGuideFragment over the whole content area, passing the
 * launching intent's extras unchanged as its arguments.
 */
package my.cyh.dota2baby.park.guide;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * 攻略列表: 某人的攻略("account")或全部攻略, 内容由HeroGuideFragment按intent的参数加载
 */
public class GuideActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// replace rather than add, so recreation puts back a single fragment.
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, HeroGuideFragment.newInstence(getIntent().getExtras())).commit();
	}
}
