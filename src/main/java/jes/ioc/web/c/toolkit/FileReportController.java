/*
 * Backs the file report screen: it renders the page script, serves the catalogue tree and paged
 * file lists, creates and copies catalogues, soft-deletes files, manages per-user catalogue
 * authorities and handles uploads, downloads and removal of stored versions. Metadata goes through
 * the MyBatis mappers, while file bytes live in jes_file_blob rows keyed by ssId, catalogue key,
 * file key and version. The two picture previews query that table through JDBC and stream the
 * first matching row via the shared preview method, while the text preview decodes a blob fetched
 * through the mapper. Results reach the client as short strings such as "1"/"0" or
 * "success"/"fail".
 */
package jes.ioc.web.c.toolkit;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.toolkit.JesCatalogueManageMapper;
import jes.ioc.dao.toolkit.JesFileAuthorityMapper;
import jes.ioc.dao.toolkit.JesFileBlobMapper;
import jes.ioc.dao.toolkit.JesFileManageMapper;
import jes.ioc.entity.toolkit.JesCatalogueManage;
import jes.ioc.entity.toolkit.JesFileAuthority;
import jes.ioc.entity.toolkit.JesFileAuthorityKey;
import jes.ioc.entity.toolkit.JesFileBlob;
import jes.ioc.entity.toolkit.JesFileBlobKey;
import jes.ioc.entity.toolkit.JesFileManage;
import jes.ioc.s.toolkit.CatalogueService;
import jes.ioc.s.toolkit.FileReportService;
import jes.pub.model.TreeModel;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件报表功能
 */
@Controller
public class FileReportController{
	private static final Logger logger = Logger.getLogger(FileReportController.class);

	@Autowired
	private FileReportService fileReportService;
	@Autowired
	private JesFileManageMapper jesFileManageMapper;
	@Autowired
	private JesCatalogueManageMapper jesCatalogueManageMapper;
	@Autowired
	private JesFileAuthorityMapper jesFileAuthorityMapper;
	@Autowired
	private CatalogueService catalogueService;
	@Autowired
	private JesFileBlobMapper jesFileBlobMapper;

	/**
	 * Builds the page. The catalogue dialog template is merged first and its output is stored in
	 * the same map, so the fileReport.js template can embed it along with ssId, userId and the
	 * hidden flag from the service. The returned name selects the view that hosts the jsContent
	 * script.
	 */
	@RequestMapping(value = "fileReport.do", params = "f=*.T0501")
	public String fileReport(ModelMap modelMap, @RequestParam("ssId") final String ssId) {
		Map<String, Object> map = new HashMap<>();
		map.put("ssId", ssId);
		map.put("userId", LoginManager.getLogin().getUserId());
		Boolean hidden = fileReportService.getHiddenByAuthority(ssId);
		map.put("hidden", hidden);

		map.put("addCatalogueWin", TextTemplateUtil.mergingByClassPath("vm/toolkit/addCatalogueWin.js", map));
		modelMap.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/toolkit/fileReport.js", map));
		return "nojsp4jsWithEcharts";
	}

	// 获取目录树
	@RequestMapping(value = "getCatalogueStore.ajax", params = "f=*.T0101")
	@ResponseBody
	public TreeModel getCatalogueStore(@RequestParam("ssId") final String ssId) {
		// Real admins get the full catalogue tree regardless of ssId; every other user gets a tree
		// limited by ssId and their own user id.
		if(LoginManager.getLogin().getUser().isRealAdmin()){
			return  fileReportService.makeCatalogueTree();
		}	else {
			return  fileReportService.makePowerCatalogueTree(ssId, LoginManager.getUserId());
		}
	}

	// 获取文件列表
	@RequestMapping(value = "getFileStore.ajax", params = "f=*.T0102")
	@ResponseBody
	public Object getFileStore(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> conditionMap) {
		// RowBounds skips start rows and returns at most limit rows, so start 20 with limit 10
		// gives rows 21 to 30. The count uses the same conditionMap, which also holds start and
		// limit because the Map binding takes every parameter.
		List<JesFileManage> datas=jesFileManageMapper.getFileDataByPage(new RowBounds(start, limit), conditionMap);
		int total=jesFileManageMapper.getFileDataCount(conditionMap);
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("datas",datas);
		hashMap.put("total",total);
		return hashMap;
	}

	// 复制
	@RequestMapping(value = "copyCatalogue.ajax", params = "f=*.T0103")
	@ResponseBody
	public Map<String, String> copyCatalogue(JesCatalogueManage jesCatalogueManage,
			@RequestParam("ssId") final String ssId,
			@RequestParam("catalogueKey") final String catalogueKey, @RequestParam("clId") final String clId) {
	    // Copying is left to CatalogueService, which receives the bound catalogue fields plus the
	    // source catalogueKey and the clId parameter.
	    return catalogueService.copyCatalogue(jesCatalogueManage,ssId,catalogueKey,clId);
	}

