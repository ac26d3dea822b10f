/*
 * Personal info screen: freshUI fills a portrait and two text blocks from the user fields held in
 * the shared UiArg. Buttons open the user-change screen or request a certificate image. Before the
 * change screen is pushed, the current view is tagged; when that child finishes, onFinishCB
 * restores this view and redraws from UiArg, so changes made there appear. The certificate flow
 * asks for an ID number, posts it with the uid, and shows the returned bitmap in the zm frame,
 * which a tap hides again.
 */
package lzd.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import lzd.game.com.IFinishCallback;
import lzd.game.com.MgrView;
import lzd.game.com.UiArg;
import lzd.game.dat.CBitmapTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Agrxx extends MgrView {

	@Override
	protected void onFinishCB(Object ok, Object from) {
		restoreCurrentView();
		freshUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chgusr:
			onChangeUsr();
			break;
		case R.id.xszm:
			onPrintXSZM();
			break;
		case R.id.zm:
			onHideZm();
			break;

		}
	}

	private void onHideZm() {
		View frm = root.findViewById(R.id.zm);
		frm.setVisibility(View.GONE);
	}

	private void onPrintXSZM() {
		final EditText editText = new EditText(arg.ctx);
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(arg.ctx);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Digits plus x, y and z in either case are accepted, so an ID number ending in a letter
		// can be typed despite the number input type.
		editText.setKeyListener(DigitsKeyListener.getInstance("0123456789xyzXYZ"));
		inputDialog.setTitle("请输入您的身份证号").setView(editText);
		inputDialog
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final ViewGroup frm = (ViewGroup) root
								.findViewById(R.id.zm);
						JSONObject param = new JSONObject();
						try {
							param.put("uid", arg.uid);
							param.put("sfz", editText.getText().toString());
							new CBitmapTask(arg.web, "usr/xszm.d"){
								@Override
								protected void onProgressUpdate(
										Bitmap... values) {
									// The zm frame's first child is the image view that receives
									// each bitmap the task publishes.
									ImageView img = (ImageView) frm.getChildAt(0);
									img.setImageBitmap(values[0]);
									frm.setVisibility(View.VISIBLE);
									super.onProgressUpdate(values);
								}
							}.execute(param);
						} catch (JSONException e) {}
						// The frame is shown as soon as the request starts, whether or not a
						// bitmap has arrived yet.
						frm.setVisibility(View.VISIBLE);
					}
				}).show();

	}

	@Override
	public View onInit(Activity aty, View detail, LayoutInflater inflater,
			ViewGroup container, UiArg arg, IFinishCallback finish)
			throws IllegalStateException {
		View root = inflater.inflate(R.layout.agrxx, container, false);
		super.onInit(aty, root, inflater, container, arg, finish);
		freshUI();
		enableClick(R.id.chgusr);
		enableClick(R.id.xszm);
		enableClick(R.id.zm);
		return root;
	}

	private void freshUI() {
		// 头像
		ImageView touxiang = (ImageView) root.findViewById(R.id.touxiang);
		int dj = arg.getDengji();
		// The level from getDengji indexes Dati.djres directly, so it must stay within that
		// array's bounds.
		touxiang.setImageResource(Dati.djres[dj]);
		// 信息
		StringBuilder sb = new StringBuilder("姓名:");
		sb.append(arg.name);
		sb.append("\r\n单位:");
		sb.append(arg.danwei);
		sb.append("\r\n等级:");
		sb.append(arg.getDengjiStr());
		sb.append("\r\n总学分:");
		sb.append(String.valueOf(arg.score));
		sb.append("\r\n年度学分:");
		sb.append(String.valueOf(arg.yscore));
		sb.append("\r\n总学时:");
		// Stored hours are divided by 500 with integer division before display.
		sb.append(String.valueOf(arg.hour / 500));
		TextView tv = (TextView) root.findViewById(R.id.xinxi);
		arg.setFont(tv);
		tv.setText(sb);
		// 排名
		sb = new StringBuilder("\r\n总排名:");
		sb.append(String.valueOf(arg.pm));
		sb.append("\r\n单位排名:");
		sb.append(String.valueOf(arg.cpm));
		sb.append("\r\n奖励:");
		// Shows the two award amounts as a pair; for example, jl 50 and tjl 200 give "(50/200)元".
		sb.append(String.format("(%d/%d)元", arg.jl, arg.tjl));
		tv = (TextView) root.findViewById(R.id.xinxi2);
		arg.setFont(tv);
		tv.setText(sb);
	}

	private void onChangeUsr() {
		// Tagging first lets onFinishCB restore this screen once UsrChg finishes.
		tagCurrentView();
		UsrChg ui = new UsrChg();
		arg.mgr.pushView(ui.onInit(maty, root, inflater, container, arg, finish));
	}

}
