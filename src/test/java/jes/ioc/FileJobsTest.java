/*
 * Exercises the T_FILE subsystem's file report and direct file access through MockMvc, checking
 * what the HTTP responses and the database show. Each test starts from empty catalogue, file, blob
 * and authority rows for the subsystem. It also starts with the direct file root pointed at a
 * fresh temporary folder and an admin session. Report tests build catalogues and uploads through
 * the same endpoints they then query. Direct access tests lay out a small folder tree with tree()
 * and call the 0403 endpoints with authType N or INST.
 */
package jes.ioc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.handler;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import jes.JesMvcTestBase;
import jes.ioc.s.toolkit.FileReportService;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;

/** File report (catalogues, files, versions, authority) and direct file access, ssId T_FILE. */
public class FileJobsTest extends JesMvcTestBase {
	/**
	 * Subsystem id sent as ssId, used as the prefix of every function code ("T_FILE.T0104") and of
	 * the system properties that configure direct access.
	 */
	private static final String SS = "T_FILE";
	private static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * A new temporary folder per test, removed afterwards, serves as the direct file root, so
	 * files from one test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Admin session made in setUp and used by every helper that does not take a session, including
	 * uploads and catalogue changes.
	 */
	private MockHttpSession admin;
	@Autowired
	private FileReportService fileReportService;

	@Before
	public void setUp() throws Exception {
		// Rows are deleted for this subsystem only, so tests can count files and catalogues
		// exactly without touching data of other subsystems.
		for (String t : new String[] { "jes_catalogue_manage", "jes_file_manage", "jes_file_blob", "jes_file_authority" })
			jdbc().update("delete from " + t + " where SS_ID = ?", SS);
		// Must be set before any direct access request. tearDown clears it together with the batch
		// size limit so later test classes see the defaults.
		System.setProperty(SS + ".DIRECT_FILE_PATH", tmp.getRoot().getPath());
		admin = loginAs("admin");
	}

	@After
	public void tearDown() {
		System.clearProperty(SS + ".DIRECT_FILE_PATH");
		System.clearProperty(SS + ".MAX_DIRECT_FILE_BATCH_SIZE");
	}

	/**
	 * Sends a GET with the function code and subsystem id, then the extra parameters read as
	 * name/value pairs: ("start","0","limit","20") adds start=0 and limit=20. Any status other
	 * than 200 fails the test here.
	 */
	private MockHttpServletResponse call(MockHttpSession s, String url, String code, String... params) throws Exception {
		MockHttpServletRequestBuilder b = get("/" + url).session(s).param("f", SS + "." + code).param("ssId", SS);
		for (int i = 0; i < params.length; i += 2)
			b.param(params[i], params[i + 1]);
		return mvc.perform(b).andExpect(status().isOk()).andReturn().getResponse();
	}

	/**
	 * Decodes as UTF-8 explicitly, so non-ASCII text in responses compares correctly.
	 */
	private String text(MockHttpSession s, String url, String code, String... params) throws Exception {
		return call(s, url, code, params).getContentAsString(StandardCharsets.UTF_8);
	}