	// 新增
	@RequestMapping(value = "addCatalogue.ajax", params = "f=*.T0104")
	@ResponseBody
	public Map<String, String> addCatalogue(JesCatalogueManage jesCatalogueManage) {
        // 在父节点key后拼接目录ID；
		jesCatalogueManage.setCatalogueKey(jesCatalogueManage.getCatalogueKey() + "/" + jesCatalogueManage.getCatalogueId());
		// 创建人ID，保存入库；
		jesCatalogueManage.setCreateUser(LoginManager.getLogin().getUserId());
		// 创建时间，保存入库；
		jesCatalogueManage.setCreateDate(DateUtil.getNowTime());
        // 执行插入入库；
		jesCatalogueManageMapper.insertSelective(jesCatalogueManage);
		// At this point the row is inserted, and its key was built as the parent key, a slash and
		// the catalogue id: parent "/root" with id "c1" becomes "/root/c1". The empty map only
		// tells the client the call returned.
		Map<String, String> map = new HashMap<>();
		return map;
	}

	//删除文件
	@RequestMapping(value = "deleteFile.ajax", params = "f=*.T0105")
	@ResponseBody
	public String deleteFile(@RequestParam("ssId") String ssId, @RequestParam("fileKey") String fileKey,
			@RequestParam("catalogueKey") String catalogueKey) {
		// Deletion is soft: the row stays and only its delete sign is set to Y, then the whole
		// record is written back by primary key. The answer is success only when at least one row
		// was updated.
		JesFileManage jesFileManage = jesFileManageMapper.getFile(ssId,fileKey,catalogueKey);
		jesFileManage.setDelSign("Y");
		int updateCount = jesFileManageMapper.updateByPrimaryKey(jesFileManage);
		if(updateCount>0){
			return "success";
		}
		return "fail";
	}

	// 批量删除文件
	@RequestMapping(value = "deleteFileBatch.ajax", params = "f=*.T0106")
	@ResponseBody
	public String deleteFileBatch(@RequestBody List<Map<String, String>> list) {
		try{
			// Each entry names one file by ssId, fileKey and catalogueKey. The first exception
			// ends the loop and the failure text is returned; rows already marked in earlier
			// iterations are not reverted by this method.
			for(Map<String, String> map:list){
				JesFileManage jesFileManage = jesFileManageMapper.getFile(map.get("ssId"),map.get("fileKey"),map.get("catalogueKey"));
				jesFileManage.setDelSign("Y");
				jesFileManageMapper.updateByPrimaryKey(jesFileManage);
			}
			return "删除文件成功！";
		} catch (Exception e) {
			logger.error("删除文件失败！", e);
		}
		return "删除文件失败！";
	}

