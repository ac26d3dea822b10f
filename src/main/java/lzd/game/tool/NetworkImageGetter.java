package lzd.game.tool;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.FutureTask;

/**
 * Fetches the pictures of &lt;img&gt; tags in HTML text; the fetch runs on its own thread, since
 * Android refuses network work on the UI thread.
 */
public class NetworkImageGetter implements Html.ImageGetter {

    @Override
    public Drawable getDrawable(final String source) {
        FutureTask<Drawable> task = new FutureTask<Drawable>(() -> {
            try (InputStream in = new URL(source).openStream()) {
                Drawable d = Drawable.createFromStream(in, source);
                // createFromStream gives null for data it cannot decode. Without bounds, an Html
                // image span would draw at zero size.
                if (d != null)
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        });
        new Thread(task).start();
        try {
            // Blocks the calling thread until the download ends. Any failure, including an
            // interrupt, returns null.
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
