/*
 * Lets users browse and download files under a root directory that DirectFileAccessService
 * resolves from ssId and authType. Each data endpoint resolves that root first, then ignores,
 * refuses or resets request paths containing ".." before joining them to it. The page entry tells
 * its script whether to show a folder tree and what the batch size limit is. The tree, list and
 * search endpoints return JSON. Downloads stream either one file or a zip of many, and the zip
 * path reports progress through OnlineLogService under a thread id sent by the client.
 */
package jes.ioc.web.c.toolkit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.toolkit.DirectFileAccessService;
import jes.pub.model.TreeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.OnlineLogService;
import jes.tools.zip.output.ZipEncodingOutputStream;
import jes.tools.zip.output.ZipEntry;
import jes.utils.DownloadUtil;
import jes.utils.FileUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DirectFileAccessController {

	private static final Logger logger = LoggerFactory
			.getLogger(DirectFileAccessController.class);

	@Autowired
	private DirectFileAccessService directFileAccessService;

	@Autowired
	private OnlineLogService onlineLogService;

	/**
	 * 兼容老版本的IOCSS配置的按路径访问文件菜单，将对应的功能id 账户访问（0403） 当作是直接文件访问（BSYS.0403）
	 */
	@RequestMapping(value = "directFileAccess.do", params = "f=BSYS.0403")
	public String directFileAccessOldVersion(ModelMap modelMap,
			@RequestParam("ssId") String ssId,
			@RequestParam(value = "authType", defaultValue = "N", required = false) String authType) {
		// The old function id is forwarded unchanged to the current page handler.
		return directFileAccess(modelMap, ssId, authType);
	}

	/**
	 * 加载js至前台，在模板中写上了从哪一个根路径进行文件浏览 需要获取所有权限可以访问的根路径
	 */
	@RequestMapping(value = "directFileAccess.do", params = "f=*.0403")
	public String directFileAccess(ModelMap modelMap,
			@RequestParam("ssId") String ssId,
			@RequestParam(value = "authType", defaultValue = "N", required = false) String authType) {
		Map<String, Object> result = new HashMap<String, Object>();
		// Starts as "Y" and turns "N" as soon as the root holds any subdirectory. An empty or
		// unreadable root, where listFiles returns null, keeps it "Y".
		String hiddenTree = "Y";

		String rootFilePath = null;
		try {
			rootFilePath = directFileAccessService.getRootFilePath(ssId,
					authType);
		} catch (Exception e) {
			// If the root cannot be resolved, the same view is rendered with the error text in
			// "content" and no jsContent.
			logger.error("", e);
			modelMap.put("content", StringUtil.getExceptionMsg(e));
			return "nojsp4jsDownload";
		}
		// This value is only passed to the page as text. downloadMultiDirectFile reads the same
		// key with the same default of 200.
		String maxSize = JesConfig.getConfigValue(
				ssId.concat(".MAX_DIRECT_FILE_BATCH_SIZE"), "200");
		File[] files = new File(rootFilePath).listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.isDirectory()) {
					hiddenTree = "N";
				}
			}
		}
		logger.debug("检查文件系统参数信息:ssId={},authType={},rootPath={},maxSize={},hiddenTree={}",
				ssId, authType, rootFilePath, maxSize, hiddenTree);
		result.put("hiddenTree", hiddenTree);
		result.put("ssId", ssId);
		result.put("authType", authType);
		result.put("maxSize", maxSize);
		// The log window script is merged first and stored in the same map, so the page template
		// can embed it.
		result.put("onlineLogWindow",
				TextTemplateUtil.mergingByClassPath("vm/pub/onlineLogWindow.js",
						result));
		modelMap.put("jsContent", TextTemplateUtil.mergingByClassPath(
				"vm/toolkit/directFileAccess.js", result));
		return "nojsp4jsDownload";
	}

	/**
	 * 获取某一个路径下的树结构（包括文件夹）
	 * 
	 * @param node
	 *            文件浏览器路径
	 */
	@ResponseBody
	@RequestMapping(value = "getDirectFileTree.ajax", params = "f=*.0403")
	public TreeModel getDirectFileTree(@RequestParam("node") String node,
			@RequestParam("ssId") String ssId,
			@RequestParam("authType") String authType) {
		String rootFilePath = directFileAccessService.getRootFilePath(ssId,
				authType);
		// 安全处理，直接访问文件接口处理最根路径、含..两点的路径时，统统规整为直接使用根路径File进行操作
		if ("root".equals(node) || node.contains("..")) {
			node = "";
		}
		logger.debug("getDirectFileTree 入参：node={},ssId={},authType={}", node,
				ssId, authType);
		// node is a path relative to the root, and an empty node starts the tree at the root
		// itself.
		TreeModel treeModel = directFileAccessService.makeTreeModel(
				rootFilePath, node);

		return treeModel;
	}

	/**
	 * 获取路径下的二级列表，包括文件和文件夹
	 */
	@ResponseBody
	@RequestMapping(value = "getDirectFileInfo.ajax", params = "f=*.0403")
	public List<Map<String, String>> getDirectFileInfo(
			@RequestParam(value = "filePath", required = false) String filePath,
			@RequestParam("ssId") String ssId,
			@RequestParam("authType") String authType) {
		String rootFilePath = directFileAccessService.getRootFilePath(ssId,
				authType);
		logger.debug("getDirectFileInfo 入参：filePath={},ssId={},authType={}",
				filePath, ssId, authType);
		// A blank or missing filePath passes through to the service as it is.
		if (StringUtil.isNotBlank(filePath) && filePath.contains("..")) {
			// 安全，不能突破
			return new ArrayList<Map<String, String>>();
		}
		List<Map<String, String>> result = directFileAccessService
				.getDirectFileInfo(rootFilePath, filePath);
		logger.debug("getDirectFileInfo return：[{}]", result);
		return result;
	}

	@ResponseBody
	@RequestMapping(value = "searchFileFromRootPath.ajax", params = "f=*.0403")
	public List<Map<String, String>> searchFileFromRootPath(
			@RequestParam("fileName") String fileName,
			@RequestParam("ssId") String ssId,
			@RequestParam("authType") String authType) {
		logger.debug(
				"searchFileFromRootPath 入参：fileName={},ssId={},authType={}",
				fileName, ssId, authType);
		String rootFilePath = directFileAccessService.getRootFilePath(ssId,
				authType);
		// A name containing "/" is refused as well as "..", so search takes a bare file name only.
		// A blank name lists the root's top level instead of searching.
		if (fileName.contains("..") || fileName.contains("/")) {
			return new ArrayList<Map<String, String>>();
		}
		if (StringUtil.isBlank(fileName)) {
			return directFileAccessService.getDirectFileInfo(rootFilePath, "");
		} else {
			List<Map<String, String>> list = directFileAccessService
					.searchFileFromRootPath(rootFilePath, fileName);
			logger.debug("searchFileFromRootPath return：[{}]", list);
			return list;
		}
	}

	@ResponseBody
	@RequestMapping(value = "downloadSingleDirectFile.ajax", params = "f=*.0403")
	public void downloadSingleDirectFile(HttpServletResponse response,
			@RequestParam("filePath") String filePath,
			@RequestParam("ssId") String ssId,
			@RequestParam("authType") String authType) throws IOException {
		String rootFilePath = directFileAccessService.getRootFilePath(ssId,
				authType);
		logger.debug(
				"downloadSingleDirectFile 入参：filePath={},ssId={},authType={}",
				filePath, ssId, authType);
		if (StringUtil.isNotBlank(filePath) && filePath.contains("..")) {
			// 安全，不能突破
			return;
		}
		// After a refused path, or when the joined file does not exist, the method returns without
		// setting headers or writing a body.
		String fullPath = rootFilePath + File.separator + filePath;

		File file = new File(fullPath);
		if (file.exists()) {
			String fileName = file.getName();
			DownloadUtil.makeResponseHeader(response, fileName);
			FileUtil.copyFile(file, response.getOutputStream());
			response.flushBuffer();
		}
	}

	/**
	 * 批量下载的同时，增加显示批量下载的最大压缩包阙值的功能
	 */
	@ResponseBody
	@RequestMapping(value = "downloadMultiDirectFile.ajax", params = "f=*.0403")
	public void downloadMultiDirectFile(HttpServletResponse response,
			@RequestParam("filePaths") String[] filePaths,
			@RequestParam("ssId") String ssId,
			@RequestParam("authType") String authType,
			@RequestParam("downloadByFormThreadId") String threadId) {
		String rootFilePath = directFileAccessService.getRootFilePath(ssId,
				authType);
		// The limit is in megabytes. The default 200 gives 200 × 1024 × 1024 = 209,715,200 bytes,
		// and casting to long before multiplying keeps large settings from overflowing int.
		int maxSize = (int) JesConfig.getConfigValue(
				ssId.concat(".MAX_DIRECT_FILE_BATCH_SIZE"), 200l);
		long maxBytes = (long) maxSize * 1024 * 1024;
		long fileLength = 0;
		// This first pass only totals sizes. Paths with ".." and missing files add nothing.
		for (String filePath : filePaths) {
			if (StringUtil.isNotBlank(filePath) && filePath.contains("..")) {
				// 安全，不能突破
				continue;
			}
			String fullPath = rootFilePath + File.separator + filePath;

			File file = new File(fullPath);
			if (file.exists()) {
				fileLength += file.length();
			}
		}
		// Over the limit, the method returns without writing a response or any online log entry.
		if (fileLength <= maxBytes) {
			String userId = LoginManager.getLogin().getUserId();
			onlineLogService.info(threadId, "准备对批量文件进行打包操作...", userId);
			// The thread id makes the zip name unique per request.
			String zipName = "fileZip" + threadId + ".zip";
			onlineLogService.info(threadId, "本次打包名称为[" + zipName + "]...",
					userId);
			DownloadUtil.makeResponseHeader(response, zipName);
			ZipEncodingOutputStream zeos = null;
			try {
				zeos = new ZipEncodingOutputStream(response.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
				onlineLogService.error(threadId, "压缩文件构建失败" + e, userId);
			}
			for (String filePath : filePaths) {
				String fullPath = rootFilePath + File.separator + filePath;
				// On this pass the check runs on the joined path, root included, and each skip is
				// reported to the online log.
				if (fullPath.contains("..")) {
					// 安全，不能突破
					onlineLogService.info(
							threadId,
							"存在不合法路径或文件[" + filePath + "],已被忽略",
							userId);
					continue;
				}
				File file = new File(fullPath);
				if (file.exists()) {
					onlineLogService.info(threadId,
							"正在处理文件[" + file.getPath() + "]", userId);
					try {
						// Entries are flat: only the file name is kept, not its folder.
						ZipEntry zipEntry = new ZipEntry(file.getName());
						zeos.putNextEntry(zipEntry);
						FileUtil.copyFile(file, zeos);
						zeos.flush();
					} catch (IOException e) {
						e.printStackTrace();
						onlineLogService.error(threadId, "压缩文件拷贝失败["
								+ file.getPath() + "]" + e, userId);
					}

				} else {
					onlineLogService.info(threadId, "存在无效文件路径["
							+ filePath + "]", userId);
				}
			}
			// The finish flag is written before the zip is finished, so the log reports completion
			// before the zip's closing data is sent.
			onlineLogService.insertFinishFlag(threadId, userId);
			try {
				// finish() writes the zip's closing records. The response stream itself is not
				// closed here.
				zeos.finish();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
