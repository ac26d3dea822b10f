/*
 * Image task bound to the xszm.d endpoint; its progress hook defers to AsyncTask's default
 * handling.
 */
package lzd.game.dat;

import android.graphics.Bitmap;

import lzd.game.tool.Web;

public class XszmTask extends CBitmapTask {

    public XszmTask(Web web) {
        super(web, "xszm.d");
    }

    @Override
    protected void onProgressUpdate(Bitmap... values) {
        super.onProgressUpdate(values);
    }

}