	// 图片预览
	@RequestMapping(value="previewPic.ajax", params = "f=*.T0107")
	@ResponseBody
	public void previewFile(final HttpServletResponse response, @RequestParam("ssId") String ssId,
			@RequestParam("fileKey") final String fileKey, @RequestParam("catalogueKey") String catalogueKey) {

		try {
			// The join ties each managed file to its blob rows across every version, and FILE_NAME
			// is selected under the FILE_KEY alias, so preview sees the file name as the key. Only
			// the first row the database returns is streamed.
			JdbcSupportDAO.getJdbcTemplate().query(
					"select FILE_NAME as FILE_KEY,FILE_BLOB,a.FILE_TYPE from jes_file_manage a join jes_file_blob b on a.SS_ID = b.SS_ID and a.FILE_KEY=b.FILE_KEY and a.CATALOGUE_KEY = b.CATALOGUE_KEY and a.VERSIONS= b.VERSIONS where a.SS_ID = ?"
							+ " and a.FILE_KEY = ?"
							+ " and a.CATALOGUE_KEY = ?",
					new Object[] { ssId, fileKey, catalogueKey },
					new ResultSetExtractor<Object>() {
						public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
							preview(rs, response);
							return null;
						}
					});

		} catch (Exception e) {
			logger.error("downloadFile(HttpServletResponse, String, String, String)", e);
			throw e;
		}
	}

	@RequestMapping(value="previewOnlinePic.ajax", params = "f=*.T0108")
	@ResponseBody
	public void previewOnlinePic(final HttpServletResponse response, @RequestParam("ssId") String ssId,
			@RequestParam("fileKey") final String fileKey, @RequestParam("catalogueKey") String catalogueKey,
			@RequestParam("versions") String versions) {

		try {
			// Unlike previewPic, this reads jes_file_blob alone and pins the exact version, so the
			// stored FILE_KEY is what preview sees as the key.
			JdbcSupportDAO.getJdbcTemplate().query(
					"select FILE_KEY,FILE_BLOB,FILE_TYPE from jes_file_blob where SS_ID = ?"
							+ " and FILE_KEY = ?"
							+ " and CATALOGUE_KEY = ?"
							+ " and versions = ?",
					new Object[] { ssId, fileKey, catalogueKey, versions },
					new ResultSetExtractor<Object>() {
						public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
							preview(rs, response);
							return null;
						}
					});

		} catch (Exception e) {
			logger.error("downloadFile(HttpServletResponse, String, String, String)", e);
			throw e;
		}
	}

   	/**
   	 * Streams the first row of a blob query to the response; later rows are ignored and an empty
   	 * result writes nothing. Callers must select the file_key, file_blob and file_type columns.
   	 */
   	private void preview(ResultSet rs, HttpServletResponse response) throws SQLException {
		if (logger.isDebugEnabled()) {
			logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - start");
		}

		if (rs.next()) {
			String fileKey = rs.getString("file_key");
			// file_type is lowercased before the try block, so a null type throws out of the
			// extractor instead of being logged below.
			String fileType = rs.getString("file_type").toLowerCase();
			InputStream in = null;

			try {
				in = rs.getBinaryStream("file_blob");

				if (in != null) {
					// 输出到客户端
					response.setContentType("text/html; charset=UTF-8");
					// Only jpg and txt get specific content types; every other type, png included,
					// is sent as application/octet-stream.
					if ("jpg".equals(fileType)) {
						// 生成图片
						response.setContentType("image/jpeg");
					} else if("txt".equals(fileType)){
						response.setContentType("text/plain");
					} else {
						response.setContentType("application/octet-stream");
					}

					// The buffer is sized from the full blob bytes, then refilled from the binary
					// stream until offset reaches that length or the stream ends. For example, a
					// 1000-byte blob read in chunks of 400, 400 and 200 ends with offset 1000,
					// while a shorter stream leaves offset below the length and raises the
					// IOException below.
					byte[] buffer = rs.getBytes("file_blob");
					int offset = 0;
					int numRead = 0;

					while (offset < buffer.length
							&& (numRead = in.read(buffer, offset, buffer.length - offset)) >= 0) {
						offset += numRead;
					}

					if (offset != buffer.length) {
						throw new IOException("Could not completely read file " + fileKey);
					}

					response.getOutputStream().write(buffer);
					response.getOutputStream().flush();
					response.flushBuffer();
				}

			} catch (Exception e) {
				// Read and write failures are logged at warn level and swallowed, so the request
				// ends with whatever had already been written.
				logger.warn("$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored",
						e);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - end");
		}
	}

	
	@RequestMapping(value="previewTxt.ajax", params = "f=*.T0109")
	@ResponseBody
	public String previewTxt(@RequestParam("ssId") String ssId,
			@RequestParam("fileKey") final String fileKey, @RequestParam("catalogueKey") String catalogueKey,
			@RequestParam("version") String version) {
		// The blob is decoded as UTF-8 whatever encoding it was stored in, and the resulting
		// string becomes the response body.
		JesFileBlob fileBlob = jesFileBlobMapper.getFileBlob(ssId, catalogueKey, fileKey, version);
		return new String(fileBlob.getFileBlob(), StandardCharsets.UTF_8);
	}
	// 添加权限
	@RequestMapping(value="addFileAuthority.ajax", params = "f=*.T0110")
	@ResponseBody
	public String addFileAuthority(@RequestParam("ssId") String ssId,
			@RequestParam("userId") String userId, @RequestParam("catalogueKey") String catalogueKey,@RequestParam("parentId") String parentId,
			@RequestParam("fileAuthority") String fileAuthority,@RequestParam("catalogueAuthority")String catalogueAuthority) {
		// The lookup key includes the current user as certigier, so the same user and catalogue
		// can hold one authority row per granting user.
		JesFileAuthorityKey jesFileAuthorityKey = new JesFileAuthorityKey();
		jesFileAuthorityKey.setSsId(ssId);
		jesFileAuthorityKey.setUserId(userId);
		jesFileAuthorityKey.setCertigier(LoginManager.getLogin().getUserId());
		jesFileAuthorityKey.setCatalogueKey(catalogueKey);
		JesFileAuthority existingAuthority = jesFileAuthorityMapper.selectByPrimaryKey(jesFileAuthorityKey);
		JesFileAuthority newAuthority = new JesFileAuthority();
		if (existingAuthority == null) {
			newAuthority.setSsId(ssId);
			newAuthority.setUserId(userId);
			newAuthority.setCertigier(LoginManager.getLogin().getUserId());
			newAuthority.setCatalogueKey(catalogueKey);
			newAuthority.setParentCatalogueId(parentId);
			// Only the exact string true grants a right: catalogueAuthority maps to upload and
			// fileAuthority to download, and anything else gives N. The method returns "1" when a
			// row is inserted and "0" when a row with this key already existed, in which case
			// nothing changes.
			newAuthority.setUploadingAuthority("true".equals(catalogueAuthority)?"Y":"N");
			newAuthority.setDownloadAuthority("true".equals(fileAuthority)?"Y":"N");
			jesFileAuthorityMapper.insert(newAuthority);
			return "1";
		} else {
			return "0";
		}
	}
	
	@RequestMapping(value="getFileAuthority.ajax", params = "f=*.T0111")
	@ResponseBody
	public Map<String,Object>getFileAuthority(@RequestParam("ssId") String ssId,
			@RequestParam("catalogueKey") String catalogueKey) {
		Map<String,Object>result=new HashMap<>();
		List<JesFileAuthority> fileAuthorities =jesFileAuthorityMapper.getFileAuthority(ssId, catalogueKey);
		result.put("datas", fileAuthorities);
		return result;
	}
	
	@RequestMapping(value = "getHistoryFile.ajax", params = "f=*.T0112")
	@ResponseBody
	public Map<String,Object> getHistoryFile(@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam Map<String, String> conditionMap) {
		Map<String,Object>result=new HashMap<>();
		// Unlike getFileStore, only the page of blob rows is returned, with no total count.
		List<JesFileBlob> jesFileBlobs =jesFileBlobMapper.getHistoryFile(new RowBounds(start, limit), conditionMap);
		result.put("datas", jesFileBlobs);
		return result;
	}
	
	// 删除权限
	@RequestMapping(value="deleteFileAuthority.ajax", params = "f=*.T0113")
	@ResponseBody
	public String deleteFileAuthority(@RequestParam("ssId") String ssId,
			@RequestParam("userId") String userId, @RequestParam("certigier") String certigier,
			@RequestParam("catalogueKey") String catalogueKey) {
		// certigier is taken from the request rather than the session, so the client names which
		// granting user's row is deleted. The method returns "1" when at least one row went.
		JesFileAuthorityKey jesFileAuthorityKey = new JesFileAuthorityKey();
		jesFileAuthorityKey.setSsId(ssId);
		jesFileAuthorityKey.setUserId(userId);
		jesFileAuthorityKey.setCertigier(certigier);
		jesFileAuthorityKey.setCatalogueKey(catalogueKey);
		int deleteCount = jesFileAuthorityMapper.deleteByPrimaryKey(jesFileAuthorityKey);
		if (deleteCount>0) {
			return "1";
		} else {
			return "0";
		}
	}

	// 上传文件
	@RequestMapping(value = "uploadFile.do", params = "f=*.T0114")
	@ResponseBody
	public Object uploadFile(JesFileManage fileManage, @RequestParam("upload_file") MultipartFile file, @RequestParam("ssId") final String ssId) {
		// The multipart part must be named upload_file; storing it, together with the bound file
		// fields, is left to FileReportService.
		return fileReportService.uploadFile(fileManage, file, ssId);
	}

	@RequestMapping(value = "downloadFile.ajax", params = "f=*.T0115")
	@ResponseBody
	public void downloadFile(final HttpServletResponse response, @RequestParam("ssId") String ssId,
							 @RequestParam("fileKey") String fileKey, @RequestParam("catalogueKey") String catalogueKey) {
		fileReportService.downloadFile(response, ssId, fileKey, catalogueKey);
	}

	// 删除历史版本文件
	@RequestMapping(value="deleteFileBlob.ajax", params = "f=*.T0116")
	@ResponseBody
	public String deleteFileBlob(@RequestParam("ssId") String ssId,@RequestParam("versions") String versions,
			@RequestParam("fileKey") String fileKey, @RequestParam("catalogueKey") String catalogueKey, @RequestParam("createDate") String createDate) {
		// A blob row is identified by ssId, file key, catalogue key, version and create date, so
		// all five must match the stored row for the delete to count.
		JesFileBlobKey jesFileBlobKey = new JesFileBlobKey();
		jesFileBlobKey.setSsId(ssId);
		jesFileBlobKey.setFileKey(fileKey);
		jesFileBlobKey.setVersions(versions);
		jesFileBlobKey.setCatalogueKey(catalogueKey);
		jesFileBlobKey.setCreateDate(createDate);
		int deleteCount = jesFileBlobMapper.deleteByPrimaryKey(jesFileBlobKey);
		if (deleteCount>0) {
			return "1";
		} else {
			return "0";
		}
	}

}
