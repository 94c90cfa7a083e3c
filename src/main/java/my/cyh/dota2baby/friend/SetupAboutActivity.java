/*
 * Shows the app version, read through VersionUtil.getVersionName(), after a fixed prefix on the
 * about screen.
 */
package my.cyh.dota2baby.friend;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.utils.VersionUtil;

/**
 * 关于: 显示版本
 */
public class SetupAboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_about);
		((TextView) findViewById(R.id.txt_setup_about_version)).setText("版本 " + VersionUtil.getVersionName());
	}
}
