/*
 * Runs the quiz for the selected level. onInit inflates the layout, fills the header from arg,
 * wires the answer rows and the prev, next and submit buttons, and calls getQuest. getQuest posts
 * uid and slval through GetQuest. A reply that holds "quest" replaces quests, resets ans and shows
 * question 0. Answer clicks write ans[cur] and prev/next move cur, each followed by a redraw
 * through showQuest. submit posts the answers through DatiTask, refreshes arg from the reply, tags
 * this view and pushes a Jiangli screen. onFinishCB either reports finish upward or restores the
 * tagged view and reloads the questions.
 */
package lzd.game;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lzd.game.com.IFinishCallback;
import lzd.game.com.MgrView;
import lzd.game.com.UiArg;
import lzd.game.dat.DatiTask;
import lzd.game.dat.GetQuest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quiz screen: the questions of the selected level, one at a time, then the answers are sent and
 * the reward screen is shown.
 */
public class Dati extends MgrView {

	/**
	 * Rank avatars, indexed like UiArg.djName and getDengji().
	 */
	public static final int[] djres = new int[] {
			R.drawable.xb1, R.drawable.xb2, R.drawable.xb3, R.drawable.xb4, R.drawable.xb5,
			R.drawable.xb6, R.drawable.xb7, R.drawable.xb8, R.drawable.xb9, R.drawable.xb10,
			R.drawable.xb11, R.drawable.xb12, R.drawable.xb13, R.drawable.xb14, R.drawable.xb15,
			R.drawable.xb16, R.drawable.xb17 };
	/**
	 * The index of a row in this array is the answer number stored in ans and sent on submit, so
	 * at most five answers per question can be shown.
	 */
	private final int daanid[] = new int[] {
			R.id.daan1, R.id.daan2, R.id.daan3, R.id.daan4, R.id.daan5 };

	private JSONArray quests;
	/**
	 * Chosen answer index of each question, -1 where none is chosen.
	 */
	private int ans[];
	/**
	 * Index of the question on screen. Only showQuest sets it, and only to an index inside quests,
	 * so ans[cur] stays in range once both are loaded.
	 */
	private int cur;

	@Override
	protected void onFinishCB(Object ok, Object from) {
		// A null from reports finish to the parent. Any other value restores the tagged view and
		// asks for questions again, so the level is re-read from arg.
		if (from == null) {
			// 回关卡列表
			parentFinish.onFinish(true, this);
		} else {
			// 重玩或下一关
			restoreCurrentView();
			// Starts a new download, and the title is recomputed from arg.getQuestLevel().
			getQuest();
		}
	}

	@Override
	public void onClick(View v) {
		int cid = v.getId();
		if (cid == R.id.prev) {
			showQuest(cur - 1);
		} else if (cid == R.id.next) {
			showQuest(cur + 1);
		} else if (cid == R.id.submit) {
			submit();
		} else {
			// An answer click before the questions arrive (ans still null) falls through and does
			// nothing. Otherwise, tapping the second row on question 3 sets ans[2] = 1 and
			// redraws, which moves the tick to that row.
			for (int i = 0; i < daanid.length; i++) {
				if (cid == daanid[i] && ans != null) {
					ans[cur] = i;
					showQuest(cur);
					return;
				}
			}
		}
	}

	@Override
	public boolean goBack() {
		// The back key always hands control to the parent and reports the key as handled.
		parentFinish.onFinish(true, this);
		return true;
	}

	@Override
	public View onInit(Activity aty, View detail, LayoutInflater inflater,
			ViewGroup container, UiArg arg, IFinishCallback finish)
			throws IllegalStateException {
		View root = inflater.inflate(R.layout.adati, container, false);
		super.onInit(aty, root, inflater, container, arg, finish);

		ImageView cap = (ImageView) root.findViewById(R.id.cap);
		// Cap numbers start at 1 while capRes starts at 0, hence the -1.
		cap.setImageResource(UiArg.capRes[arg.getCap() - 1]);
		ImageView touxiang = (ImageView) root.findViewById(R.id.touxiang);
		// getDengji() runs 0..16 (see RulesTest), matching the 17 entries of djres.
		touxiang.setImageResource(djres[arg.getDengji()]);
		setText(R.id.capTxt, arg.getCaptName(arg.getCap()));
		setText(R.id.name, arg.name);
		setText(R.id.score, String.valueOf(arg.score));
		// Integer division drops the remainder: 1250 shows as 2 and 499 as 0.
		setText(R.id.hour, String.valueOf(arg.hour / 500));
		for (int i = 0; i < daanid.length; i++) {
			enableClick(daanid[i]);
			arg.setFont((TextView) root.findViewById(daanid[i]).findViewById(R.id.lab));
		}
		enableClick(R.id.prev);
		enableClick(R.id.next);
		enableClick(R.id.submit);
		arg.playbg("bg_def.mp3");
		getQuest();
		return root;
	}

