package lzd.game.com;

/**
 *  Interface to handle callback if a manager finished work.
 *
 */
public interface IFinishCallback {
	/**
	 * Called with the cancel flag first; goBack passes false and null.
	 */
	void onFinish( Object cancel, Object obj);
}
