/*
 * Shows a static about page. onCreate sets the status bar colour and adds the layout through
 * BaseActivity. The initViews, initEvents and init overrides find the title bar views, wire the
 * back button and set the title text.
 */
package com.jalsanor.app.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.R;

/**
 * 关于我们
 *
 */
public class MineSetAboutActivity extends BaseActivity implements
		View.OnClickListener {
	/** TitleLayout **/
	private RelativeLayout title_iv_back;
	private TextView title_tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	initTitleStatusBar(R.color.main_title_status_bar_withe);
	addView(R.layout.w_mine_setting_about);
}

	@Override
	protected void initViews() {
		title_iv_back = (RelativeLayout) findViewById(R.id.title_iv_back);
		title_tv_title = (TextView) findViewById(R.id.title_tv_title);
	}

	@Override
	protected void initEvents() {
		title_iv_back.setOnClickListener(this);
	}

	@Override
	protected void init() {
		title_tv_title.setText("关于我们");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			// Back calls finish and then acManager.finishActivity, the same pair the settings
			// screen uses for its back button.
			finish();
			acManager.finishActivity();
			break;
		default:
			break;
		}
	}
}
