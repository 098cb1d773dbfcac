/*
 * Drives the partner-system pages and the session-less partner entry doPartnerSysRequest.html
 * through MockMvc and checks their JSON replies and the tables behind them. Each test seeds its
 * own rows straight into jes_partner_sys_config and jes_script with sys and script, then calls
 * pages as the admin session (page) or the entry with no session (call, dataList). setUp points
 * user.home at a temporary folder and seeds the "users" script; tearDown restores user.home and
 * clears USE_CERT_KEY. token, downloadKeys and sign together build the signed entry calls the
 * certificate tests need.
 */
package jes.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jes.JesMvcTestBase;
import jes.utils.third.JavaScript3DESUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

/** Partner entry, config, keys, secret test, API doc, logs (systems T_PARTNER*). */
public class PartnerJobsTest extends JesMvcTestBase {
	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * the system id, used as ssId, as SS_ID in jes_script and as the prefix of every f parameter,
	 * e.g. "T_PARTNER.partner0001".
	 */
	private static final String SS = "T_PARTNER";

	/**
	 * JUnit creates this folder before setUp and deletes it after tearDown, so setUp can point
	 * user.home at its root.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * the user.home of the JVM before the test; tearDown puts it back, or later tests would keep
	 * pointing at the folder the rule deletes.
	 */
	private String home;
	private MockHttpSession admin;

	@Before
	public void setUp() throws Exception {
		home = System.getProperty("user.home");
		// anything the application keeps under user.home during a test lands in the temporary
		// folder.
		System.setProperty("user.home", tmp.getRoot().getPath());
		admin = loginAs("admin");
		// the "users" list echoes the request parameter who through :who, so who=admin gives
		// [{"USER_ID":"admin"}] and who=user1 gives user1.
		script("users", "select USER_ID from jes_user where USER_ID = :who");
	}

	@After
	public void tearDown() {
		System.setProperty("user.home", home);
		// only signedRequestsPassAndOlderTokensOrBadSignsFail sets this; clearing it keeps its
		// setting from carrying into later tests.
		System.clearProperty("USE_CERT_KEY");
	}

	private void script(String resId, String sql) {
		// H2 merge with key(...) inserts or replaces on SS_ID, FOR_WHAT, RES_ID, so calling script
		// twice for one resId keeps only the last SQL.
		jdbc().update("merge into jes_script (SS_ID, FOR_WHAT, RES_ID, SCRIPT_CONTENT) key(SS_ID, FOR_WHAT, RES_ID)"
				+ " values(?, 'JES_DATA_LIST', ?, ?)", SS, resId, sql);
	}

	/** a partner system straight into the table: ip, secret name, secret key, timestamp flag, callback url */
	private void sys(String sysId, String... v) {
		// the merge replaces the whole row, so a later sys call for the same id also resets every
		// column it leaves out to null, as entryRefusesWithItsMessages does when it adds an IP.
		jdbc().update("merge into jes_partner_sys_config (SYS_ID, SYS_NAME, SYS_IP_ADDRESS, SYS_SECRET_NAME, SYS_SECRET_KEY,"
				+ " USE_TIME_STAMP, CALL_BACK_URL) key(SYS_ID) values(?,?,?,?,?,?,?)", sysId, sysId + " name", at(v, 0), at(v, 1),
				at(v, 2), at(v, 3), at(v, 4));
	}

	private static String at(String[] v, int i) {
		// values past the end count as null, so sys("X") makes a system with no IP, secret,
		// timestamp rule or callback.
		return i < v.length ? v[i] : null;
	}

