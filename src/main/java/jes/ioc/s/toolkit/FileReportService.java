/*
 * Manages a catalogue tree and versioned files whose content lives in database blobs. Catalogue
 * rows become tree nodes hung under their parent id. Uploads first make sure the catalogue rows
 * exist, then insert a jes_file_manage record and an empty jes_file_blob row, and only afterwards
 * stream the content into FILE_BLOB of the row just inserted, found again by key, creation time
 * and version. Downloads join the two tables on version and stream the blob to the HTTP response.
 * User columns are filled from LoginManager, so these methods expect a logged-in request.
 */
package jes.ioc.s.toolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.toolkit.JesCatalogueManageMapper;
import jes.ioc.dao.toolkit.JesFileAuthorityMapper;
import jes.ioc.dao.toolkit.JesFileBlobMapper;
import jes.ioc.dao.toolkit.JesFileManageMapper;
import jes.ioc.entity.toolkit.JesCatalogueManage;
import jes.ioc.entity.toolkit.JesCatalogueManageKey;
import jes.ioc.entity.toolkit.JesFileAuthority;
import jes.ioc.entity.toolkit.JesFileBlob;
import jes.ioc.entity.toolkit.JesFileManage;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileReportService {

	/**
	 * Certigier value passed to the authority lookup in getHiddenByAuthority; only authority rows
	 * carrying this value count.
	 */
	private static final String ADMIN_CERTIGIER = "admin";

	private static final Logger logger = Logger
			.getLogger(FileReportService.class);

	@Autowired
	private JesCatalogueManageMapper jesCatalogueManageMapper;

	@Autowired
	private JesFileManageMapper jesFileManageMapper;

	@Autowired
	private JesFileAuthorityMapper jesFileAuthorityMapper;

	@Autowired
	private JesFileBlobMapper jesFileBlobMapper;

	/**
	 * Builds a tree from all rows selectAll returns, with no filter by ssId or user. Each node's
	 * id and text come from the catalogue id, e.g. id docs shows as [docs]. The parent id, key and
	 * creator ride along in the other fields for the client. A row that throws, for instance in
	 * addNode, is logged and skipped, so the rest of the tree still builds.
	 */
	public TreeModel makeCatalogueTree() {
		TreeModel result = new TreeModel();
		TreeNodeModel node = null;
		List<JesCatalogueManage> catalogueList = jesCatalogueManageMapper
				.selectAll();
		for (JesCatalogueManage catalogue : catalogueList) {
			try {
				node = new TreeNodeModel();
				node.setId(catalogue.getCatalogueId());
				node.setOther1(catalogue.getParentCatalogueId());
				node.setOther2(catalogue.getCatalogueKey());
				node.setOther3(catalogue.getCreateUser());
				node.setOther(catalogue.getCatalogueId());
				node.setText("" + "[" + catalogue.getCatalogueId() + "]");
				node.setIconCls("catalog-icon");
				result.addNode(node, catalogue.getParentCatalogueId());
			} catch (Exception e) {
				logger.error(e);
			}
		}
		return result;
	}

	/**
	 * Same node layout as makeCatalogueTree, but only over the rows the mapper returns for this
	 * ssId and userId.
	 */
	public TreeModel makePowerCatalogueTree(String ssId, String userId) {
		TreeModel result = new TreeModel();
		TreeNodeModel treeNodeModel = null;
		List<JesCatalogueManage> catalogueList = jesCatalogueManageMapper
				.selectCatalogueById(ssId, userId);
		for (JesCatalogueManage catalogueManage : catalogueList) {
			try {
				treeNodeModel = new TreeNodeModel();
				treeNodeModel.setId(catalogueManage.getCatalogueId());
				treeNodeModel.setOther1(catalogueManage
						.getParentCatalogueId());
				treeNodeModel.setOther2(catalogueManage.getCatalogueKey());
				treeNodeModel.setOther3(catalogueManage.getCreateUser());
				treeNodeModel.setOther(catalogueManage.getCatalogueId());
				treeNodeModel.setText("" + "["
						+ catalogueManage.getCatalogueId() + "]");
				treeNodeModel.setIconCls("catalog-icon");
				result.addNode(treeNodeModel,
						catalogueManage.getParentCatalogueId());
			} catch (Exception e) {
				logger.error(e);
			}
		}
		return result;
	}

	/**
	 * Looks up a file record by the key fields set on the argument and returns null when none
	 * matches; both upload paths branch on that null.
	 */
	public JesFileManage checkFileExists(JesFileManage fileManage) {
		return jesFileManageMapper.selectByPrimaryKey(fileManage);
	}

	/**
	 * Real admins are never hidden. Other users are shown only when at least one authority row
	 * exists for ssId and the current user with admin as certigier.
	 */
	public Boolean getHiddenByAuthority(String ssId) {
		// Checked before the query, so real admins need no authority rows at all.
		if (LoginManager.getLogin().getUser().isRealAdmin())
			return false;
		List<JesFileAuthority> fileAuthority = jesFileAuthorityMapper
				.getAuthority(ssId, LoginManager.getUserId(), ADMIN_CERTIGIER);
		if (fileAuthority.size() != 0 && fileAuthority != null)
			return false;
		else
			return true;
	}

	public void downloadFile(final HttpServletResponse response, String ssId,
			String fileKey, String catalogueKey) {
		String sql = null;
		try {
			sql = "select FILE_NAME,FILE_BLOB from jes_file_manage a join jes_file_blob b on a.SS_ID = b.SS_ID and a.FILE_KEY=b.FILE_KEY and a.CATALOGUE_KEY = b.CATALOGUE_KEY and a.VERSIONS= b.VERSIONS where a.SS_ID=?"
					+ " and a.FILE_KEY = ?"
					+ " and a.CATALOGUE_KEY = ?";
			// jes_file_manage holds the current version number and the join requires equal
			// VERSIONS, so the blob fetched is the one for the record's current version, not an
			// older one.
			JdbcSupportDAO.getJdbcTemplate().query(sql,
					new Object[] { ssId, fileKey, catalogueKey },
					new ResultSetExtractor<Object>() {
						@Override
						public Object extractData(ResultSet rs)
								throws SQLException, DataAccessException {
							if (logger.isDebugEnabled())
								logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - start"); //$NON-NLS-1$
							// Only the first row is used; when nothing matches, nothing is written
							// and the response is left as it was.
							if (rs.next()) {
								String fileName = rs.getString("file_name");
								try {
									InputStream in = rs
											.getBinaryStream("file_blob");
									if (in != null) {
										// Headers are set before any byte is copied, because once
										// the output starts being committed they can no longer
										// change.
										response.setContentType("application/octet-stream");
										// The name is URL-encoded as UTF-8 so non-ASCII names fit
										// in the header; URLEncoder turns spaces into '+'.
										response.addHeader(
												"Content-Disposition",
												"attachment;filename="
														+ URLEncoder.encode(
																fileName,
																"UTF-8"));
										IOUtil.copy(in,
												response.getOutputStream());
										in.close();
										response.flushBuffer();
									}
								} catch (Exception e) {
									logger.warn(
											"$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e); //$NON-NLS-1$
								}
							}
							if (logger.isDebugEnabled())
								logger.debug("$ResultSetExtractor<Object>.extractData(ResultSet) - end"); //$NON-NLS-1$
							return null;
						}
					});
		} catch (Exception e) {
			// A query failure is logged with its cause and rethrown, so the client gets an error.
			logger.error("downloadFile(HttpServletResponse, String, String, String)", e); //$NON-NLS-1$
			throw e;
		}
	}

	/**
	 * Stores a local file under the catalogue path filePath, creating missing levels. The path is
	 * split on '/' and blank segments are skipped, so /a/b and a//b both give level a with key /a,
	 * then level b with key /a/b and parent a. The file always gets a fresh UUID key at version 1,
	 * so this overload never adds a version to an existing file. The return value is the result
	 * object, not JSON.
	 */
	public Object uploadFile(String ssId, File file, String filePath) {
		EasyResult4FormSubmit result = null;
		String[] split = filePath.split("/");
		String parentCatalogueId = "";
		String catalogueKey = "";

		// The key grows by one segment on both branches, so each level's key always contains every
		// earlier non-blank segment, and the lookup for the next level uses it.
		for (String segment : split) {
			if (StringUtil.isNotBlank(segment)) {
				JesCatalogueManageKey jesCatalogueManageKey = new JesCatalogueManageKey();
				jesCatalogueManageKey.setSsId(ssId);
				jesCatalogueManageKey.setCatalogueId(segment);
				jesCatalogueManageKey.setCatalogueKey(catalogueKey + "/"
						+ segment);
				JesCatalogueManage jesCatalogueManage = jesCatalogueManageMapper
						.selectByPrimaryKey(jesCatalogueManageKey);
				// The first inserted level gets the empty string as its parent id; later ones get
				// the previous segment.
				if (jesCatalogueManage == null) {
					catalogueKey = catalogueKey + "/" + segment;
					jesCatalogueManage = new JesCatalogueManage();
					jesCatalogueManage.setSsId(ssId);
					jesCatalogueManage.setCatalogueId(segment);
					jesCatalogueManage.setCatalogueKey(catalogueKey);
					jesCatalogueManage
							.setParentCatalogueId(parentCatalogueId);
					jesCatalogueManage.setCreateUser(LoginManager.getLogin()
							.getUserId());
					jesCatalogueManage.setCreateDate(DateUtil.getNowTime());
					jesCatalogueManageMapper.insertSelective(jesCatalogueManage);
					// This segment is the parent of the next one.
					parentCatalogueId = segment;
				} else {
					catalogueKey = catalogueKey + "/" + segment;
					parentCatalogueId = jesCatalogueManage.getCatalogueId();
				}
			}
		}

		// The last catalogue exists at this point: it was found or inserted by the loop.
		String catalogueId = split[split.length - 1];
		JesCatalogueManageKey jesCatalogueManageKey = new JesCatalogueManageKey();
		jesCatalogueManageKey.setCatalogueId(catalogueId);
		jesCatalogueManageKey.setSsId(ssId);
		jesCatalogueManageKey.setCatalogueKey(catalogueKey);
		// Reads the last level back so the file record takes its catalogue key from the stored
		// row.
		JesCatalogueManage jesCatalogueManage = jesCatalogueManageMapper
				.selectByPrimaryKey(jesCatalogueManageKey);
		JesFileManage fileManage = new JesFileManage();
		fileManage.setSsId(ssId);
		fileManage.setCatalogueKey(jesCatalogueManage.getCatalogueKey());
		fileManage.setFileKey(StringUtil.getUUID());
		String version = "1";
		// One timestamp is reused for the record, the blob row and the blob update's where clause;
		// the match at the update depends on them being identical.
		String createDate = DateUtil.getNowTime();
		fileManage.setFileName(file.getName());
		fileManage.setUploadingUser(LoginManager.getLogin().getUserId());
		fileManage.setUploadingDate(createDate);
		fileManage.setEndDate(createDate);
		fileManage.setVersions(version);
		jesFileManageMapper.insertSelective(fileManage);

		JesFileBlob jesFileBlob = new JesFileBlob();
		jesFileBlob.setSsId(fileManage.getSsId());
		jesFileBlob.setFileKey(fileManage.getFileKey());
		jesFileBlob.setCatalogueKey(fileManage.getCatalogueKey());
		jesFileBlob.setCreateUser(LoginManager.getLogin().getUserId());
		jesFileBlob.setOperation("insert");
		jesFileBlob.setVersions("1");
		jesFileBlob.setCreateDate(createDate);
		jesFileBlob.setFileType(fileManage.getFileType());
		// The blob row is inserted without content; content is written only if exactly one row was
		// inserted.
		int insertCount = jesFileBlobMapper.insertSelective(jesFileBlob);
		if (insertCount != 1)
			result = new EasyResult4FormSubmit(false);
		else {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				// The where clause must hit the row just inserted: same ssId, file key, catalogue
				// key, creation date and version 1. Each value passes through sqlLiteral so it
				// fits inside the quoted literals.
				JdbcUtil.blobUpdate(JdbcSupportDAO.getJdbcTemplate()
						.getDataSource(), "jes_file_blob", "FILE_BLOB",
						"SS_ID='" + sqlLiteral(ssId) + "' and FILE_KEY='"
								+ sqlLiteral(fileManage.getFileKey()) + "' and CATALOGUE_KEY='"
								+ sqlLiteral(fileManage.getCatalogueKey())
								+ "' and CREATE_DATE='" + sqlLiteral(createDate)
								+ "' and VERSIONS = '1'", in);
				// On an IO or SQL error a failure result is returned.
				result = new EasyResult4FormSubmit(true);
			} catch (IOException e) {
				logger.error("\u8bfb\u53d6\u6587\u4ef6:" + file.getName() + "\u53d1\u751fio\u5f02\u5e38\uff01", e);
				result = new EasyResult4FormSubmit(false);
			} catch (SQLException e) {
				logger.error("\u5c06\u6587\u4ef6:" + file.getName() + "\u5199\u5165jes_file_manage\u8868\u65f6\u53d1\u751f\u5f02\u5e38",
						e);
				result = new EasyResult4FormSubmit(false);
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
						logger.error("\u5173\u95ed\u6d41\u5931\u8d25\uff01", e);
					}
			}
		}
		return result;

	}

	/**
	 * Handles a multipart upload in two modes, chosen by whether fileManage already carries a file
	 * key. With a key, the existing record moves to the next version and a new blob row is added
	 * for it, so older versions' blobs stay. Without one, a new record at version 1 is created
	 * under a fresh UUID. The result is returned as JSON.
	 */
	public Object uploadFile(JesFileManage fileManage,
			MultipartFile file, String ssId) {
		EasyResult4FormSubmit result = null;
		String version = "";
		String fileKey = fileManage.getFileKey();
		if (StringUtil.isNotEmpty(fileKey)) {
			JesFileManage existingFile = checkFileExists(fileManage);
			if (existingFile == null)
				return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false));
			// Versions are stored as text and incremented, e.g. "3" becomes "4". A non-numeric
			// version throws here.
			version = String.valueOf(Integer.parseInt(existingFile
					.getVersions()) + 1);
			existingFile.setVersions(version);
			// The caller's description becomes both the record's description and, below, the new
			// blob row's operation text, where first uploads use insert.
			existingFile.setFileDesc(fileManage.getFileDesc());
			int updateCount = jesFileManageMapper
					.updateByPrimaryKey(existingFile);
			// Taken once so the blob row and the update's where clause share the same creation
			// time.
			String createTime = DateUtil.getNowTime();

			JesFileBlob jesFileBlob = new JesFileBlob();
			jesFileBlob.setSsId(existingFile.getSsId());
			jesFileBlob.setFileKey(existingFile.getFileKey());
			jesFileBlob.setCatalogueKey(existingFile.getCatalogueKey());
			jesFileBlob.setCreateUser(LoginManager.getLogin().getUserId());
			jesFileBlob.setOperation(fileManage.getFileDesc());
			jesFileBlob.setVersions(version);
			jesFileBlob.setCreateDate(createTime);
			jesFileBlob.setFileType(existingFile.getFileType());
			int insertCount = jesFileBlobMapper
					.insertSelective(jesFileBlob);
			// Content is written only when the record update and the blob insert each affected
			// exactly one row; otherwise a failure result is returned.
			if (updateCount == 1 && insertCount == 1) {
				InputStream in = null;
				try {
					in = file.getInputStream();
					// The version in the where clause singles out the new blob row, since earlier
					// versions share ssId, file key and catalogue key.
					JdbcUtil.blobUpdate(JdbcSupportDAO.getJdbcTemplate()
							.getDataSource(), "jes_file_blob", "FILE_BLOB",
							"SS_ID='" + sqlLiteral(ssId) + "' and FILE_KEY='"
									+ sqlLiteral(existingFile.getFileKey()) + "' and CATALOGUE_KEY='"
									+ sqlLiteral(existingFile.getCatalogueKey()) + "' and CREATE_DATE='"
									+ sqlLiteral(createTime) + "' and VERSIONS = '"
									+ sqlLiteral(version) + "'", in);
					result = new EasyResult4FormSubmit(true);
				} catch (IOException e) {
					logger.error("\u8bfb\u53d6\u6587\u4ef6:" + file.getName() + "\u53d1\u751fio\u5f02\u5e38\uff01", e);
					result = new EasyResult4FormSubmit(false);
				} catch (SQLException e) {
					logger.error("\u5c06\u6587\u4ef6:" + file.getName()
							+ "\u5199\u5165jes_file_manage\u8868\u65f6\u53d1\u751f\u5f02\u5e38", e);
					result = new EasyResult4FormSubmit(false);
				} finally {
					if (in != null)
						try {
							in.close();
						} catch (IOException e) {
							logger.error("\u5173\u95ed\u6d41\u5931\u8d25\uff01", e);
						}
				}
			} else
				result = new EasyResult4FormSubmit(false);
		} else {
			// A fresh UUID is set first, so the existence check that follows looks up that new
			// key.
			fileManage.setFileKey(StringUtil.getUUID());
			JesFileManage existingFile = checkFileExists(fileManage);
			if (existingFile == null) {// no record with this key yet
				version = "1";
				String createDate = DateUtil.getNowTime();
				// The extension is the text after the last dot, e.g. report.final.pdf gives pdf; a
				// name with no dot yields the whole name. The stored name is built from ssId, key
				// and extension, e.g. S1_<key>_tmp.pdf, and it is what downloads later send as the
				// file name.
				String[] nameParts = file.getOriginalFilename().split("\\.");
				fileManage.setFileName(fileManage.getSsId() + "_"
						+ fileManage.getFileKey() + "_tmp." + nameParts[nameParts.length - 1]);
				fileManage.setFileType(nameParts[nameParts.length - 1]);
				// The size in bytes, stored as a decimal string.
				fileManage.setFileSize(BigDecimal.valueOf(file.getSize())
						.toString());
				fileManage.setUploadingUser(LoginManager.getLogin().getUserId());
				fileManage.setUploadingDate(createDate);
				fileManage.setEndDate(createDate);
				fileManage.setVersions(version);
				jesFileManageMapper.insertSelective(fileManage);

				JesFileBlob jesFileBlob = new JesFileBlob();
				jesFileBlob.setSsId(fileManage.getSsId());
				jesFileBlob.setFileKey(fileManage.getFileKey());
				jesFileBlob.setCatalogueKey(fileManage.getCatalogueKey());
				jesFileBlob.setCreateUser(LoginManager.getLogin().getUserId());
				jesFileBlob.setOperation("insert");
				jesFileBlob.setVersions("1");
				jesFileBlob.setCreateDate(createDate);
				jesFileBlob.setFileType(fileManage.getFileType());
				int insertCount = jesFileBlobMapper
						.insertSelective(jesFileBlob);
				if (insertCount != 1)
					result = new EasyResult4FormSubmit(false);
				else {
					InputStream in = null;
					try {
						in = file.getInputStream();
						JdbcUtil.blobUpdate(JdbcSupportDAO.getJdbcTemplate()
								.getDataSource(), "jes_file_blob", "FILE_BLOB",
								"SS_ID='" + sqlLiteral(ssId) + "' and FILE_KEY='"
										+ sqlLiteral(fileManage.getFileKey()) + "' and CATALOGUE_KEY='"
										+ sqlLiteral(fileManage.getCatalogueKey())
										+ "' and CREATE_DATE='" + sqlLiteral(createDate)
										+ "' and VERSIONS = '1'", in);
						result = new EasyResult4FormSubmit(true);
					} catch (IOException e) {
						logger.error("\u8bfb\u53d6\u6587\u4ef6:" + file.getName() + "\u53d1\u751fio\u5f02\u5e38\uff01",
								e);
						result = new EasyResult4FormSubmit(false);
					} catch (SQLException e) {
						logger.error("\u5c06\u6587\u4ef6:" + file.getName()
								+ "\u5199\u5165jes_file_manage\u8868\u65f6\u53d1\u751f\u5f02\u5e38", e);
						result = new EasyResult4FormSubmit(false);
					} finally {
						if (in != null)
							try {
								in.close();
							} catch (IOException e) {
								logger.error("\u5173\u95ed\u6d41\u5931\u8d25\uff01", e);
							}
					}
				}
			}
		}
		// Every path that gets here serializes the result to JSON; the early return at 290 does
		// the same.
		return StringUtil.jsonFromObject(result);
	}

	/**
	 * Doubles each single quote so a value can sit inside a single-quoted SQL literal, e.g. it's
	 * becomes it''s; null is returned as null.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
