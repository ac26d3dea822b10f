/*
 * Fetches a notice for the value in type from the server and renders the returned HTML in a
 * transparent web view. The getin button and back navigation both hand control back to the parent
 * with success. onInit inflates the layout, wires the button and then starts the request, so type
 * must be set before onInit to affect the query.
 */
package lzd.game;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import lzd.game.com.IFinishCallback;
import lzd.game.com.MgrView;
import lzd.game.com.UiArg;
import lzd.game.dat.GetNoticeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AgetNotice extends MgrView {

	public int type = 1;

	private WebView web;

	@Override
	protected void onFinishCB(Object ok, Object from) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getin: {
			this.goBack();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public View onInit(Activity aty, View detail, LayoutInflater inflater,
			ViewGroup container, UiArg arg, IFinishCallback finish)
			throws IllegalStateException {
		View root = inflater.inflate(R.layout.anotice, container, false);
		super.onInit(aty, root, inflater, container, arg, finish);

		web = (WebView) root.findViewById(R.id.web);
		web.setBackgroundColor(Color.TRANSPARENT); // 背景色
		// A near-zero background alpha keeps the web view almost fully see-through on top of the
		// transparent color.
		web.getBackground().setAlpha(2); // 设置填充透明度 范围：0-255
		enableClick(R.id.getin);
		getNotice();

		return root;
	}

	private void getNotice() {
		try {
			JSONObject param = new JSONObject();
			param.put("type", type);
			new GetNoticeTask(arg.web) {
				@Override
				protected void onPostExecute(JSONObject result) {
					super.onPostExecute(result);
					if (result == null) {
						showError("发生了错误");
					} else {
						try {
							String html = result.getString("notice");
							// Loading is posted to the root view so the web view is touched from
							// that view's UI thread.
							root.post(new Runnable() {
								@Override
								public void run() {
									web.loadDataWithBaseURL(null, html,
											"text/html", "UTF-8", null);
								}
							});
						} catch (JSONException e) {
							// A reply without a "notice" string closes the screen instead of
							// leaving an empty page.
							root.post(new Runnable() {
								@Override
								public void run() {
									goBack(); // 显示通知的时候，诺浏览失败，直接返回
								}
							});
						}
					}
				}
			}.execute(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean goBack() {
		parentFinish.onFinish(true, this);
		return true;
	}
}