	private Map<String, Object> json(RequestBuilder request) throws Exception {
		// the HTTP status must be 200; the entry and pages report refusals inside the body (code,
		// msg, success), so any other status fails the test here.
		return JSON.readValue(mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), Map.class);
	}

	/** the request with the name/value pairs as parameters, a later pair replacing an earlier one */
	private static MockHttpServletRequestBuilder with(MockHttpServletRequestBuilder r, String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		// param on the builder adds a second value rather than replacing one, so pairs are
		// gathered in the map first; an odd number of arguments throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		m.forEach(r::param);
		return r;
	}

	/** an ajax call of a page, signed in as admin */
	private Map<String, Object> page(String url, String f, String... kv) throws Exception {
		// f and ssId are set before the pairs, which can only add to them.
		return json(with(post("/" + url).session(admin).param("f", SS + "." + f).param("ssId", SS), kv));
	}

	/** a call of the partner entry, without a session */
	private Map<String, Object> call(String... kv) throws Exception {
		// no session: the login interceptor lets doPartnerSysRequest.html through without a login.
		return json(with(post("/doPartnerSysRequest.html"), kv));
	}

	private Map<String, Object> dataList(String sysId, String... kv) throws Exception {
		// extras go after the defaults, so with(MockHttpServletRequestBuilder, ...) lets them win,
		// e.g. "resId", "none" replaces "users".
		return call(with(new String[] { "sysId", sysId, "transCode", "JES_DATA_LIST", "resId", "users", "ssId", SS, "who", "admin" },
				kv));
	}

	private static String[] with(String[] a, String... more) {
		// copyOf pads the tail with nulls, which arraycopy then overwrites with more.
		String[] r = java.util.Arrays.copyOf(a, a.length + more.length);
		System.arraycopy(more, 0, r, a.length, more.length);
		return r;
	}

	private String token() throws Exception {
		// the body is the token as plain text, not JSON, so json() is not used and the status is
		// not checked.
		return mvc.perform(get("/doPartnerSysRequest.html").param("transCode", "getTocken")).andReturn().getResponse()
				.getContentAsString();
	}

	/** the keystore of sysId as downloadSecretKeys.ajax zips it, with keyPassword 3DES-encrypted as the page does */
	private KeyStore downloadKeys(String sysId, String keyPassword) throws Exception {
		// the key password goes over 3DES/ECB with the shared JavaScript3DESUtil.KEY and then
		// Base64, the same as the des3 function the config page carries.
		Cipher des3 = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		des3.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(JavaScript3DESUtil.KEY.getBytes("UTF-8"), "DESede"));
		byte[] zip = mvc.perform(with(post("/downloadSecretKeys.ajax").session(admin), "f", SS + ".partner0001", "sysId", sysId,
				"keyPassword", Base64.getEncoder().encodeToString(des3.doFinal(keyPassword.getBytes("UTF-8"))), "commonName", "cn",
				"organizationalUnit", "ou", "organization", "o", "city", "c", "state", "s", "country", "CN")).andReturn().getResponse()
				.getContentAsByteArray();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		// the keystore must be the first entry and be named sysId.jks; the zip stream is then
		// positioned on its bytes for load.
		ZipEntry entry = in.getNextEntry();
		assertEquals(sysId + ".jks", entry.getName());
		KeyStore ks = KeyStore.getInstance("JKS");
		// the store password is fixed here, while keyPassword only unlocks the key entry in sign.
		ks.load(in, "123456".toCharArray());
		return ks;
	}

	private static String sign(KeyStore ks, String alias, String keyPassword, String text) throws Exception {
		Signature s = Signature.getInstance("SHA1WithRSA");
		s.initSign((PrivateKey) ks.getKey(alias, keyPassword.toCharArray()));
		// getBytes uses the platform charset.
		s.update(text.getBytes());
		StringBuilder hex = new StringBuilder();
		for (byte b : s.sign())
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> data(Map<String, Object> result) {
		// unchecked cast, fit only for paged replies; the entry's "data" is a JSON string and is
		// compared as text.
		return (List<Map<String, Object>>) result.get("data");
	}

	// ---- jobs

	@Test
	public void entryGivesTokenAndServesDataList() throws Exception {
		// the token is exactly 17 digits.
		assertTrue(token().matches("\\d{17}"));
		// no optional columns, so the entry applies none of its IP, secret, timestamp or callback
		// rules.
		sys("T_PARTNER_E");
		Map<String, Object> r = dataList("T_PARTNER_E");
		assertEquals("200", r.get("code"));
		assertEquals("[{\"USER_ID\":\"admin\"}]", r.get("data"));
	}

	@Test
	public void configAddUpdateDelete() throws Exception {
		String js = (String) mvc.perform(get("/jesPartnerSysConfig.do").session(admin).param("f", SS + ".partner0001").param("ssId", SS))
				.andReturn().getModelAndView().getModel().get("jsContent");
		// the page script carries the des3 function that downloadKeys mirrors.
		assertTrue(js.contains("\"sysIpAddress\"") && js.contains("function des3"));
		String[] add = { "sysId", "T_PARTNER_A", "sysName", "A", "method", "add" };
		assertEquals(true, page("addOrUpdatePartnerSysConfig.ajax", "partner0001", add).get("success"));
		// a second add with the same sysId is refused.
		assertEquals(false, page("addOrUpdatePartnerSysConfig.ajax", "partner0001", add).get("success"));
		// adding a system also adds its JES_DATA_LIST log setting with LOG_FLAG Y.
		assertEquals("Y", jdbc().queryForObject("select LOG_FLAG from jes_partner_log_config where SYS_ID='T_PARTNER_A'"
				+ " and TRANS_CODE='JES_DATA_LIST'", String.class));
		page("addOrUpdatePartnerSysConfig.ajax", "partner0001", "sysId", "T_PARTNER_A", "sysName", "A2", "method", "update");
		// paging by start and limit, filtered by f.<column>:<op>; rows come back with camelCase
		// keys such as sysName.
		List<Map<String, Object>> list = data(page("getPartnerSysConfig.ajax", "partner0001", "start", "0", "limit", "5",
				"f.SYS_ID:eq", "T_PARTNER_A"));
		assertEquals("A2", list.get(0).get("sysName"));
		assertEquals(true, page("deletePartnerSysConfigByPk.ajax", "partner0001", "sysId", "T_PARTNER_A").get("success"));
		assertEquals(0, data(page("getPartnerSysConfig.ajax", "partner0001", "start", "0", "limit", "5", "f.SYS_ID:eq", "T_PARTNER_A"))
				.size());
		// deleting the system also removes its log settings.
		assertEquals(0, (int) jdbc().queryForObject("select count(*) from jes_partner_log_config where SYS_ID='T_PARTNER_A'", Integer.class));
	}

	@Test
	public void keysDownloadImportAndVerify() throws Exception {
		sys("T_PARTNER_K");
		// a key password with non-ASCII characters checks the UTF-8 round trip through 3DES.
		KeyStore ks = downloadKeys("T_PARTNER_K", "kp密码");
		String token = token(), sign = sign(ks, "T_PARTNER_K", "kp密码", token);
		assertEquals(2048, ((RSAPublicKey) ks.getCertificate("T_PARTNER_K").getPublicKey()).getModulus().bitLength());
		// check[3] is the token and check[7] the password, changed below in place.
		String[] check = { "sysId", "T_PARTNER_K", "token", token, "sign", sign, "password", "" };
		assertEquals("签名验证通过", page("keystoreVerify.ajax", "partner0001", check).get("msg"));
		check[3] = token + "1";
		// a signature over another token gives the "not passed" message.
		assertEquals("签名验证未通过", page("keystoreVerify.ajax", "partner0001", check).get("msg"));
		check[7] = "wrong";
		// a wrong password makes the call itself fail, success false.
		assertEquals(false, page("keystoreVerify.ajax", "partner0001", check).get("success"));
		// the partner's own certificate, imported for another system
		sys("T_PARTNER_C");
		// the DER bytes of the downloaded certificate, sent as the multipart part named file.
		MockMultipartFile cer = new MockMultipartFile("file", "p.cer", null, ks.getCertificate("T_PARTNER_K").getEncoded());
		assertEquals(true, json(multipart("/importPartnerPubKey.ajax").file(cer).session(admin).param("f", SS + ".partner0001")
				.param("sysId", "T_PARTNER_C")).get("success"));
		// the same signature now verifies for T_PARTNER_C, so the imported public key is the one
		// used.
		assertEquals("签名验证通过", page("keystoreVerify.ajax", "partner0001", "sysId", "T_PARTNER_C", "token", token, "sign", sign,
				"password", "").get("msg"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void secretTestEncryptsAndDecrypts() throws Exception {
		sys("T_PARTNER_S", null, "SM4", "k1");
		String js = (String) mvc.perform(get("/secretTest.do").session(admin).param("f", SS + ".partner0002").param("ssId", SS))
				.andReturn().getModelAndView().getModel().get("jsContent");
		// the page script lists the configured systems by id.
		assertTrue(js.contains("\"T_PARTNER_S\""));
		Map<String, Object> c = page("getPartnerSysConfigById.ajax", "partner0002", "sysId", "T_PARTNER_S");
		assertEquals("SM4|k1", c.get("secretName") + "|" + c.get("secretKey"));
		// p[3] is the key, changed between the calls for each algorithm.
		for (String name : new String[] { "AES", "DES", "SM4" }) {
			String[] p = { "secretName", name, "secretKey", "", "secretFlag", "e", "secretParams", "text 文字" };
			String blankKey = (String) ((Map<String, Object>) page("getSecretTestResult.ajax", "partner0002", p).get("result"))
					.get("secretResult");
			p[3] = "__JES_DES_ENCRYPT_KEY1__";
			// the test expects a blank key to encrypt exactly as the literal key
			// __JES_DES_ENCRYPT_KEY1__.
			assertEquals(name, blankKey, ((Map<String, Object>) page("getSecretTestResult.ajax", "partner0002", p).get("result"))
					.get("secretResult"));
			p[3] = "k1";
			String secret = (String) ((Map<String, Object>) page("getSecretTestResult.ajax", "partner0002", p).get("result"))
					.get("secretResult");
			assertNotEquals(blankKey, secret);
			Map<String, Object> back = page("getSecretTestResult.ajax", "partner0002", "secretName", name, "secretKey", "k1",
					"secretFlag", "d", "secretParams", secret);
			// decrypting with k1 gives back the text, non-ASCII characters included.
			assertEquals(name, "text 文字", ((Map<String, Object>) back.get("result")).get("secretResult"));
		}
		// text that is not ciphertext makes the call fail rather than return garbage.
		assertEquals(false, page("getSecretTestResult.ajax", "partner0002", "secretName", "AES", "secretKey", "k1", "secretFlag", "d",
				"secretParams", "not secret").get("success"));
		// the plain text stays out of the message (and the log)
		assertEquals("使用[XYZ]方式进行加密异常", page("getSecretTestResult.ajax", "partner0002", "secretName", "XYZ", "secretKey", "k1",
				"secretFlag", "e", "secretParams", "text 文字").get("msg"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void apiDocTreeAndHtml() throws Exception {
		mvc.perform(get("/apiDoc.do").session(admin).param("f", SS + ".partner0003").param("ssId", SS)).andExpect(status().isOk());
		List<Map<String, Object>> tree = JSON.readValue(mvc.perform(get("/getInterfaceList.ajax").session(admin)
				.param("f", SS + ".partner0003")).andReturn().getResponse().getContentAsString(), List.class);
		// the first tree node is the JES_DATA_LIST interface.
		assertEquals("JES_DATA_LIST", tree.get(0).get("id"));
		String html = (String) page("getPartnerSysDocHtml.ajax", "partner0003", "interfaceId", "JES_DATA_LIST").get("msg");
		assertTrue(html.contains("<strong>自定义sql获取数据</strong>") && html.contains("<td>resId</td>"));
	}

	@Test
	public void logConfigsAndCallLog() throws Exception {
		sys("T_PARTNER_L");
		mvc.perform(get("/partnerSysLogConfig.do").session(admin).param("f", SS + ".partner0004").param("ssId", SS))
				.andExpect(status().isOk());
		String[] cfg = { "sysId", "T_PARTNER_L", "transCode", "JES_DATA_LIST", "logFlag", "N", "transName", "n" };
		// sys wrote no log setting for T_PARTNER_L, so the first add succeeds and the second is a
		// duplicate.
		assertEquals(true, page("addPartnerSysLogConfig.ajax", "partner0004", cfg).get("success"));
		assertEquals(false, page("addPartnerSysLogConfig.ajax", "partner0004", cfg).get("success"));
		String[] logs = { "start", "0", "limit", "10", "f.SYS_ID:eq", "T_PARTNER_L" };
		dataList("T_PARTNER_L");
		// with logFlag N the call leaves no log row.
		assertEquals(0, data(page("getPartnerSysLog.ajax", "partner0004", logs)).size());
		// cfg[5] is logFlag; logs doubles as the filter for the log settings list below.
		cfg[5] = "Y";
		assertEquals(true, page("updatePartnerSysLogConfig.ajax", "partner0004", cfg).get("success"));
		assertEquals("Y", data(page("getPartnerSysLogConfig.ajax", "partner0004", logs)).get(0).get("logFlag"));
		dataList("T_PARTNER_L");
		List<Map<String, Object>> rows = data(page("getPartnerSysLog.ajax", "partner0004", logs));
		// with logFlag Y the one call is logged, its response holding the query result.
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).get("respParams").toString().contains("USER_ID"));
		assertEquals(true, page("deletePartnerSysLogConfigByPk.ajax", "partner0004", cfg).get("success"));
		dataList("T_PARTNER_L");
		// still one row: with the setting deleted the third call is not logged.
		assertEquals(1, data(page("getPartnerSysLog.ajax", "partner0004", logs)).size());
	}

	// ---- rules of the entry

	@Test
	public void entryRefusesWithItsMessages() throws Exception {
		// the checks run in this order: sysId, known system, transCode, known interface, then the
		// interface's required parameters.
		assertEquals("sysId不可为空", call().get("msg"));
		assertEquals("未找到sysId=T_PARTNER_X的配置,请配置", call("sysId", "T_PARTNER_X").get("msg"));
		sys("T_PARTNER_R");
		assertEquals("transCode不可为空", call("sysId", "T_PARTNER_R").get("msg"));
		assertTrue(call("sysId", "T_PARTNER_R", "transCode", "NOPE").get("msg").toString().startsWith("未找到[NOPE]"));
		assertEquals("接口[JES_DATA_LIST]参数[resId,ssId]不可为空", call("sysId", "T_PARTNER_R", "transCode", "JES_DATA_LIST").get("msg"));
		// an unknown resId gives an empty list, not an error.
		assertEquals("[]", dataList("T_PARTNER_R", "resId", "none").get("data"));
		script("bad", "select nothing from nowhere");
		// failing SQL comes back as code "500" inside a 200 reply.
		assertEquals("500", dataList("T_PARTNER_R", "resId", "bad").get("code"));
		// the IP rule: a MockMvc request comes from 127.0.0.1; the IPv6 loopback counts as that too
		sys("T_PARTNER_R", "10.1.2.3");
		assertEquals("由于您配置了指定IP地址访问,请使用正确IP地址访问", dataList("T_PARTNER_R").get("msg"));
		sys("T_PARTNER_R", "127.0.0.1");
		assertEquals("200", dataList("T_PARTNER_R").get("code"));
		assertEquals("200", json(with(post("/doPartnerSysRequest.html").with(r -> {
			// the post-processor replaces the request's remote address with the bracketed IPv6
			// loopback.
			r.setRemoteAddr("[0:0:0:0:0:0:0:1]");
			return r;
		}), "sysId", "T_PARTNER_R", "transCode", "JES_DATA_LIST", "resId", "users", "ssId", SS)).get("code"));
	}

	@Test
	public void signedRequestsPassAndOlderTokensOrBadSignsFail() throws Exception {
		// with USE_CERT_KEY=Y the entry demands a valid token and signature on every call.
		System.setProperty("USE_CERT_KEY", "Y");
		sys("T_PARTNER_G");
		// T_PARTNER_G has no keystore, so the check fails with the 验签异常 prefix.
		assertTrue(dataList("T_PARTNER_G", "token", token(), "sign", "00").get("msg").toString().startsWith("验签异常"));
		sys("T_PARTNER_SIGNED");
		KeyStore ks = downloadKeys("T_PARTNER_SIGNED", "kp");
		String old = token();
		// two milliseconds apart, old and token differ; old is used below to show a token older
		// than an accepted one is refused.
		Thread.sleep(2);
		String token = token();
		// an unsigned request with a large token leaves the genuine one its turn; a replayed token fails
		assertTrue(dataList("T_PARTNER_SIGNED", "token", "99999999999999999", "sign", "00").get("msg").toString().startsWith("验签异常"));
		assertEquals("200", dataList("T_PARTNER_SIGNED", "token", token, "sign", sign(ks, "T_PARTNER_SIGNED", "kp", token)).get("code"));
		// the same token used twice is refused.
		assertEquals("token异常，非法请求...", dataList("T_PARTNER_SIGNED", "token", token, "sign", sign(ks, "T_PARTNER_SIGNED", "kp", token))
				.get("msg"));
		assertEquals("token异常，非法请求...", dataList("T_PARTNER_SIGNED", "token", old, "sign", sign(ks, "T_PARTNER_SIGNED", "kp", old))
				.get("msg"));
		// a fresh token signed over other text fails the signature check.
		assertEquals("验签未通过...", dataList("T_PARTNER_SIGNED", "token", token(), "sign", sign(ks, "T_PARTNER_SIGNED", "kp", "x")).get("msg"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void secretParamsAreDecryptedAndServed() throws Exception {
		sys("T_PARTNER_P", null, "AES", "partner-key");
		// once a secret is configured, plain parameters are not enough.
		assertEquals("由于您配置了密钥访问,secretParams不可为空", dataList("T_PARTNER_P").get("msg"));
		assertEquals("使用AES的方式对abc密文解密失败", call("sysId", "T_PARTNER_P", "secretParams", "abc").get("msg"));
		// transCode, resId, ssId and who all travel inside the encrypted JSON; only sysId goes in
		// clear.
		String params = "{\"transCode\":\"JES_DATA_LIST\",\"resId\":\"users\",\"ssId\":\"" + SS + "\",\"who\":\"user1\"}";
		Map<String, Object> secret = page("getSecretTestResult.ajax", "partner0002", "secretName", "AES", "secretKey", "partner-key",
				"secretFlag", "e", "secretParams", params);
		Map<String, Object> r = call("sysId", "T_PARTNER_P", "secretParams", (String) ((Map<String, Object>) secret.get("result"))
				.get("secretResult"));
		// who=user1 from the decrypted parameters reaches the query.
		assertEquals("[{\"USER_ID\":\"user1\"}]", r.get("data"));
	}

	@Test
	public void timeStampRule() throws Exception {
		sys("T_PARTNER_T", null, null, null, "Y");
		assertEquals("由于配置使用时间戳，timeStamp不可为空", dataList("T_PARTNER_T").get("msg"));
		long now = System.currentTimeMillis();
		// the current time and a slightly later one both pass.
		assertEquals("200", dataList("T_PARTNER_T", "timeStamp", "" + now).get("code"));
		assertEquals("200", dataList("T_PARTNER_T", "timeStamp", "" + System.currentTimeMillis()).get("code"));
		// a stamp 5000 ms old is refused.
		assertEquals("系统检测到timeStamp已过期", dataList("T_PARTNER_T", "timeStamp", "" + (now - 5000)).get("msg"));
	}

	@Test
	public void callbackUrlIsFetched() throws Exception {
		AtomicInteger hits = new AtomicInteger();
		// port 0 lets the system pick a free port, read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/cb", x -> {
			hits.incrementAndGet();
			// length -1 sends the 200 with no body.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		server.start();
		try {
			sys("T_PARTNER_U", null, null, null, null, "http://localhost:" + server.getAddress().getPort() + "/cb");
			assertEquals("200", dataList("T_PARTNER_U").get("code"));
			// the test expects the callback to have been fetched once by the time the entry
			// replies.
			assertEquals(1, hits.get());
		} finally {
			// in finally so the server stops even when an assertion fails.
			server.stop(0);
		}
	}
}
