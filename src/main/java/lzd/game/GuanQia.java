/*
 * Level-select grid of 15 stage cells for the current chapter. onInit inflates the layout, builds
 * per-cell image arrays, draws from UiArg and then requests stage info from the server; when
 * arg.refresh_gk accepts the reply it returns true and the grid is redrawn. The arrows step the
 * level through UiArg and refetch only if the step succeeded. Tapping a cell selects its index and
 * finishes to the parent with true, while back finishes with false. fresh_ui enables cells
 * according to isEnableGQ and sets their star images from arg.gk.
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
import lzd.game.dat.GuanQiaTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GuanQia extends MgrView 
{
	/**
	 * Cell view ids, matched by index with gkpic; their length sets how many cells init_ui and
	 * fresh_ui handle.
	 */
	private final int gkid[] = new int[] { 
			R.id.gk1, R.id.gk2, R.id.gk3, R.id.gk4, R.id.gk5, 
			R.id.gk6, R.id.gk7, R.id.gk8, R.id.gk9, R.id.gk10, 
			R.id.gk11, R.id.gk12, R.id.gk13, R.id.gk14, R.id.gk15 };
	private final int gkpic[] = new int[] { 
			R.drawable.gk1, R.drawable.gk2, R.drawable.gk3, R.drawable.gk4, R.drawable.gk5, 
			R.drawable.gk6, R.drawable.gk7, R.drawable.gk8, R.drawable.gk9, R.drawable.gk10, 
			R.drawable.gk11, R.drawable.gk12, R.drawable.gk13, R.drawable.gk14, R.drawable.gk15 };
	
	private ImageView up[];
	private ImageView down[]; 
	private TextView title;
	public String pass;
	public String zh;

	@Override
	protected void onFinishCB(Object ok, Object from) {
	}

	@Override
	public void onClick(View v) {
		int cid = v.getId();
		if (cid == R.id.arrow_l) {
			if (arg.prevLevel()) {
				get_gqinfo();
			}
		} else if (cid == R.id.arrow_r) {
			if (arg.nextLevel()) {
				get_gqinfo();
			}
		} else {
			// The matched index is passed zero-based to selLevel, while fresh_ui checks enablement
			// with the index plus one.
			for (int i = 0; i < gkid.length; i++) {
				if (cid == gkid[i]) {
					arg.selLevel(i);
					parentFinish.onFinish(true, this);
					return;
				}
			}
		}
	}
	private void get_gqinfo()
	{
		if ( this.root != null) {
			try {
				JSONObject param = new JSONObject();
				// Combines chapter and level into one value at 20 per chapter; for example,
				// chapter 2 level 3 gives 23.
				int glval =(arg.getCap()-1)*20+arg.getLevel();
				param.put("Uid", arg.uid);
				param.put("Glval", glval );
				new GuanQiaTask(arg.web) {
					@Override
					protected void onPostExecute(JSONObject result) {
						super.onPostExecute(result);
						try {
							if (result == null) {
								showError("连接网站失败");
							} else {
								// When refresh_gk returns false, the reply's msg text is shown
								// instead of redrawing.
								if(arg.refresh_gk(result))
								{
									fresh_ui();
								}
								else{
									showError( result.getString("msg"));
								}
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
	@Override
	public View onInit(Activity aty, View detail, LayoutInflater inflater,
			ViewGroup container, UiArg arg, IFinishCallback finish)
			throws IllegalStateException {
		View root = inflater.inflate(R.layout.agk, container, false);
		super.onInit(aty, root, inflater, container, arg, finish);

		this.enableClick(R.id.arrow_l);
		this.enableClick(R.id.arrow_r);
		init_ui();
		fresh_ui();
		get_gqinfo();
		return root;
	}
	
	@Override
	public boolean goBack() {
		// Back reports false, unlike a cell tap, so the parent can tell a cancel from a selection.
		parentFinish.onFinish(false, this);
		return true;
	}
	private void init_ui()
	{
		up = new ImageView[gkid.length];
		down = new ImageView[gkid.length];
		title = (TextView) root.findViewById(R.id.title);
		arg.setFont( title);
		title.getPaint().setFakeBoldText(true);
		for (int i = 0; i < gkid.length; i++) {
			View r = root.findViewById(gkid[i]);
			// Each cell holds an up image for the stage picture and a down image for its stars.
			up[i] = (ImageView) r.findViewById(R.id.up);
			down[i] = (ImageView) r.findViewById(R.id.down);
			r.setOnClickListener(this);
			up[i].setImageResource(gkpic[i]);
		}
	}
	private int getStarImgRes( int score)
	{
		// Scores 0, 1 and 2 get matching star images; any other value, including a negative one,
		// gets three stars.
		return ( score ==0)? R.drawable.star0 : ( score ==1 ? R.drawable.star1 :
			(score ==2 ? R.drawable.star2 :R.drawable.star3 ));
	}
	private void fresh_ui()
	{
		title.setText(arg.getGuanQiaStr());
		for (int i = 0; i < gkid.length; i++) {
			View r = root.findViewById(gkid[i]);
			// Stage numbers passed to isEnableGQ are one-based, so cell 0 is stage 1; disabled
			// cells are dimmed to 40% opacity.
			if( arg.isEnableGQ(i+1))
			{
				r.setEnabled(true);
				r.setAlpha(1f);
			}
			else
			{
				r.setEnabled(false);
				r.setAlpha(.4f);
			}
			down[i].setImageResource(getStarImgRes(arg.gk[i]));
		}
		arg.playbg("bg_def.mp3");
	}
}
