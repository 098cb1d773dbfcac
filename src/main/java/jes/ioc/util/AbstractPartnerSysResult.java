/*
 * Base for results sent back to a partner system. It holds a map of result messages and leaves to
 * subclasses how the servlet response gets its content type, headers and body.
 */
package jes.ioc.util;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public abstract class AbstractPartnerSysResult {

    /**
     * Null after the no-argument constructor until setResultMsg is called.
     */
    private Map<String, String> resultMsg;

    public AbstractPartnerSysResult() {
    }

    public AbstractPartnerSysResult(Map<String, String> resultMsg) {
        this.resultMsg = resultMsg;
    }

    /**
     * @return the resultMsg
     */
    public Map<String, String> getResultMsg() {
        return resultMsg;
    }

    /**
     * @param resultMsg the resultMsg to set
     */
    public void setResultMsg(Map<String, String> resultMsg) {
        this.resultMsg = resultMsg;
    }

    public abstract void setContentType(HttpServletResponse response);

    public abstract void addHeader(HttpServletResponse response);

    public abstract void writeResponse(HttpServletResponse response);
}
