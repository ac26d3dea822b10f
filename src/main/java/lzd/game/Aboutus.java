/*
 * Shows a static about screen inflated from its layout and handles no clicks or child callbacks.
 * Going back reports success to the parent callback and consumes the back event.
 */
package lzd.game;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lzd.game.com.IFinishCallback;
import lzd.game.com.MgrView;
import lzd.game.com.UiArg;

public class Aboutus extends MgrView {
	@Override
	protected void onFinishCB(Object ok, Object from) {
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public View onInit(Activity aty, View detail, LayoutInflater inflater,
			ViewGroup container, UiArg arg, IFinishCallback finish)
			throws IllegalStateException {
		View root = inflater.inflate(R.layout.aaboutus, container, false);
		super.onInit(aty, root, inflater, container, arg, finish);
		return root;
	}

	@Override
	public boolean goBack() {
		parentFinish.onFinish(true, this);
		return true;
	}
}
