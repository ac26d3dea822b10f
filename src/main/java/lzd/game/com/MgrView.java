/*
 * Extends the base screen helper with click wiring, a message handler and finish callbacks for a
 * screen that pushes child views onto a shared root through arg.mgr. onInit stores the argument,
 * root and parent callback before the base init, so the root gets tagged. Calls to the finish
 * field reach the subclass's onFinishCB, and messages sent to handler reach onPrivMessage.
 * tagCurrentView records the root's child count and restoreCurrentView pops any children added
 * since.
 */
package lzd.game.com;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public abstract class MgrView extends Bview implements View.OnClickListener {

	protected IFinishCallback parentFinish;
	protected UiArg arg;
	protected MyHandler handler = new MyHandler(this);
    /**
     * Relays every call to onFinishCB, so subclasses handle finishes in one method.
     */
    protected IFinishCallback finish = new IFinishCallback() {

        @Override
        public void onFinish(Object ok, Object from) {
            onFinishCB(ok, from);
        }};

	private int recoveryNum;
	// Remembers the current child count so restoreCurrentView can pop views pushed after it
	public int tagCurrentView() {
		int old = recoveryNum;
		recoveryNum = arg.mgr.getRoot().getChildCount();
		return old;
	}

	protected void restoreCurrentView() {
		int curNum = arg.mgr.getRoot().getChildCount();
		// Example: with 2 recorded and 5 children now, 3 views are popped; nothing happens when
		// the count has not grown.
		if (curNum > recoveryNum) {
			closeInputMethod(maty, root);
			arg.mgr.popView(curNum - recoveryNum);
		}
	}

	public void onMessage(Message msg) {
		onPrivMessage(msg);
	}

	protected void onPrivMessage(Message msg) {
	}

	protected boolean enableClick(int resid) {
		return enableClick(root, resid);
	}

	protected boolean enableClick(int parentresid, int resid) {
		return enableClick(root.findViewById(parentresid), resid);
	}	

	/**
	 * Registers this screen as the click listener; the onClick handling comes from the subclass.
	 */
	protected boolean enableClick(View parent, int resid) {
		boolean clicked = false;
		if ( null != parent ) {
			View v = parent.findViewById(resid);
			if ( null != v ) {
				v.setOnClickListener(this);
				clicked = true;	
			}
		}
		return clicked;
	}

	public View onInit(Activity aty, View root, LayoutInflater inflater, ViewGroup container, UiArg arg,
			IFinishCallback parentFinish) throws IllegalStateException {
		this.arg = arg;
		this.root = root;
		this.parentFinish = parentFinish;
		super.onInit(aty, inflater, container);
		return root;
	}

	@Override
	public void onDestory() {
		super.onDestory();
	}

	/**
	 * With a parent callback, back is always reported handled and the parent is told false
	 * (not done) with no screen.
	 */
	@Override
	public boolean goBack() {
		boolean handled = true;
		if (parentFinish != null) {
			parentFinish.onFinish(false, null);
		}
		else {
			handled = super.goBack();
		}
		return handled;
	}
	
	public void showError(String err) {
		Toast.makeText(maty, err, Toast.LENGTH_SHORT).show();
	}

	protected abstract void onFinishCB(Object ok, Object from);
	/**
	 * Holds the screen only weakly, so a pending message does not keep a destroyed screen
	 * reachable; messages arriving after it is collected are ignored.
	 */
	protected static class MyHandler extends Handler {
		WeakReference<MgrView> mParent;
		MyHandler(MgrView parent) {
			mParent = new WeakReference<MgrView>(parent);
		}
		@Override
		public void handleMessage(Message msg) {
			MgrView parent = mParent.get();
			if (parent != null)
				parent.onMessage(msg);
			super.handleMessage(msg);
		}
	}

}
