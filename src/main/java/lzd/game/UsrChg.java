/*
 * Runs the account-change screen. It pre-fills the company field from arg.danwei and loads the
 * company autocomplete list in the background, in the same way as the registration screen. submit
 * authenticates with the account and password held in arg. It sends the company text and, only
 * when a new password is entered, its MD5 hash. On success, the new password is saved to
 * preferences before arg.refresh runs; arg.pass changes and the parent is notified only if refresh
 * returns true.
 */
package lzd.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import lzd.game.com.IFinishCallback;
import lzd.game.com.MgrView;
import lzd.game.com.UiArg;
import lzd.game.com.Util;
import lzd.game.dat.CompanysTask;
import lzd.game.dat.UsrChgTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsrChg extends MgrView {
	private SharedPreferences mSettingSP;
	private AutoCompleteTextView company;
	@Override
	public View onInit(Activity aty, View root, LayoutInflater inflater,
			ViewGroup container, UiArg arg, IFinishCallback parentFinish)
			throws IllegalStateException {
		View view = inflater.inflate(R.layout.ausrchg, container, false);
		
		super.onInit(aty, view, inflater, container, arg, parentFinish);
		
		enableClick(R.id.submit);
		
		mSettingSP = aty.getPreferences(Context.MODE_PRIVATE);
		arg.playbg("bg_def.mp3");
		company = (AutoCompleteTextView)view.findViewById(R.id.company); 
		// The company field shows the current value right away, and the suggestion list is
		// attached later when the fetch completes.
		company.setText(arg.danwei);
		getCompanys();
		return view;
	}
	private void getCompanys()
	{
		// The fetch is skipped if the activity or the company field is missing.
		if(maty==null||company==null)
			return;
		try
		{
			new CompanysTask(arg.web)
			{
				protected void onPostExecute(JSONObject result) {
					super.onPostExecute(result);
					if(result==null)
					{
						showError("连接网站失败");
					}else if(!result.isNull("companys"))
					{
						try
						{
							JSONArray arr = result.getJSONArray("companys");
							String[] cc = new String[arr.length()];
							for(int i=0;i<arr.length();++i)
								cc[i] =arr.getString(i);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(maty,android.R.layout.simple_dropdown_item_1line,cc);
							company.setAdapter(adapter);
						}catch(JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			}.execute();
		}catch(Exception e)
		{
		}
	}
	@Override
	protected void onFinishCB(Object ok, Object from) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.submit:
			submit();
			break;
		}
	}
	private void submit()
	{
		if(root==null)
			return;
		
		String npass = getEditString(R.id.npass);
		// An empty new password means the current password is kept: the confirm field is not
		// checked and no "npass" key is sent.
		if(npass.length()>0)
		{
			if(!npass.equals(getEditString(R.id.confirm)))
			{
				showError("密码不一致");
				return;
			}
		}
		
		try
		{
			JSONObject params = new JSONObject();
			// The credentials come from arg, not from the form, so the request authenticates with
			// the password held in arg.
			params.put("uzh",arg.zhanghao);
			params.put("upass", Util.md5(arg.pass));
			// Company is read straight from the AutoCompleteTextView, so a typed value not in the
			// list is sent too.
			params.put("company", company.getText().toString());
			if(npass.length()>0)
			params.put("npass", Util.md5(npass));
			new UsrChgTask(arg.web)
			{
				protected void onPostExecute(JSONObject result) {
					super.onPostExecute(result);
					try
					{
						if(result==null)
						{
							showError("连接网站失败");
						}else if(result.isNull("msg"))
						{
							if(root!=null)
							{
								// The new password is written to preferences before arg.refresh
								// runs. The stored value therefore changes even when refresh
								// returns false, while arg.pass changes only when it returns true.
								if(npass.length()>0)
								{
									SharedPreferences.Editor ss =  mSettingSP.edit();
									ss.putString("pass", getEditString(R.id.npass));
									ss.commit();
								}
								if(arg.refresh(result))
								{
									if(npass.length()>0)
										arg.pass = getEditString(R.id.npass);
									parentFinish.onFinish(true, UsrChg.this);
								}
							}
						}else
						{
							showError(result.getString("msg"));
						}
					}catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
			}.execute(params);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * rid must name an EditText inside root; any other view type fails the cast.
	 */
	private String getEditString(int rid)
	{
		EditText et = (EditText)root.findViewById(rid);
		return et.getText().toString();
	}
}
