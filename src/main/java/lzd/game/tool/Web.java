/*
 * Wraps one Apache HttpClient for form POSTs and query-string GETs against a base address, and
 * turns the responses into strings, streams or Bitmaps. It also keeps a local cache of items keyed
 * by knid and source, stored in the app's files directory as a content file plus a "t_" metadata
 * sidecar. getFile serves a cached pair when both load; otherwise it fetches knInfo.p, writes the
 * sidecar, and stores either unescaped text or a PDF piped from the server. getOfflineEnfile lists
 * every loadable pair and deletes broken ones.
 */
package lzd.game.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Web {
    /**
     * Relative paths given to doPost and doGet are appended directly, so this base must end with a
     * slash; the lzd.game.web system property overrides the default.
     */
    private final String UrlHeader = System.getProperty("lzd.game.web", "http://203.0.113.10:9011/safeEden/r/p/d/");
    private HttpClient httpClient;
    private boolean bvisble = true;
    private int live = 0;

    public boolean isBvisble() {
        return bvisble;
    }

    public void setBvisble(boolean bvisble) {
        this.bvisble = bvisble;
    }

    private boolean keepLive = false;

    public void setKeepLive(boolean en){
        keepLive = en;
    }

    private Context ctx;

    private final static String Dir_Base = "net";

    /**
     * Creates the one HttpClient that every request on this instance reuses; getDir makes a
     * private "net" directory if it is missing, though the cache files below go to the plain files
     * directory.
     */
    public Web(Context _ctx) {
        ctx = _ctx;
        httpClient = new DefaultHttpClient();
        ctx.getDir(Dir_Base, Context.MODE_PRIVATE);
    }

    /**
     * Accepts only 200 and 304. For any other status the entity is drained so the shared client's
     * connection is released before the next request, and callers then return null instead of
     * reading the body.
     */
    private static boolean isResponseOk(HttpResponse httpResp) {
        int code = httpResp.getStatusLine().getStatusCode();
        boolean bok = code == HttpStatus.SC_OK || code == HttpStatus.SC_NOT_MODIFIED;
        if (!bok)
            EntityUtils.consumeQuietly(httpResp.getEntity());
        return bok;
    }

    /**
     * Sends every key of params as a form field, taking each value through getString so that
     * numbers are sent as text; a null or empty params posts no body. Resets live before each
     * call.
     */
    public HttpResponse doPost(JSONObject params, String url)
            throws Exception {
        live = 0;
        HttpPost httpPost = new HttpPost(UrlHeader + url);
        httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        if (params != null) {
            Iterator<String> iter = params.keys();
            // Created lazily, so an empty object leaves the request without an entity.
            List<NameValuePair> formparams = null;
            while (iter.hasNext()) {
                if (formparams == null)
                    formparams = new ArrayList<NameValuePair>();
                String key = iter.next();
                formparams.add(new BasicNameValuePair(key, params.getString(key)));
            }
            if (formparams != null) {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,
                        "UTF-8");
                entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
                httpPost.setEntity(entity);
            }
        }
        return httpClient.execute(httpPost);
    }

    /**
     * Returns the body decoded as UTF-8, or null for any status other than 200 or 304.
     */
    public String doPostForString(JSONObject params, String url)
            throws Exception {
        HttpResponse httpResp = doPost(params, url);
        String str = null;
        if (isResponseOk(httpResp)) {
            str = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
        }
        return str;
    }

    /**
     * Returns the open content stream for the caller to read and close, or null on a rejected
     * status.
     */
    public InputStream doPostForStream(JSONObject params, String url)
            throws Exception {
        HttpResponse httpResp = doPost(params, url);
        InputStream is = null;
        if (isResponseOk(httpResp)) {
            is = httpResp.getEntity().getContent();
        }
        return is;
    }


    /**
     * Appends params as a URL-encoded query: {knid:7, source:2} with url knInfo.p gives
     * knInfo.p?knid=7&source=2, with the key order following the JSONObject's iteration.
     */
    public HttpResponse doGet(JSONObject params, String url) throws Exception {
        live = 0;

        if (params != null) {
            Iterator<String> iter = params.keys();
            StringBuilder buf = null;
            while (iter.hasNext()) {
                if (buf == null) {
                    buf = new StringBuilder();
                    buf.append("?");
                } else
                    buf.append("&");
                String key = iter.next();
                buf.append(URLEncoder.encode(key, HTTP.UTF_8));
                buf.append("=");
                buf.append(URLEncoder.encode(params.getString(key), HTTP.UTF_8));
            }
            if (buf != null)
                url = url + buf.toString();
        }
        HttpGet httpGet = new HttpGet(UrlHeader + url);
        return httpClient.execute(httpGet);
    }


    public String doGetForString(JSONObject params, String url)
            throws Exception {
        HttpResponse httpResp = doGet(params, url);
        String str = null;
        if (isResponseOk(httpResp)) {
            str = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
        }
        return str;
    }


    /**
     * Decodes the body into a Bitmap and closes the stream; the result is null for a rejected
     * status or when BitmapFactory cannot decode the data.
     */
    public Bitmap doGetForImg(JSONObject params, String url)
            throws Exception {
        HttpResponse httpResp = doGet(params, url);
        Bitmap bitmap = null;
        if (isResponseOk(httpResp)) {
            InputStream is = httpResp.getEntity().getContent();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        return bitmap;
    }

    /**
     * Producer half of ioTrans: copies at most left bytes from in into the pipe, then closes the
     * pipe so the reader sees end of stream.
     */
    private class PipeCopier implements Runnable {
        private InputStream in;
        private PipedOutputStream pipedOS;
        /**
         * Bytes still expected; ioTrans reads this after join, and it stays above zero if the
         * source ended early.
         */
        public long left;

        public PipeCopier(InputStream in, PipedOutputStream pipedOS, long bytes) {
            this.in = in;
            this.pipedOS = pipedOS;
            this.left = bytes;
        }

        @Override
        public void run() {
            try {
                byte[] buffer = new byte[1024];

                while (left > 0) {
                    // Each read asks for at most 1024 bytes or whatever remains, so the count
                    // never overshoots the expected length.
                    int num = in.read(buffer, 0, (int) (left < 1024 ? left : 1024));
                    if (num == -1)
                        break;
                    if (num > 0)
                        pipedOS.write(buffer, 0, num);
                    left -= num;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                pipedOS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies bytes bytes from in to out through a pipe, with one thread reading the source and
     * another writing the target, and waits for both. Returns true only when the producer counted
     * down to exactly zero; a length of -1 skips both loops and returns false.
     */
    private boolean ioTrans(final InputStream in, final OutputStream out,
                            long bytes) {
        final PipedInputStream pipedIS = new PipedInputStream();
        final PipedOutputStream pipedOS = new PipedOutputStream();
        try {
            // Both ends must be connected before either thread uses them; a connect failure is
            // only printed.
            pipedIS.connect(pipedOS);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        PipeCopier rr = new PipeCopier(in, pipedOS, bytes);
        Thread thrd1 = new Thread(rr);
        Thread thrd2 = new Thread(new Runnable() {
            public long left;

            @Override
            public void run() {
                try {
                    byte[] buffer = new byte[1024];
                    this.left = bytes;
                    while (left > 0) {
                        int num = pipedIS.read(buffer, 0, (int) (left < 1024 ? left : 1024));
                        if (num == -1)
                            break;
                        if (num > 0)
                            out.write(buffer, 0, num);
                        left -= num;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    pipedIS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // The reader starts first and blocks on the empty pipe until the producer writes.
        thrd2.start();
        thrd1.start();

        try {
            // Both joins finish before rr.left is checked, so by then the copy has either
            // completed or stopped.
            thrd1.join();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        try {
            thrd2.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return rr.left == 0;
    }

    /**
     * One cached item: knid and source identify it, and ktype selects PDF or text handling. minr
     * and title come from the server; cnt holds the text for non-PDF types, and f is the local
     * content file.
     */
    public class EnFile {
        public long knid;
        public int source;
        public String cnt;
        public String title;
        public int minr;
        public int ktype;
        public File f;
    }

    /**
     * A content file named knid_source_ whose t_ sidecar loads is returned as is; otherwise that
     * content file is deleted and the item is fetched from knInfo.p. Returns null on a server err,
     * a rejected status, an incomplete download or any exception.
     */
    public EnFile getFile(long knid, int source) {
        EnFile ef = new EnFile();
        ef.f = getLocalFile(knid, source);
        ef.knid = knid;
        ef.source = source;
        if (ef.f != null) {
            try {
                FileInputStream fi = ctx.openFileInput("t_" + ef.f.getName());
                boolean res = loadefcfg(fi, ef);
                fi.close();
                if (res)
                    return ef;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ef.f.delete();
        }
        String fname = null;
        OutputStream out = null;
        try {
            JSONObject params = new JSONObject();
            params.put("knid", knid);
            params.put("source", source);

            String str = doGetForString(params, "knInfo.p");
            if (str == null)
                return null;
            JSONObject json = new JSONObject(str);
            // A non-empty err means the item is refused; an absent err makes getString throw,
            // which ends in the generic catch and a null result.
            String err = json.getString("err");
            if (err.length() > 0)
                return null;
            json = json.getJSONObject("dat");
            ef.title = json.getString("title");
            ef.minr = json.getInt("minr");
            ef.ktype = json.getInt("ktype");
            // Content file name: knid 12 with source 3 gives 12_3_, the same prefix that
            // getLocalFile searches for.
            fname = String.format(Locale.getDefault(), "%d_%d_", knid, source);
            out = ctx.openFileOutput(fname, Context.MODE_PRIVATE);

            ef.cnt = json.getString("cnt");
            // The sidecar holds title, ktype and minr on separate lines, for example
            // "Intro\n5\n3\r\n" on Android. loadefcfg reads them back in that order, so a title
            // containing a line break would shift the fields.
            FileOutputStream fo = ctx.openFileOutput("t_" + fname, Context.MODE_PRIVATE);
            fo.write(ef.title.getBytes());

            String tt = String.format(Locale.getDefault(), "%n%d%n%d\r\n", ef.ktype, ef.minr);
            fo.write(tt.getBytes());
            fo.close();

            // PDF bodies are fetched by GET from ../../cj/kn/ plus the path field, relative to the
            // base address, and piped straight into the content file. Other types store cnt after
            // unescaping.
            if (ef.ktype == FT_PDF) {
                HttpResponse httpResp = doGet(null, "../../cj/kn/" + json.getString("path"));
                if (!isResponseOk(httpResp)) {
                    out.close();
                    remove(ctx.getFileStreamPath(fname));
                    return null;
                }
                HttpEntity entity = httpResp.getEntity();
                // getContentLength is -1 when the server sends no length, which makes ioTrans
                // return false and the download be discarded.
                long bytes = entity.getContentLength();
                InputStream in = entity.getContent();
                boolean bok = ioTrans(in, out, bytes);
                in.close();
                out.close();
                ef.f = ctx.getFileStreamPath(fname);
                // PDF items carry no text; callers open ef.f instead.
                ef.cnt = null;
                if (!bok) {
                    // Only the content file is deleted here; getOfflineEnfile later drops the
                    // leftover sidecar because its content file no longer exists.
                    ef.f.delete();
                    return null;
                }
            } else {
                ef.cnt = escapStr(ef.cnt);
                out.write(ef.cnt.getBytes());
            }
            out.close();

            return ef;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (out != null) {
            // A download that failed part way leaves no entry to be served as cached.
            try {
                out.close();
            } catch (IOException e) {
            }
            remove(ctx.getFileStreamPath(fname));
        }

        return null;
    }

    /**
     * Returns the first file in the app's files directory whose name starts with knid_source_, or
     * null. The trailing underscore keeps knid 1 with source 2 from matching a file named 1_23_.
     */
    private File getLocalFile(long knid, int source) {
        File file = null;
        final String[] files = ctx.fileList();
        String prefix = String.format(Locale.getDefault(), "%d_%d_", knid, source);
        for (String fn : files) {
            if (fn.startsWith(prefix)) {
                file = new File(ctx.getFilesDir() + "/" + fn);
                break;
            }
        }
        return file;
    }

    public static String escapStr(String str) {
        str = str.replace((char) 0x7f, '"');
        str = str.replace((char) 0x01, '\n');
        str = str.replace((char) 0x02, '\r');
        str = str.replace("" + (char) 0x3, "\\");
        return str;
    }

    /**
     * Deletes both the content file and its t_ sidecar; a null file is ignored.
     */
    public void remove(File file) {
        if (file != null) {
            String ff = "t_" + file.getName();
            ctx.deleteFile(ff);
            file.delete();
        }
    }

    /**
     * Values of ktype; FT_PDF is the only one this class tests, and every other value is handled
     * as text.
     */
    public final static int FT_HTML = 0x1;
    public final static int FT_PDF = 0x5;

    /**
     * Fills title, ktype and minr from the sidecar lines, and for non-PDF items reads the content
     * file into cnt. Returns false when ef.f is missing, when a number line is absent or malformed
     * (Integer.valueOf throws NumberFormatException), or when reading fails.
     */
    private boolean loadefcfg(FileInputStream fi, EnFile ef) {
        boolean res = false;
        if (ef.f.exists()) {
            try {
                BufferedReader dr = new BufferedReader(
                        new InputStreamReader(fi));
                ef.title = dr.readLine();
                ef.ktype = Integer.valueOf(dr.readLine());
                ef.minr = Integer.valueOf(dr.readLine());
                if (ef.ktype != FT_PDF) {
                    FileInputStream in = new FileInputStream(ef.f);
                    // The buffer is sized by available(), the remaining length the local file
                    // reports.
                    byte[] dat = new byte[in.available()];
                    in.read(dat);
                    in.close();
                    ef.cnt = new String(dat);
                }
                fi.close();
                res = true;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Appends an EnFile for every t_ sidecar whose metadata and content load, and deletes each
     * pair that fails. knid and source stay 0 on these entries, since only the sidecar and content
     * are read.
     */
    public void getOfflineEnfile(LinkedList<EnFile> listItems) {
        final String[] files = ctx.fileList();
        for (String fn : files) {
            if (!fn.startsWith("t_"))
                continue;
            EnFile ef = new EnFile();
            // The content file name is the sidecar name without its t_ prefix.
            ef.f = new File(ctx.getFilesDir() + "/" + fn.substring(2));
            try {
                FileInputStream fi = ctx.openFileInput(fn);
                boolean bok = loadefcfg(fi, ef);
                fi.close();
                if (bok)
                    listItems.add(ef);
                else {
                    ctx.deleteFile(fn);
                    if (ef.f.exists())
                        ef.f.delete();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
