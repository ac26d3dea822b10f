package lzd.game.dat;

import android.os.AsyncTask;

import lzd.game.tool.Web;

import org.json.JSONObject;

public class GetNoticeTask extends AsyncTask<JSONObject, String, JSONObject> {
    private Web web;
    private int type;

    public GetNoticeTask(Web web) {
        this.web = web;
        this.type = type;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... arg0) {
        JSONObject js = null;
        try {
            String str = web.doPostForString(arg0[0], "getnotice.d");
            js = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

}
