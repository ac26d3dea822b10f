/*
 * Runs the login screen. onInit inflates it and pre-fills account and password from the activity's
 * private preferences, and the login button sends them to the server in a background LoginTask. A
 * reply without a message counts as success: the typed values are saved back to preferences and
 * arg.refresh consumes the reply. If refresh accepts it, the parent is told the login finished and
 * arg records the credentials. Otherwise the server message or a connection error is shown.
 */
package lzd.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import lzd.game.com.IFinishCallback;
import lzd.game.com.MgrView;
import lzd.game.com.UiArg;
import lzd.game.com.Util;
import lzd.game.dat.LoginTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录功能
 *
 */
public class Login extends MgrView {

    /**
     * 用户账号
     */
    public String zh;
    /**
     * 用户密码
     */
    public String pass;
    /**
     * 用户账号保存名
     */
    static final String USR_ZH = "zhanghao";
    /**
     * 用户密码保存名
     */
    static final String USR_PASS = "pass";
    /**
     * 用户登录信息缓存，用于记住用户
     */
    private SharedPreferences mSettingSP;

    @Override
    protected void onFinishCB(Object ok, Object from) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
        }
    }

    @Override
    public View onInit(Activity aty, View root, LayoutInflater inflater,
                       ViewGroup container, UiArg arg, IFinishCallback finish) throws IllegalStateException {
        View view = inflater.inflate(R.layout.alogin, container, false);
        super.onInit(aty, view, inflater, container, arg, finish);
        enableClick(R.id.login);
        // getPreferences returns a store private to this activity, so values saved after a login
        // are read back the next time this screen opens from it.
        mSettingSP = aty.getPreferences(Activity.MODE_PRIVATE);
        // Each key is checked separately; when nothing has been saved, the edit boxes keep their
        // layout defaults.
        if (mSettingSP.contains(USR_ZH)) {
            EditText et = (EditText) view.findViewById(R.id.zhanhao);
            et.setText(mSettingSP.getString(USR_ZH, ""));
        }
        if (mSettingSP.contains(USR_PASS)) {
            EditText et = (EditText) view.findViewById(R.id.pass);
            et.setText(mSettingSP.getString(USR_PASS, ""));
        }
        arg.playbg("bg_def.mp3");
        return view;
    }

    /**
     * 登录
     */
    private void login() {
        // root is assigned in onInit, and getEditString searches it, so a login before onInit does
        // nothing.
        if (root != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("uzh", getEditString(R.id.zhanhao));
                // Only the sent password goes through Util.md5; the text saved to preferences and
                // to arg below is the raw edit-box value.
                params.put("upass", Util.md5(getEditString(R.id.pass)));
                new LoginTask(arg.web) {

                    @Override
                    protected void onPostExecute(JSONObject result) {
                        super.onPostExecute(result);
                        try {
                            // A null result is treated as a failed connection. A reply whose msg
                            // key is missing or JSON null counts as success, and any other msg is
                            // shown as the error text.
                            if (result == null) {
                                showError("连接网站失败");
                            } else {
                                if (result.isNull("msg")) {
                                    if (root != null) {
                                        SharedPreferences.Editor ss = mSettingSP.edit();
                                        ss.putString(USR_ZH, getEditString(R.id.zhanhao));
                                        ss.putString(USR_PASS, getEditString(R.id.pass));
                                        ss.commit();
                                        if (arg.refresh(result)) {
                                            // onFinish runs before arg.zhanghao and arg.pass are
                                            // assigned, so code inside that callback still sees
                                            // their earlier values.
                                            parentFinish.onFinish(true, Login.this);
                                            arg.zhanghao = getEditString(R.id.zhanhao);
                                            arg.pass = getEditString(R.id.pass);
                                        }
                                    }
                                } else {
                                    showError(result.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }.execute(params);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 取编辑框的字符串
     *
     * @param rid 编辑框ID
     * @return 当前值
     */
    private String getEditString(int rid) {
        EditText et = (EditText) root.findViewById(rid);
        return et.getText().toString();
    }
}
