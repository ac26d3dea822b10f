/*
 * Posts the first params object as a form to the relative url given at construction. It returns
 * the reply parsed as JSON, or null after printing any exception.
 */
package lzd.game.dat;

import android.os.AsyncTask;

import lzd.game.tool.Web;

import org.json.JSONObject;

public class CommonTask extends AsyncTask<JSONObject, String, JSONObject> {
    private Web web;
    private String url;

    public CommonTask(Web web, String url) {
        this.web = web;
        this.url = url;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        JSONObject js = null;
        try {
            String str = web.doPostForString(params[0], url);
            js = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

}
