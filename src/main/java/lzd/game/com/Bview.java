/*
 * Base helper for a screen built on an Android view tree: it keeps the owning activity, inflater,
 * container and root view, and offers lookups that hide, show or disable child views by resource
 * id. onInit must run before the string getters, because it loads the resources from the activity.
 * It also tags the root view with this object under R.id.tag_mgr, so getMgr can later find the
 * helper from the view. onDestory drops the view and activity references, goBack reports back as
 * unhandled and onShowView does nothing, leaving both for subclasses.
 */
package lzd.game.com;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import lzd.game.R;

public class Bview {
	private Resources res;
	protected View root = null;
	protected LayoutInflater inflater = null;
	protected ViewGroup container = null;
	protected Activity maty = null;

	/**
	 * Does nothing when aty is null; root must be non-null if the input method is active.
	 */
	public static void closeInputMethod(Context aty, View root) {
		if (aty != null) {
			InputMethodManager imm = (InputMethodManager)aty.getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen=imm.isActive();
			if ( isOpen ) {
				View v = root.findFocus();
				if ( v != null) {
					imm.hideSoftInputFromWindow( v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	public String getString(int resid) {
		return this.res.getString(resid);
	}
	public String getString(int id, Object... formatArgs) {
		return this.res.getString(id, formatArgs);
	}
	public View getRootView() {
		return this.root;
	}

	/**
	 * Besides disabling input, dims the view to 30% opacity so the disabled state is visible.
	 */
	public void disableView(View v) {
		v.setEnabled(false);
		v.setAlpha( 0.3f );
	}

	public boolean removeView(int resid) {
		return removeView(root, resid);
	}
	
	public boolean removeView(int parentid, int resid) {
		return removeView(root.findViewById(parentid), resid);
	}	

	/**
	 * Hides with INVISIBLE, so the view keeps its layout space; returns false when parent is null
	 * or holds no view with that id.
	 */
	public boolean removeView(View parent, int resid) {
		boolean removed = false;
		if ( null != parent ) {
			View v = parent.findViewById(resid);
			if ( null != v ) {
				v.setVisibility(View.INVISIBLE);
				removed = true;	
			}
		}
		return removed;
	}	

	/**
	 * Unlike removeView, hiding here uses GONE, which also frees the view's layout space.
	 */
	public boolean showView(View parent, int resid, boolean bShow) {
		boolean showed = false;
		if ( null != parent ) {
			View v = parent.findViewById(resid);
			if ( null != v ) {
				v.setVisibility(bShow?View.VISIBLE:View.GONE);
				showed = true;	
			}
		}
		return showed;
	}

	public void onInit(Activity aty, LayoutInflater inflater, ViewGroup container) throws IllegalStateException{
		maty = aty;
		this.inflater = inflater;
		this.container = container;
		this.res = aty.getResources();
		enableMgr();
	}

	public void onShowView(boolean en) {
	}

	protected void enableMgr() {
		// Tags only when root was set beforehand; MgrView.onInit assigns root before calling
		// super.onInit, so its root gets tagged.
		if (root != null) {
			root.setTag(R.id.tag_mgr, this);
		}
	}
	
	public static Object getMgr(View v) {
		return v != null ? v.getTag(R.id.tag_mgr): null;
	}
	
	public void onDestory() {
		root = null;
		inflater = null;
		container = null;
		maty = null;
	}

	public boolean goBack() {
		return false;
	}
}
