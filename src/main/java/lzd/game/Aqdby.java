/*
 * Hub screen with three buttons: two push the ranking list or the personal info screen onto the
 * view manager, and the third finishes back to the parent with success. Each push tags the current
 * view first, and onFinishCB restores it when the pushed screen finishes.
 */
package lzd.game;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lzd.game.com.IFinishCallback;
import lzd.game.com.MgrView;
import lzd.game.com.UiArg;

public class Aqdby extends MgrView {

	@Override
	protected void onFinishCB(Object ok, Object from) {
		this.restoreCurrentView();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jjphb: {
			gotoJjphb();
		}
			break;
		case R.id.grxx: {
			gotoGrxx();
		}
			break;
		case R.id.aqdby: {
			gotoDby();
		}
			break;
		}
	}

	private void gotoJjphb() {
		// Tagging before the push pairs with restoreCurrentView in onFinishCB once the child
		// finishes.
		this.tagCurrentView();
		Ajjphb ui = new Ajjphb();
		arg.mgr.pushView(ui.onInit(maty, root, inflater, container, arg, finish));
	}
	private void gotoGrxx() {
		this.tagCurrentView();
		Agrxx ui = new Agrxx();
		arg.mgr.pushView(ui.onInit(maty, root, inflater, container, arg, finish));
	}
	private void gotoDby() {
		parentFinish.onFinish(true, this);
	}

	@Override
	public View onInit(Activity aty, View detail, LayoutInflater inflater,
			ViewGroup container, UiArg arg, IFinishCallback finish)
			throws IllegalStateException {
		View root = inflater.inflate(R.layout.adby, container, false);
		super.onInit(aty, root, inflater, container, arg, finish);
		
		this.enableClick(R.id.aqdby);
		this.enableClick(R.id.grxx);
		this.enableClick(R.id.jjphb);
		return root;
	}
}