	/**
	 * Parses into plain Maps and Lists, so callers index the result by JSON field names.
	 */
	private Object json(MockHttpSession s, String url, String code, String... params) throws Exception {
		return JSON.readValue(text(s, url, code, params), Object.class);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> datas(Object o) {
		// Paged list responses wrap their rows in a "datas" array; this unwraps it without
		// checking the type.
		return (List<Map<String, Object>>) ((Map<String, Object>) o).get("datas");
	}

	private void addCatalogue(String id, String parentKey, String parentId) throws Exception {
		// A top-level catalogue is added with an empty parent key and no parentCatalogueId; a
		// child passes the parent's key ("/docs") and its id ("docs").
		if (parentId == null)
			text(admin, "addCatalogue.ajax", "T0104", "catalogueId", id, "catalogueKey", parentKey);
		else
			text(admin, "addCatalogue.ajax", "T0104", "catalogueId", id, "catalogueKey", parentKey, "parentCatalogueId", parentId);
	}

	/**
	 * An empty fileKey makes the upload a new file. Passing an existing key adds a version to that
	 * file, as the versions test shows. The returned JSON body carries "success".
	 */
	private String upload(String catalogueKey, String fileKey, String name, byte[] content) throws Exception {
		return mvc.perform(multipart("/uploadFile.do").file(new MockMultipartFile("upload_file", name, null, content)).session(admin)
				.param("f", SS + ".T0114").param("ssId", SS).param("catalogueKey", catalogueKey).param("fileKey", fileKey)
				.param("fileDesc", "d")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Lists one catalogue's files, first page of 20. A catalogueKey of "" puts no catalogue
	 * restriction on the list, which the authority test relies on.
	 */
	private List<Map<String, Object>> files(MockHttpSession s, String catalogueKey) throws Exception {
		return datas(json(s, "getFileStore.ajax", "T0102", "start", "0", "limit", "20", "f.c.SS_ID:eq", SS, "f.c.CATALOGUE_KEY:eq",
				catalogueKey));
	}

	/**
	 * Shapes a listed file as parameter pairs, so [1] is the file key and the array can be passed
	 * straight to call, text or with.
	 */
	private String[] file(Map<String, Object> f) {
		return new String[] { "fileKey", (String) f.get("fileKey"), "catalogueKey", (String) f.get("catalogueKey") };
	}

	/**
	 * Joins two parameter arrays: with({"fileKey","k","catalogueKey","/docs"}, "version","1")
	 * gives the six-entry array ending in version=1.
	 */
	private static String[] with(String[] a, String... more) {
		String[] r = new String[a.length + more.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(more, 0, r, a.length, more.length);
		return r;
	}

	/** catalogue keys of the tree, nested as "key(child,child)" */
	@SuppressWarnings("unchecked")
	private static List<String> keys(Object nodes) {
		// Each node's "other2" field holds its catalogue key. Child lists are rendered recursively
		// by List.toString, so /docs with one child /docs/sub becomes "/docs[/docs/sub]".
		List<String> r = new ArrayList<>();
		for (Map<String, Object> n : (List<Map<String, Object>>) nodes)
			r.add(n.get("other2") + (n.get("children") == null ? "" : keys(n.get("children")).toString()));
		return r;
	}

	// ---- file report: catalogues and files

	@Test
	public void pageTreeAddAndCopyCatalogue() throws Exception {
		// The page request needs the model, so it does not go through call; the generated script
		// must name the subsystem and define the add-catalogue function.
		MvcResult page = mvc.perform(get("/fileReport.do").session(admin).param("f", SS + ".T0501").param("ssId", SS)).andReturn();
		String js = (String) page.getModelAndView().getModel().get("jsContent");
		assertTrue(js.contains("\"T_FILE\"") && js.contains("function frAddCatalogue"));
		addCatalogue("docs", "", null);
		addCatalogue("sub", "/docs", "docs");
		// Copies catalogue docs at /docs under the new id "copy"; the copy gets its own key /copy
		// and a copy of the child /docs/sub.
		text(admin, "copyCatalogue.ajax", "T0103", "catalogueId", "copy", "catalogueKey", "/docs", "clId", "docs");
		List<String> tree = keys(json(admin, "getCatalogueStore.ajax", "T0101"));
		assertTrue(tree.toString(), tree.contains("/docs[/docs/sub]") && tree.contains("/copy[/copy/sub]"));
	}

	@Test
	public void copyNestedCataloguesAgainAndBelowTopLevel() throws Exception {
		addCatalogue("docs", "", null);
		addCatalogue("sub", "/docs", "docs");
		addCatalogue("x", "/docs/sub", "sub");
		// Copying the same source twice must give two independent trees. The third copy starts
		// below the top level, so its key keeps the parent prefix (/docs/s2) and still takes the
		// nested x along.
		text(admin, "copyCatalogue.ajax", "T0103", "catalogueId", "c1", "catalogueKey", "/docs", "clId", "docs");
		text(admin, "copyCatalogue.ajax", "T0103", "catalogueId", "c2", "catalogueKey", "/docs", "clId", "docs");
		text(admin, "copyCatalogue.ajax", "T0103", "catalogueId", "s2", "catalogueKey", "/docs/sub", "clId", "sub");
		// Keys are sorted by the query, so the expected string is in plain alphabetical order.
		assertEquals("[/c1, /c1/sub, /c1/sub/x, /c2, /c2/sub, /c2/sub/x, /docs, /docs/s2, /docs/s2/x, /docs/sub, /docs/sub/x]",
				jdbc().queryForList("select CATALOGUE_KEY from jes_catalogue_manage where SS_ID = ? order by 1", String.class, SS).toString());
	}

	@Test
	public void uploadToPathCreatesTheMissingCatalogues() throws Exception {
		addCatalogue("docs", "", null);
		File f = tmp.newFile("u.txt");
		// The service is called directly, outside a request, so the admin login is bound to the
		// current thread by hand. The finally block unbinds it even when an upload fails.
		LoginManager.bind((Login) admin.getAttribute(LoginManager.SESSION_KEY));
		try {
			// Only /docs exists, so this path needs one new catalogue. "/a/a" needs two, the
			// parent /a and its child /a/a.
			fileReportService.uploadFile(SS, f, "/docs/new");
			fileReportService.uploadFile(SS, f, "/a/a");
		} finally {
			LoginManager.unbind();
		}
		List<String> tree = keys(json(admin, "getCatalogueStore.ajax", "T0101"));
		assertTrue(tree.toString(), tree.contains("/docs[/docs/new]") && tree.contains("/a[/a/a]"));
		// The file lands in the deepest catalogue of the path.
		assertEquals(1, files(admin, "/a/a").size());
	}

	@Test
	public void uploadVersionsDownloadHistoryAndDeleteVersion() throws Exception {
		addCatalogue("docs", "", null);
		// A fresh upload of "one" creates version 1; the second upload reuses the listed file key,
		// so "two" becomes version 2 of the same file.
		assertTrue(upload("/docs", "", "a.txt", "one".getBytes()).contains("\"success\":true"));
		String[] f = file(files(admin, "/docs").get(0));
		assertTrue(upload("/docs", f[1], "a.txt", "two".getBytes()).contains("\"success\":true"));
		List<Map<String, Object>> list = files(admin, "/docs");
		assertEquals(1, list.size());
		// The list still has one row per file; versions is compared as the string "2".
		assertEquals("2", list.get(0).get("versions"));
		// Without a version, download returns the latest content; previewTxt with version 1
		// returns the first upload.
		assertEquals("two", text(admin, "downloadFile.ajax", "T0115", f));
		assertEquals("one", text(admin, "previewTxt.ajax", "T0109", with(f, "version", "1")));
		String[] key = { "start", "0", "limit", "10", "SS_ID", SS, "CATALOGUE_KEY", "/docs", "FILE_KEY", f[1] };
		List<Map<String, Object>> history = datas(json(admin, "getHistoryFile.ajax", "T0112", key));
		assertEquals(2, history.size());
		// History order is not assumed; the row whose versions is "1" is picked explicitly.
		Map<String, Object> v1 = "1".equals(history.get(0).get("versions")) ? history.get(0) : history.get(1);
		// A blob is addressed by file, version and creation date; the response "1" is then checked
		// by the history dropping from two rows to one.
		assertEquals("1", text(admin, "deleteFileBlob.ajax", "T0116", with(f, "versions", "1", "createDate", (String) v1.get("createDate"))));
		assertEquals(1, datas(json(admin, "getHistoryFile.ajax", "T0112", key)).size());
	}

	@Test
	public void previewPictures() throws Exception {
		addCatalogue("pics", "", null);
		// Starts with the JPEG start-of-image marker FF D8 FF followed by arbitrary bytes. The
		// preview must return the bytes unchanged with an image/jpeg content type.
		byte[] jpg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3 };
		upload("/pics", "", "p.jpg", jpg);
		String[] f = file(files(admin, "/pics").get(0));
		MockHttpServletResponse r = call(admin, "previewPic.ajax", "T0107", f);
		assertTrue(r.getContentType().startsWith("image/jpeg"));
		assertArrayEquals(jpg, r.getContentAsByteArray());
		assertArrayEquals(jpg, call(admin, "previewOnlinePic.ajax", "T0108", with(f, "versions", "1")).getContentAsByteArray());
	}

	@Test
	public void deletedFilesLeaveTheList() throws Exception {
		addCatalogue("docs", "", null);
		for (int i = 0; i < 3; i++)
			upload("/docs", "", i + ".txt", "x".getBytes());
		// The listing is taken once, before any delete, so list.subList(1, 3) still names the two
		// files left after the single delete.
		List<Map<String, Object>> list = files(admin, "/docs");
		assertEquals("success", text(admin, "deleteFile.ajax", "T0105", file(list.get(0))));
		assertEquals(2, files(admin, "/docs").size());
		// The batch delete takes a JSON array of {ssId, fileKey, catalogueKey} objects in a POST
		// body instead of query parameters.
		List<Map<String, String>> body = new ArrayList<>();
		for (Map<String, Object> f : list.subList(1, 3)) {
			Map<String, String> m = new HashMap<>();
			m.put("ssId", SS);
			m.put("fileKey", (String) f.get("fileKey"));
			m.put("catalogueKey", "/docs");
			body.add(m);
		}
		mvc.perform(post("/deleteFileBatch.ajax").session(admin).param("f", SS + ".T0106").contentType(MediaType.APPLICATION_JSON)
				.content(JSON.writeValueAsString(body))).andExpect(status().isOk());
		assertEquals(0, files(admin, "/docs").size());
	}

	// ---- file report: authority rules

	@Test
	public void plainUserSeesOnlyGrantedCatalogues() throws Exception {
		addCatalogue("docs", "", null);
		addCatalogue("sub", "/docs", "docs");
		addCatalogue("other", "", null);
		upload("/docs/sub", "", "a.txt", "a".getBytes());
		upload("/other", "", "b.txt", "b".getBytes());
		// Grants user1 the file authority on /docs/sub, a child of docs, with the catalogue
		// authority set to false.
		String[] grant = { "userId", "user1", "catalogueKey", "/docs/sub", "parentId", "docs", "fileAuthority", "true",
				"catalogueAuthority", "false" };
		// The response is a count of rows added: "1" the first time, "0" when the same grant is
		// repeated.
		assertEquals("1", text(admin, "addFileAuthority.ajax", "T0110", grant));
		assertEquals("0", text(admin, "addFileAuthority.ajax", "T0110", grant));
		List<Map<String, Object>> auth = datas(json(admin, "getFileAuthority.ajax", "T0111", "catalogueKey", "/docs/sub"));
		// The grant records admin, the caller, as certigier, and shows downloadAuthority "Y".
		assertEquals("admin", auth.get(0).get("certigier"));
		assertEquals("Y", auth.get(0).get("downloadAuthority"));

		MockHttpSession user = loginAs("user1");
		// user1 sees only the granted catalogue, without its parent /docs or the ungranted /other,
		// and with no catalogue filter sees just the one file under it.
		assertEquals("[/docs/sub]", keys(json(user, "getCatalogueStore.ajax", "T0101")).toString());
		assertEquals(1, files(user, "/docs/sub").size());
		assertEquals(0, files(user, "/other").size());
		assertEquals(1, files(user, "").size());

		// The grant is removed by user, certigier and catalogue; the same user session afterwards
		// sees no catalogues and no files.
		assertEquals("1", text(admin, "deleteFileAuthority.ajax", "T0113", "userId", "user1", "certigier", "admin", "catalogueKey",
				"/docs/sub"));
		assertEquals("[]", keys(json(user, "getCatalogueStore.ajax", "T0101")).toString());
		assertEquals(0, files(user, "").size());
	}

	// ---- direct file access

	private void tree() throws Exception {
		// Root layout: a/x1.txt, a/b/x2.log, an empty c, 0001/inst.txt and top.txt. Folder 0001
		// matches the admin's institution used by the INST test.
		new File(tmp.getRoot(), "a/b").mkdirs();
		new File(tmp.getRoot(), "c").mkdirs();
		new File(tmp.getRoot(), "0001").mkdirs();
		Files.write(new File(tmp.getRoot(), "0001/inst.txt").toPath(), "inst".getBytes());
		Files.write(new File(tmp.getRoot(), "top.txt").toPath(), "top".getBytes());
		Files.write(new File(tmp.getRoot(), "a/x1.txt").toPath(), "x1".getBytes());
		Files.write(new File(tmp.getRoot(), "a/b/x2.log").toPath(), "x2".getBytes());
	}

	@Test
	public void directFileAccessPage() throws Exception {
		// Function code BSYS.0403 is served by the old-version handler and the subsystem's own
		// 0403 code by the current one; code 0404 gives 404.
		mvc.perform(get("/directFileAccess.do").session(admin).param("f", "BSYS.0403").param("ssId", SS))
				.andExpect(handler().methodName("directFileAccessOldVersion"));
		MvcResult page = mvc.perform(get("/directFileAccess.do").session(admin).param("f", SS + ".0403").param("ssId", SS))
				.andExpect(handler().methodName("directFileAccess")).andReturn();
		String js = (String) page.getModelAndView().getModel().get("jsContent");
		// with no MAX_DIRECT_FILE_BATCH_SIZE the page shows the limit the batch download enforces
		assertTrue(js.contains("function onlineLog(") && js.contains("maxSize = \"200\""));
		mvc.perform(get("/directFileAccess.do").session(admin).param("f", SS + ".0404").param("ssId", SS))
				.andExpect(status().isNotFound());
		// Pointing the root at a folder that does not exist still renders the page, with a message
		// in the model's "content" that names the path.
		System.setProperty(SS + ".DIRECT_FILE_PATH", new File(tmp.getRoot(), "missing").getPath());
		page = mvc.perform(get("/directFileAccess.do").session(admin).param("f", SS + ".0403").param("ssId", SS)).andReturn();
		assertTrue(((String) page.getModelAndView().getModel().get("content")).contains("missing"));
	}

	@Test
	public void folderTreeListingAndSearch() throws Exception {
		tree();
		String[] auth = { "authType", "N" };
		// Folder listings come back as a JSON array of nodes. Each node is turned into its Map
		// string and sorted, so the check does not depend on the order of the listing.
		String root = text(admin, "getDirectFileTree.ajax", "0403", with(auth, "node", "root"));
		List<String> nodes = new ArrayList<>();
		for (Object n : (List<?>) JSON.readValue(root, Object.class))
			nodes.add(n.toString());
		java.util.Collections.sort(nodes);
		// leaf follows subfolders, not files: 0001 holds a file yet is a leaf, while a is not
		// because it contains b.
		assertEquals("[{id=0001, text=0001, leaf=true, expanded=false}, {id=a, text=a, leaf=false, expanded=false}, "
				+ "{id=c, text=c, leaf=true, expanded=false}]", nodes.toString());
		// Child ids are paths from the root joined with the platform separator, so the check uses
		// File.separator.
		assertTrue(text(admin, "getDirectFileTree.ajax", "0403", with(auth, "node", "a")).contains("\"id\":\"a" + File.separator + "b\""));
		// A node that climbs out of the root gives the same listing as the root itself. A file
		// path or search name with ".." gives an empty list.
		assertEquals(root, text(admin, "getDirectFileTree.ajax", "0403", with(auth, "node", "../..")));
		assertTrue(text(admin, "getDirectFileInfo.ajax", "0403", with(auth, "filePath", "a")).contains("\"fileName\":\"x1.txt\""));
		assertEquals("[]", text(admin, "getDirectFileInfo.ajax", "0403", with(auth, "filePath", "a/..")));
		String found = text(admin, "searchFileFromRootPath.ajax", "0403", with(auth, "fileName", "x2"));
		// Search results use "/" in filePath whatever the platform, and match only names
		// containing the search text.
		assertTrue(found.contains("\"filePath\":\"a/b/x2.log\"") && !found.contains("x1.txt"));
		assertEquals("[]", text(admin, "searchFileFromRootPath.ajax", "0403", with(auth, "fileName", "..")));
		// authType INST roots the files in the folder of the user's institution (admin: 0001)
		assertTrue(text(admin, "getDirectFileInfo.ajax", "0403", "authType", "INST", "filePath", "").contains("\"filePath\":\"inst.txt\""));
	}

	@Test
	public void singleAndMultiDownload() throws Exception {
		tree();
		String[] auth = { "authType", "N" };
		assertEquals("x1", text(admin, "downloadSingleDirectFile.ajax", "0403", with(auth, "filePath", "a/x1.txt")));
		// Even a ".." path that leads back into the root is refused; the response body is empty.
		assertEquals("", text(admin, "downloadSingleDirectFile.ajax", "0403", with(auth, "filePath", "../" + tmp.getRoot().getName() + "/top.txt")));

		// nanoTime keeps the thread id unique, so log lines from earlier runs or from the second
		// download below cannot mix in.
		String thread = "TF" + System.nanoTime();
		byte[] zip = call(admin, "downloadMultiDirectFile.ajax", "0403", with(auth, "filePaths", "top.txt", "filePaths", "a/x1.txt",
				"filePaths", "a/b/x2.log", "downloadByFormThreadId", thread)).getContentAsByteArray();
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null;)
				names.add(e.getName() + "=" + new String(readAll(in)));
		}
		// Entries are named by file name alone, without folders, and come in the order the paths
		// were sent.
		assertEquals("[top.txt=top, x1.txt=x1, x2.log=x2]", names.toString());
		// the online log window reads the lines written under the thread id, the finish flag last
		String log = text(admin, "getOnlineLog.ajax", "0403", "threadId", thread);
		assertTrue(log, log.contains("fileZip" + thread + ".zip") && log.contains("x2.log") && log.endsWith("\"FINISH_FLAG\":\"Y\"}]"));

		// With a batch size limit of 0, even a single small file exceeds it. The download returns
		// no bytes and no log lines are written under the new thread id.
		System.setProperty(SS + ".MAX_DIRECT_FILE_BATCH_SIZE", "0");
		thread = "TF" + System.nanoTime();
		assertEquals(0, call(admin, "downloadMultiDirectFile.ajax", "0403", with(auth, "filePaths", "top.txt", "downloadByFormThreadId",
				thread)).getContentAsByteArray().length);
		assertEquals("[]", text(admin, "getOnlineLog.ajax", "0403", "threadId", thread));
	}

	/**
	 * Reads the current zip entry to its end; ZipInputStream.read returns -1 at the end of each
	 * entry, which ends the loop.
	 */
	private static byte[] readAll(ZipInputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[256];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
