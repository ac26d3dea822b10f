package lzd.game.dat;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import lzd.game.tool.Web;

import org.json.JSONObject;

public class CBitmapTask extends AsyncTask<JSONObject, Bitmap, JSONObject> {
    private Web web;
    private String url;

    private Bitmap bitmap;

    public CBitmapTask(Web web, String url) {
        this.web = web;
        this.url = url;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... arg0) {
        JSONObject var = arg0[0];
        try {
            bitmap = web.doGetForImg(var, url);
            publishProgress(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return var;
    }
}
