/*
 * Posts the first params object as a form to usr/gkinfo.d on a background thread. It returns the
 * parsed JSON reply, or null after printing any exception.
 */
package lzd.game.dat;

import android.os.AsyncTask;

import lzd.game.tool.Web;

import org.json.JSONObject;

public class GuanQiaTask extends AsyncTask<JSONObject, String, JSONObject> {
    private Web web;

    public GuanQiaTask(Web web) {
        this.web = web;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        JSONObject js = null;
        try {
            String str = web.doPostForString(params[0], "usr/gkinfo.d");
            js = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

}
