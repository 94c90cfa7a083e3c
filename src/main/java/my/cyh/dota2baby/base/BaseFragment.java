/*
 * Runs two subclass hooks in a fixed order once the host activity exists, so both hooks can use
 * getView() and getActivity(); subclasses still supply the view in onCreateView.
 */
package my.cyh.dota2baby.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类<br>
 * 视图创建后先调用initViews()查找控件，再调用init()加载数据
 */
public abstract class BaseFragment extends Fragment {

	public abstract void initViews();

	public abstract void init();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after super.onActivityCreated, so the view from onCreateView is already attached.
		initViews();
		init();
	}
}
