/*
 * Runs the registration screen. onInit inflates the layout, wires the register button, plays
 * background music and starts a background fetch of company names for the company field's
 * autocomplete list. On a click, reg checks that the two password fields match, then sends
 * account, name, hashed password and company through RegTask. A response without "msg" stores the
 * account and password in the activity's preferences and in arg, then notifies the parent if
 * arg.refresh accepts the result; a "msg" value is shown as an error.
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
import lzd.game.dat.RegTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reg extends MgrView {
	private SharedPreferences mSettingSP;
	private AutoCompleteTextView company;
	
	@Override
	public View onInit(Activity aty,View root,LayoutInflater inflater, ViewGroup container,
	    UiArg arg, IFinishCallback parentFinish) throws IllegalStateException {
		
		// The freshly inflated layout, not the incoming root parameter, is what gets handed to
		// super.onInit.
		View view = inflater.inflate(R.layout.areg, container, false);
		
		super.onInit(aty, view, inflater, container, arg, parentFinish);
		
		enableClick(R.id.reg);
		
		// getPreferences opens a store private to this activity; the success handler in reg writes
		// the account and password into it.
		mSettingSP = aty.getPreferences(Context.MODE_PRIVATE);
		company = (AutoCompleteTextView)view.findViewById(R.id.company); 
		arg.playbg("bg_def.mp3");
		// company must be assigned first, because getCompanys returns without fetching while
		// company or maty is null.
		getCompanys();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.reg:
			reg();
			break;
		}
	}

	@Override
	protected void onFinishCB(Object ok, Object from) {
	}
	
	private void reg()
	{
		// Every field is read through root, so nothing is sent when it is null.
		if(root==null)
			return;
		
		String pass = getEditString(R.id.pass);
		// Two empty fields count as matching; only a mismatch stops the request.
		if(!pass.equals(getEditString(R.id.confirm)))
		{
			showError("密码不一致");
			return;
		}
		
		try
		{
			JSONObject params = new JSONObject();
			params.put("uzh",getEditString(R.id.zhanhao));
			params.put("uname", getEditString(R.id.name));
			// The password goes out as Util.md5 of the field text.
			params.put("upass", Util.md5(getEditString(R.id.pass)));
			params.put("company", getEditString(R.id.company));
			new RegTask(arg.web)
			{
				protected void onPostExecute(JSONObject result) {
					super.onPostExecute(result);
					try
					{
						// A null result means no response; a missing or null "msg" means success;
						// any other "msg" text is shown to the user.
						if(result==null)
						{
							showError("连接网站失败");
						}else if(result.isNull("msg"))
						{
							if(root!=null)
							{
								SharedPreferences.Editor ss =  mSettingSP.edit();
								// The fields are read again when the response arrives, so the
								// values saved are whatever the fields hold at that moment.
								ss.putString("zhanghao", getEditString(R.id.zhanhao));
								ss.putString("pass", getEditString(R.id.pass));
								ss.commit();
								arg.zhanghao = getEditString(R.id.zhanhao);
								arg.pass = getEditString(R.id.pass);
								// The parent is notified only when arg.refresh returns true.
								if(arg.refresh(result))
									parentFinish.onFinish(true, Reg.this);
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
	
	private void getCompanys()
	{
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
							// Copies the JSON array into a String[] for ArrayAdapter; getString
							// converts non-string entries to text.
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
}
