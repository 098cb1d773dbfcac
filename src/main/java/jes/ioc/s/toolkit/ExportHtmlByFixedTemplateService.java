/*
 * Renders an HTML download from a text template stored as a script of type "HTML_TEMPLATE",
 * merging it with a context. The context gets today's date, then the caller's conditions, then the
 * logged-in user id, so the conditions can override "today" but not "userId". On any failure, the
 * response is turned into an errorInfo.txt download holding the stack trace instead of the page.
 */
package jes.ioc.s.toolkit;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JesScriptService;
import jes.tools.calc.Context;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExportHtmlByFixedTemplateService {

    private static final Logger logger = LoggerFactory.getLogger(ExportHtmlByFixedTemplateService.class);

    @Autowired
    private JesScriptService jesScriptService;

    public void export(HttpServletResponse response, String ssId, String templateId, Map<String, String> conditionMap) throws IOException {

        try {
            /**
             * 拼装上下文参数
             */
            Context context = new Context();
            context.put("today", DateUtil.getToday());
            context.putAll(conditionMap);
            // Put after putAll, so a "userId" condition sent by the caller is replaced by the
            // logged-in user.
            context.put("userId", LoginManager.getUserId());

            /**
             * 获取HTML模板脚本信息
             */
            Map<String, Object> detailMap = jesScriptService.getScriptMap(templateId, ssId, "HTML_TEMPLATE");

            String source = (String) detailMap.get("SCRIPT_CONTENT");
            // The V1 column of the script record holds the download name; when it is blank, a
            // timestamped .html name is used.
            String fileName = (String) detailMap.get("V1");

            if (StringUtil.isBlank(fileName)) {
                fileName = DateUtil.getNow("yyyyMMddHHmmss") + ".html";
            }

            DownloadUtil.makeResponseHeader(response, fileName);

            TextTemplateUtil.mergingByString(source, context, response.getOutputStream());
        } catch (Exception e) {
            logger.error("exportExcelByTemplate：", e);

            DownloadUtil.makeResponseHeader(response, "errorInfo.txt");

            // The trace is written as UTF-8 with autoflush, and flushBuffer then commits it to the
            // client.
            e.printStackTrace(new PrintStream(response.getOutputStream(), true, "UTF-8"));
            response.flushBuffer();
        }

    }
}
