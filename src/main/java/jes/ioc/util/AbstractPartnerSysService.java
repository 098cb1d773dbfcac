/*
 * Contract for a partner-system transaction handler: call turns request parameters into a result
 * that writes itself to the response, and getTransCode identifies the handler.
 */
package jes.ioc.util;

import java.util.Map;

public interface AbstractPartnerSysService {

    public AbstractPartnerSysResult call(Map<String, String> reqParams);

    public String getTransCode();

    public String checkNotNull(Map<String, String> params);
}
