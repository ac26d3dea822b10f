/*
 * Contract for a view stack: push, pop by view or count, replace a view, expose the root.
 */
package lzd.game.com;

import android.view.View;
import android.view.ViewGroup;

public interface ViewMgr {
	public abstract void replaceView(View old, View newView);
	public abstract void pushView(View v);
	public abstract void popView(View v);
	public abstract void popView(int num);
	public abstract ViewGroup getRoot();
}
