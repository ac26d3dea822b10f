/*
 * Ranking screen that loads either personal or organisation rankings from the server and shows
 * them in a ListView under a header row. getpm sends the month filter taken from the switch and
 * the current type. On reply it stores the pm rows, the optional djs HTML and the optional jls
 * award list, then invalidates the adapter. The adapter delegates every row to getPmView, which
 * picks the personal or organisation layout by type; both layouts offset data rows by one for the
 * header. Tapping the type button flips type and reloads, while toggling the switch only reloads.
 */
package lzd.game;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import lzd.game.com.IFinishCallback;
import lzd.game.com.MgrView;
import lzd.game.com.UiArg;
import lzd.game.dat.JjphbTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ajjphb extends MgrView {

	/**
	 * Ranking rows from the last reply; null until the first reply arrives.
	 */
	private JSONArray pm = null;
	/**
	 * Award list from the last reply; when it is absent or empty, the award columns are hidden.
	 */
	private JSONArray jl = null;
	private String djs = null;
	private int type = 0; // 1: 机构 0: 个人
	@Override
	protected void onFinishCB(Object ok, Object from) {
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// The extra row is the header, so an empty or missing list still shows the header.
			return (pm == null ? 0 : pm.length()) + 1;
		}

		@Override
		public Object getItem(int position) {
			JSONObject obj = null;
			try {
				obj = pm.getJSONObject(position);
			} catch (JSONException e) {
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// 个人与机构的展现不太一样，
			return getPmView(position, v, parent);
		}

		@Override
		public int getItemViewType (int position) {
	        // Each row reports the current type as its view type, so the list keeps separate
	        // recycled views for the personal and organisation layouts.
	        return type;
	    }
		@Override
        public int getViewTypeCount () {
	        return 2;
	    }
	};

	protected View getPmView(int position, View v, ViewGroup parent) {
		if (type == 1) {
			return getLtdPmView(position, v, parent);
		}
		return getGrPmView(position, v, parent);
	}

	/**
	 * Maps a zero-based rank index to a prize tier: 0 is first prize, 1 to 3 second, 4 to 17
	 * third, 18 to 107 encouragement, and anything later is empty. For example, list row 5 is
	 * index 4 and gets third prize.
	 */
	protected String getjldj(int postion) {
		if (postion < 1) {
			return "一等奖";
		}
		if (postion < 4) {
			return "二等奖";
		}
		if (postion < 18) {
			return "三等奖";
		}
		if (postion < 108) {
			return "鼓励奖";
		}
		return "";
	}

	/**
	 * Gives the award amount for the same tiers as getjldj: index 0 gives 1000, 1 to 3 give 500, 4
	 * to 17 give 200, 18 to 107 give 50, and later indices give 0, which the row shows as blank.
	 */
	protected int getjljq(int postion) {
		if (postion < 1) {
			return 1000;
		}
		if (postion < 4) {
			return 500;
		}
		if (postion < 18) {
			return 200;
		}
		if (postion < 108) {
			return 50;
		}
		return 0;
	}
	/**
	 * Organisations at indices 0 to 19 get the organisation award; all others get an empty string.
	 */
	protected String getdwjl(int postion) {
		if (postion < 20) {
			return "优秀组织奖";
		}
		return "";
	}


	/////////////////////////////////////////////////
	// 个人成绩显示
	/////////////////////////////////////////////////
	protected View getGrPmView(int position, View v, ViewGroup parent) {
		// A recycled view is reused only when its tag_res tag is an Integer equal to the personal
		// row layout; otherwise a new row is inflated.
		if (v == null || !(Integer.class).isInstance(v.getTag(R.id.tag_res))
				|| R.layout.pminfo != (Integer) v.getTag(R.id.tag_res)) {
			v = null;
		}
		if (v == null) {
			v = inflater.inflate(R.layout.pminfo, parent, false);
		}

		// 是否显示奖励
		TextView txtjl = (TextView) v.findViewById(R.id.jl);
		TextView txtdc = (TextView) v.findViewById(R.id.dc);
		txtjl.setVisibility(jl!=null&&jl.length()>0?View.VISIBLE:View.GONE);
		txtdc.setVisibility(jl!=null&&jl.length()>0?View.VISIBLE:View.GONE);

		// Row 0 is the header: the icon is hidden and every column gets a title instead of data.
		if (position == 0) {
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			icon.setVisibility(View.INVISIBLE);
			TextView t = (TextView) v.findViewById(R.id.pm);
			t.setText("排名");
			t = (TextView) v.findViewById(R.id.name);
			t.setText("名字");
			t = (TextView) v.findViewById(R.id.dj);
			t.setText("等级");
			t = (TextView) v.findViewById(R.id.score);
			t.setText("分数");
			t = (TextView) v.findViewById(R.id.company);
			t.setText("工作单位");
			
			txtdc.setText("等次");
			txtjl.setText("奖励(元)");
		} else {

			// Data rows are shifted by one because of the header, so list row 3 reads pm index 2
			// and displays rank 3.
			JSONObject obj = (JSONObject) adapter.getItem(position-1);
			if (obj != null) {
				ImageView icon = (ImageView) v.findViewById(R.id.icon); // 头像
				icon.setVisibility(View.VISIBLE);
				TextView t = (TextView) v.findViewById(R.id.pm);
				try {
					t.setText(String.valueOf(position)); // 排名
					t = (TextView) v.findViewById(R.id.name);
					t.setText(obj.getString("uname")); // 名字
					t = (TextView) v.findViewById(R.id.dj);
					int score = obj.getInt("score");
					// The grade comes from the total score field, while the score column shows
					// yearScore.
					t.setText(arg.getDengjiStr(arg.getDengji(score))); // 等级
					t = (TextView) v.findViewById(R.id.score);
					t.setText(obj.getString("yearScore")); // 学分
					t = (TextView) v.findViewById(R.id.company);
					t.setText(obj.getString("company")); // 工作单位
					

					txtdc.setText(getjldj(position-1));
					int jq = getjljq(position-1);
					txtjl.setText(jq>0?String.valueOf(jq):"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return v;
	}

	/////////////////////////////////////////////////
	// 机构成绩显示
	/////////////////////////////////////////////////
	protected View getLtdPmView(int position, View v, ViewGroup parent) {
		if (v == null || !(Integer.class).isInstance(v.getTag(R.id.tag_res))
				|| R.layout.pminfo != (Integer) v.getTag(R.id.tag_res)) {
			v = null;
		}
		if (v == null) {
			v = inflater.inflate(R.layout.ltdpminfo, parent, false);
		}
		// 是否显示奖励
		TextView t = (TextView) v.findViewById(R.id.jl);
		t.setVisibility(jl==null||jl.length()==0?View.GONE:View.VISIBLE);
		
		if (position == 0) {
			t = (TextView) v.findViewById(R.id.pm);
			t.setText("排名");
			t = (TextView) v.findViewById(R.id.score);
			t.setText("分数");
			t = (TextView) v.findViewById(R.id.company);
			t.setText("工作单位");
			t = (TextView) v.findViewById(R.id.jl);
			t.setText("奖励");
		} else {

			JSONObject obj = (JSONObject) adapter.getItem(position-1);
			if (obj != null) {
				try {
					t = (TextView) v.findViewById(R.id.pm);
					t.setText(String.valueOf(position)); // 排名
					t = (TextView) v.findViewById(R.id.score);
					t.setText(obj.getString("score")); // 学分
					t = (TextView) v.findViewById(R.id.company);
					t.setText(obj.getString("company")); // 工作单位
					
					t = (TextView) v.findViewById(R.id.jl);
					t.setText(getdwjl(position-1)); // 奖励
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return v;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phtype:
			// Flips between 0 (personal) and 1 (organisation) and swaps the button image; with no
			// break, this case falls through so the rankings reload.
			type = type!=0?0:1;
			ImageView btn = (ImageView) root.findViewById(R.id.phtype);
			btn.setImageResource(type==0? R.drawable.tjjphb:R.drawable.jtphb);
		case R.id.switch1:
			getpm();
			break;
		}
	}

	@Override
	public View onInit(Activity aty, View detail, LayoutInflater inflater,
			ViewGroup container, UiArg arg, IFinishCallback finish)
			throws IllegalStateException {
		View root = inflater.inflate(R.layout.ajjphb, container, false);
		super.onInit(aty, root, inflater, container, arg, finish);
		ListView lst = (ListView) root.findViewById(R.id.lst);
		lst.setAdapter(adapter);
		getpm();
		enableClick(R.id.switch1);

		
		enableClick(R.id.phtype);
		return root;
	}

	private void getpm() {
		JSONObject param = new JSONObject();
		Switch s = (Switch) root.findViewById(R.id.switch1);
		try {
			// A checked switch asks for month 6, an unchecked one for 0.
			param.put("month", s.isChecked() ? 6 : 0);
			param.put("type", type);
		} catch (JSONException e) {
		}
		new JjphbTask(arg.web) {
			// Captures the type this request was sent with, so the adapter switches layout only
			// when the matching data arrives.
			int rpmtype = type;
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result == null) {
					showError("发生了错误");
				} else {
					try {
						pm = result.getJSONArray("pm");
						if (result.has("djs")) {
							djs = result.getString("djs");
						} else {
							// The empty default keeps Html.fromHtml supplied with a string when
							// the reply has no djs.
							djs = "";
						}
						if (result.has("jls")) {
							jl = result.getJSONArray("jls");
						} else {
							jl = null;
						}
						// The UI updates are posted to the root view, so the text and the adapter
						// change together on its UI thread.
						root.post(new Runnable() {
							@Override
							public void run() {
								TextView txtdjs = (TextView) root
										.findViewById(R.id.djs);
								txtdjs.setText(Html.fromHtml(djs));
								type = rpmtype;
								adapter.notifyDataSetInvalidated();
							}
						});
					} catch (JSONException e) {
						showError("发生了错误");
					}
				}
			}
		}.execute(param);
	}
}