	/**
	 * Every text this screen writes passes through here, so each one gets the font from arg.
	 */
	private void setText(int resid, String txt) {
		TextView t = (TextView) root.findViewById(resid);
		arg.setFont(t);
		t.setText(txt);
	}

	/**
	 * 下载当前关卡的题目
	 */
	private void getQuest() {
		// The title is the stage text joined to the level within the stage: quest level 16 ends in
		// "-1", which is what LevelTest waits for.
		setText(R.id.title, String.format("%s-%d", arg.getGuanQiaStr(),
				arg.getSLevel(arg.getQuestLevel())));
		try {
			JSONObject param = new JSONObject();
			param.put("uid", arg.uid);
			param.put("slval", arg.getQuestLevel());
			new GetQuest(arg.web) {
				@Override
				protected void onPostExecute(JSONObject result) {
					super.onPostExecute(result);
					try {
						// A null result is shown as a connection failure. A reply with no usable
						// "quest" is shown with the server's msg instead.
						if (result == null) {
							showError("连接网站失败");
						} else if (result.isNull("quest")) {
							showError(result.getString("msg"));
						} else if (root != null) {
							quests = result.getJSONArray("quest");
							// Each question starts at -1 (unanswered), and submit sends -1 as an
							// empty slot.
							ans = new int[quests.length()];
							for (int i = 0; i < ans.length; i++)
								ans[i] = -1;
							showQuest(0);
						}
					} catch (JSONException e) {
						// A missing msg beside a null quest ends up here: the stack trace is
						// printed and nothing is shown.
						e.printStackTrace();
					}
				}
			}.execute(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示第index题及其答案
	 */
	private void showQuest(int index) {
		// The bounds check turns prev on the first question and next on the last into no-ops, and
		// ignores calls made before any questions have loaded.
		if (quests == null || index < 0 || index >= quests.length())
			return;
		cur = index;
		try {
			JSONObject q = quests.getJSONObject(index);
			setText(R.id.quest, String.format("%d. %s", index + 1, q.getString("quest")));
			JSONArray daan = q.getJSONArray("daan");
			for (int i = 0; i < daanid.length; i++) {
				View row = root.findViewById(daanid[i]);
				// Rows beyond the question's answer count are hidden: a question with three
				// answers hides rows four and five.
				showView(root, daanid[i], i < daan.length());
				if (i < daan.length()) {
					((TextView) row.findViewById(R.id.lab)).setText(daan.getString(i));
					ImageView icon = (ImageView) row.findViewById(R.id.icon);
					// Rows are reused between questions, so the icon must be cleared wherever the
					// row is not the chosen answer.
					if (ans[index] == i)
						icon.setImageResource(R.drawable.dui);
					else
						icon.setImageDrawable(null);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Five questions give prev disabled at index 0 and next disabled at index 4.
		enableView(R.id.prev, index > 0);
		enableView(R.id.next, index < quests.length() - 1);
	}

	private void enableView(int resid, boolean en) {
		View v = root.findViewById(resid);
		if (en) {
			v.setEnabled(true);
			v.setAlpha(1f);
		} else {
			disableView(v);
		}
	}

	/**
	 * 交卷
	 */
	private void submit() {
		// Submitting before the questions have loaded does nothing.
		if (ans == null)
			return;
		StringBuilder sb = new StringBuilder();
		// Empty slots keep every answer in its place: ans {1, -1, 2} becomes "1,,2".
		for (int i = 0; i < ans.length; i++) {
			if (i > 0)
				sb.append(',');
			if (ans[i] >= 0)
				sb.append(ans[i]);
		}
		try {
			JSONObject param = new JSONObject();
			param.put("uid", arg.uid);
			param.put("slval", arg.getQuestLevel());
			param.put("ans", sb.toString());
			new DatiTask(arg.web) {
				@Override
				protected void onPostExecute(JSONObject result) {
					super.onPostExecute(result);
					try {
						// A null result means no connection. A non-null msg means the server
						// refused.
						if (result == null) {
							showError("连接网站失败");
						} else if (!result.isNull("msg")) {
							showError(result.getString("msg"));
						} else if (root != null) {
							arg.refresh(result);
							// Tagging lets onFinishCB restore this view after the reward screen
							// finishes.
							tagCurrentView();
							Jiangli jl = new Jiangli();
							// A missing "star" throws JSONException, so no reward screen opens. A
							// missing "tip" gives an empty string.
							jl.star = result.getInt("star");
							jl.tip = result.optString("tip");
							arg.mgr.pushView(jl.onInit(maty, root, inflater, container, arg, finish));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.execute(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
