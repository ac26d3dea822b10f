/*
 * Sends the first params object as a form POST to usr/login.d off the UI thread. It returns the
 * parsed JSON reply; exceptions are printed and give null.
 */
package lzd.game.dat;

import android.os.AsyncTask;

import lzd.game.tool.Web;

import org.json.JSONObject;

public class LoginTask extends AsyncTask<JSONObject, String, JSONObject> {
    private Web web;

    public LoginTask(Web web) {
        this.web = web;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        JSONObject js = null;
        try {
            js = new JSONObject(web.doPostForString(params[0], "usr/login.d"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

}
