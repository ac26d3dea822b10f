package lzd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.LinkedList;

import lzd.game.tool.Web;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class KnowledgeTest extends GameTest {

	@Test
	public void filesAreFetchedKeptOfflineAndRemoved() throws Exception {
		Web web = new Web(RuntimeEnvironment.getApplication());
		Web.EnFile html = web.getFile(1, 0);
		assertEquals(Web.FT_HTML, html.ktype);
		assertTrue(html.cnt.length() > 0);
		Web.EnFile pdf = web.getFile(2, 0);
		assertEquals(Web.FT_PDF, pdf.ktype);
		assertTrue(new String(Files.readAllBytes(pdf.f.toPath())).startsWith("%PDF"));
		// An id the server does not know gives null.
		assertNull(web.getFile(99, 0));
		// kn3.pdf is listed but not served: refused each time, nothing kept.
		assertNull(web.getFile(3, 0));
		assertNull(web.getFile(3, 0));
		// The path of kn 4 is no valid URL, so its download fails part way: nothing kept either.
		assertNull(web.getFile(4, 0));
		assertNull(web.getFile(4, 0));

		LinkedList<Web.EnFile> kept = new LinkedList<Web.EnFile>();
		web.getOfflineEnfile(kept);
		// Only knowledge 1 and 2 are kept; the failed downloads of 3 and 4 leave nothing behind.
		assertEquals(2, kept.size());
		// A second fetch of 1 returns the same content as the first.
		assertEquals(html.cnt, web.getFile(1, 0).cnt);

		// Removing the PDF's file drops it from the offline list.
		web.remove(pdf.f);
		kept.clear();
		web.getOfflineEnfile(kept);
		assertEquals(1, kept.size());
		assertEquals(html.title, kept.get(0).title);
	}
}
