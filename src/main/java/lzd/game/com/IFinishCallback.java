package lzd.game.com;

/**
 *  Interface to handle callback if a manager finished work.
 *
 */
public interface IFinishCallback {
	/**
	 * Called with the success flag first, then the screen that finished; goBack passes false and
	 * null.
	 */
	void onFinish( Object ok, Object from);
}
