/*
 * Fetches an image with a background GET built from the first params object and the stored
 * relative url. It publishes the decoded Bitmap as progress and returns that params object
 * unchanged.
 */
package lzd.game.dat;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import lzd.game.tool.Web;

import org.json.JSONObject;

public class CBitmapTask extends AsyncTask<JSONObject, Bitmap, JSONObject> {
    private Web web;
    private String url;

    public CBitmapTask(Web web, String url) {
        this.web = web;
        this.url = url;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        try {
            publishProgress(web.doGetForImg(params[0], url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params[0];
    }
}
