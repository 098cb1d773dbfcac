/*
 * Serves a browsable view of part of the server file system, confined to a root directory
 * configured per subsystem and optionally split per institution. getRootFilePath resolves that
 * root, and callers pass it into the other public methods: one builds subdirectory nodes for a
 * tree control, one returns the details of a file or of a directory's files, and one searches
 * recursively by name. Every path returned to the client is relative to the root, made by
 * stripping the root prefix from absolute paths, and paths containing ".." are refused or reset to
 * the root.
 */
package jes.ioc.s.toolkit;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesMetaDataDefineException;
import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DirectFileAccessService {

	private static final Logger logger = LoggerFactory.getLogger(DirectFileAccessService.class);

	/**
	 * 构造前端树控件的模型
	 *
	 * @param rootFilePath
	 * @param node
	 *            目录的相对路径
	 * @return
	 */
	public TreeModel makeTreeModel(String rootFilePath, String node) {
		TreeModel treeModel = new TreeModel();

		// 含..两点的路径规整为根路径，不能突破根目录
		String fileDirect = rootFilePath + File.separator + (node.contains("..") ? "" : node);
		// listFiles returns null when the path is not a readable directory, which yields an empty
		// tree.
		File[] files = new File(fileDirect).listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.isDirectory()) {// 文件夹才生成节点
					String filePath = file.getAbsolutePath();
					// The node id is the directory path relative to the root, e.g. root
					// "/data/files" and "/data/files/a/b" give "a/b"; the client sends this id
					// back as node to expand the next level.
					filePath = filePath.replace(rootFilePath.endsWith(File.separator) ? rootFilePath : rootFilePath + File.separator, "");
					TreeNodeModel treeNodeModel = new TreeNodeModel();
					treeNodeModel.setText(file.getName());
					treeNodeModel.setId(filePath);
					File[] children = file.listFiles();
					if (children != null && children.length > 0) {
						for (File child : children) {
							if (child.isDirectory()) {
								// A node becomes a non-leaf only when it holds at least one
								// subdirectory; a directory with only files keeps the default leaf
								// setting of TreeNodeModel.
								treeNodeModel.setLeaf(false);
							}
						}
					}

					// Only the direct subdirectories of the requested node are added, so each call
					// loads one level of the tree.
					treeModel.addNode(treeNodeModel, null);
				}
			}
		}

		return treeModel;
	}

	/**
	 * 返回当前目录下的所有文件信息<br> 如果给出的是文件目录则返回该目录下的所有文件信息<br>
	 * 如果给出的是文件则只返回该文件的信息<br>
	 *
	 * @param rootFilePath
	 * @param subFilePath
	 * @return 包含文件下对应信息的Map集合<br>
	 */
	public List<Map<String, String>> getDirectFileInfo(String rootFilePath, String subFilePath) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		if (subFilePath != null && subFilePath.contains("..")) {
			// 安全，不能突破
			return result;
		}

		File file = new File(rootFilePath + File.separator + subFilePath);
		// 如果是文件则显示当前文件属性
		if (file.isFile()) {
			// A path naming a file returns just that file's details; a path that does not exist
			// matches neither branch and returns an empty list.
			getOneFileInfo(result, file, rootFilePath);
		}
		// 如果是目录则遍历当前目录,并显示所有文件属性
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					// Subdirectories are skipped, so a directory listing holds only its files.
					if (child.isFile()) {
						getOneFileInfo(result, child, rootFilePath);
					}
				}
			}
		}

		return result;
	}

	/**
	 * 获得一个文件的信息
	 *
	 * @param result
	 *            结果集
	 * @param file
	 *            当前对象
	 */
	private void getOneFileInfo(List<Map<String, String>> result, File file, String rootFilePath) {
		// 获取文件大小
		long fileSize = file.length();
		// 文件名称
		String fileName = file.getName();
		// 文件长度
		DecimalFormat df = new DecimalFormat("0.00");
		// The thresholds use integer division: 1024 bytes stays "1024 B", 1536 gives "1.50 KB",
		// and the M unit starts at 1,049,600 bytes (1025 × 1024), e.g. 3,000,000 bytes give "2.86
		// M".
		String formatSize = fileSize > 1024 ? (fileSize / 1024 > 1024 ? df.format(fileSize / 1024.00 / 1024.00) + " M" : df.format(fileSize / 1024.00) + " KB") : String.valueOf(fileSize) + " B";
		// 最后更新时间
		String lastModified = DateUtil.formatDateTime(new Date(file.lastModified()), "yyyy-MM-dd HH:mm:ss");
		// 文件类型
		String[] fileTypeArray = fileName.split("\\.");
		String filePath = file.getAbsolutePath();
		filePath = filePath.replace(rootFilePath.endsWith(File.separator) ? rootFilePath : rootFilePath + File.separator, "");

		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("fileName", fileName);
		// fileLength keeps the raw byte count, so callers can sort or compare without parsing the
		// formatted size.
		resultMap.put("fileLength", String.valueOf(fileSize));
		resultMap.put("fileSize", formatSize);
		resultMap.put("lastModified", lastModified);
		// The type is the text after the last dot: "a.tar.gz" gives "gz", "README" gives "", and
		// ".bashrc" splits into "" and "bashrc" and so gives "bashrc".
		resultMap.put("fileType", fileTypeArray.length > 1 ? fileTypeArray[fileTypeArray.length - 1] : "");
		resultMap.put("filePath", filePath);
		result.add(resultMap);
	}

	/**
	 * 获取文件系统的根目录
	 *
	 * @param ssId
	 * @param authType
	 *            权限类型，INST/USER
	 * @return
	 */
	public String getRootFilePath(String ssId, String authType) {
		// 配置中定义了DIRECT_FILE_PATH的，根目录就从配置中取，否则使用用户的home目录
		String rootFilePath = JesConfig.getConfigValue(ssId.concat(".DIRECT_FILE_PATH"), System.getProperty("user.home") + File.separator);

		// 按法人的形式设置目录，使不同法人的数据相互隔离
		if ("INST".equalsIgnoreCase(authType)) {
			// With authType INST, matched case-insensitively, each institution gets its own
			// subfolder of the configured root; any other authType shares the root itself.
			rootFilePath = rootFilePath + File.separator + LoginManager.getLogin().getInstId();
		}

		logger.debug("文件系统根路径配置为:{}", rootFilePath);
		File file = new File(rootFilePath);
		// The root is never created here, so a missing directory fails the request instead of
		// silently returning empty results.
		if (!file.exists()) {
			logger.error("配置的文件根路径[{}]不存在，请检查...", rootFilePath);
			throw new JesMetaDataDefineException("配置的文件根路径[" + rootFilePath + "]不存在，请检查...");
		}

		// The absolute path is returned so that stripping the root prefix from a child's
		// getAbsolutePath in the other methods matches.
		return file.getAbsolutePath();
	}

	public List<Map<String, String>> searchFileFromRootPath(String rootFilePath, String fileName) {
		List<Map<String, String>> result = new ArrayList<>();

		// The root is passed twice: the first copy stays fixed for building relative paths, and
		// the second is the directory currently being scanned.
		getFileByName(rootFilePath, rootFilePath, fileName, result);

		return result;
	}

	private void getFileByName(String root, String path, String fileName, List<Map<String, String>> result) {
		File[] files = new File(path).listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.isFile()) {
					String name = file.getName();
					// The match is a case-sensitive substring test, so an empty fileName matches
					// every file.
					if (name.contains(fileName)) {
						getOneFileInfo(result, file, root);
					}
				}
				// Every subdirectory is searched recursively, so a single call walks the whole
				// tree below the root.
				if (file.isDirectory()) {
					String filePath = file.getPath();// 只含文件路径
					getFileByName(root, filePath, fileName, result);
				}
			}
		}
	}
}
