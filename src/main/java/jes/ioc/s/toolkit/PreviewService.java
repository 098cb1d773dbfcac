/*
 * Streams a file to the HTTP response for inline display in the browser, taking the bytes from a
 * database query, a file path or an existing stream. All three routes end in showPreview. It picks
 * a content type from the PREVIEW_CONTENT_TYPE dictionary, falling back to a built-in extension
 * table, then resets the response, copies the bytes and closes the input. A file path that cannot
 * be opened is answered with a plain-text message.
 */
package jes.ioc.s.toolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.IOUtil;
import jes.utils.MapUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 基于输入流的预览
 */
@Service
public class PreviewService {

    private static final Logger logger = Logger.getLogger(PreviewService.class);

    @Autowired
    private DictionaryService dictionaryService;

    /**
     * Fallback content types keyed by upper-case file extension, used when the dictionary has no
     * usable entry for the type.
     */
    private static final Map<String, String> DEFAULT_CONTENT_TYPE_MAP = Collections.unmodifiableMap(MapUtil.mapAnyString(
            new String[] { "TXT","text/plain;charset=GBK", "PDF","application/pdf", "PNG","image/png", "JPEG","image/jpeg",
                    "JPG","image/jpeg", "GIF","image/gif", "UTF8","text/html;charset=UTF-8", "HTML","text/html;charset=UTF-8",
                    "HTM","text/plain;charset=utf-8", "JS","text/plain;charset=utf-8", "CSS","text/plain;charset=utf-8",
                    "TIF","image/tiff", "BMP","application/x-bmp", "XLS","text/html;charset=UTF-8",
                    "XLSX","text/html;charset=UTF-8", "DOC","text/html;charset=UTF-8", "DOCX","text/html;charset=UTF-8" }));

    /**
     * 从数据库中查出文件流之后显示
     * <p>该方法要求rowset中的第一列为文件二进制流，第二列为对应的扩展名
     * @param response
     * @param sql 要求至少包含两个字段，第一个字段为二进制数据流，第二个字段为对应扩展名
     * @param fileType 文件类型，为空时取第二个字段
     * @param queryArgs sql中的查询参数，可为空
     */
    public void showPreviewFromDB(final HttpServletResponse response,
                                    String sql, @RequestParam(required = false,value = "fileType") final String fileType, Object... queryArgs) {
        // processRow runs once per result row, so a query returning several rows streams each one
        // into the same response, and each call resets it first.
        JdbcSupportDAO.getJdbcTemplate().query(sql, new RowCallbackHandler() {
        	@Override
            public void processRow(ResultSet rs) throws SQLException {
                InputStream fileInput = rs.getBinaryStream(1);
                // A non-null fileType argument overrides the extension from the second column.
                String previewType = fileType==null?rs.getString(2):fileType;
                showPreview(response, fileInput, previewType);
            }
        }, queryArgs);
    }

    /**
     * 从路径中读取文件流之后显示
     * @param response
     * @param filePath 文件路径
     */
    public void showPreviewFromPath(final HttpServletResponse response, @RequestParam("filePath") String filePath) {
        InputStream fileInput = null;
        try {
            // The file is opened before anything is written, so a missing or unreadable file can
            // still be answered with a text message.
            fileInput = new FileInputStream(new File(filePath));
        } catch (IOException e) {
            logger.warn("预览文件异常", e);
            returnErrorMsg(response, "文件不存在:"+filePath);
            return;
        }
        // The type is the text after the last dot: "reports/a.pdf" gives "pdf". A path without a
        // dot yields the whole path, since lastIndexOf returns -1.
        String fileType = filePath.substring(filePath.lastIndexOf(".")+1, filePath.length());
        showPreview(response, fileInput, fileType);
    }
    
    /**
     * 根据输入流显示
     * @param response
     * @param fileInput 文件输入流
     * @param fileType 文件类型
     */
    public void showPreviewByStream(HttpServletResponse response, InputStream fileInput, String fileType) {
        showPreview(response, fileInput, fileType);
    }

    private void showPreview(HttpServletResponse response, InputStream fileInput, String fileType) {
        // Looks up the upper-cased type in the cached dictionary; a present entry is itself a map
        // whose "value" holds the content type.
        Map<String, String> contentTypeDict = dictionaryService.getDictMapFromCache("PREVIEW_CONTENT_TYPE").get(fileType.toUpperCase());
        try {
        	String dictType;
        	if(contentTypeDict == null){
        		//字典中未配置时使用默认类型
                dictType = DEFAULT_CONTENT_TYPE_MAP.get(fileType.toUpperCase());
        		if(dictType == null){
        			logger.warn("不支持的预览类型["+fileType+"]，请在字典[PREVIEW_CONTENT_TYPE]中配置");
        		}
        	}else{
        		dictType = contentTypeDict.get("value");
        	}
        	// Also covers a dictionary entry without a "value", which falls back to the built-in
        	// table; a type found in neither leaves the content type null.
        	String contentType = dictType != null ? dictType : DEFAULT_CONTENT_TYPE_MAP.get(fileType.toUpperCase());
            // Resetting clears any headers and buffered output written earlier, so the file bytes
            // become the only body.
            response.reset();
            response.setContentType(contentType);
            response.addHeader("Content-Disposition", "inline; filename=preview." + fileType);
            IOUtil.copy(fileInput, response.getOutputStream());
            response.getOutputStream().flush();
            response.flushBuffer();
        } catch (IOException e) {
            logger.warn("预览文件异常", e);
        } finally {
            // The input stream is closed whether or not the copy succeeded; an IOException during
            // the copy is logged, not rethrown.
            IOUtil.closeQuietly(fileInput);
        }
    }

    /**
     * 返回错误提示信息
     */
    private void returnErrorMsg(HttpServletResponse response, String msg){
        response.setContentType("text/plain");
        try {
            response.getWriter().write(msg);
            response.flushBuffer();
		} catch (IOException e) {
			logger.warn("预览文件异常", e);
		}
    }

    public static void main(String[] args) throws UnsupportedEncodingException {
    	"億".getBytes("GBK");
    }
    
}
