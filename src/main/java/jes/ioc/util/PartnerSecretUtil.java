/*
 * Encrypts and decrypts partner payloads with a cipher chosen by name: "AES", "DES" or "SM4". Each
 * name delegates to a helper with the given key. Any other name leaves the result empty, which is
 * reported the same way as a cipher failure. Exceptions from the helpers are replaced by a message
 * naming the algorithm.
 */
package jes.ioc.util;

import jes.sm234.util.SM4Tools;
import jes.utils.StringUtil;
import jes.utils.third.AESEncrypter;
import jes.utils.third.DESEncrypter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PartnerSecretUtil {
    private static final Logger logger = LoggerFactory.getLogger(PartnerSecretUtil.class);

    public static String encrypt(String secretName,String secretKey,String secretParams) throws Exception{
        logger.info("加密参数:secretName={}",secretName);
        // The payload is checked before the algorithm name; secretKey is not checked here and goes
        // to the helper as given.
        if(StringUtil.isBlank(secretParams))
            throw new Exception("加密所需参数secretParams不可为空");
        if(StringUtil.isBlank(secretName))
            throw new Exception("加密所需参数secretName不可为空");
        String result="";
        try{
            if("AES".equals(secretName)){
                result=AESEncrypter.encrypt(secretParams,secretKey);
            }else if("DES".equals(secretName)){
                result=DESEncrypter.encrypt(secretParams,secretKey);
            }else if("SM4".equals(secretName)){
                result= SM4Tools.getEncStr(secretParams,secretKey);
            }
        }catch (Exception e){
            e.printStackTrace();
            throw new Exception("使用["+secretName+"]方式进行加密异常");
        }
        // Catches both an unmatched secretName and a helper returning a blank string, so a normal
        // return is never blank.
        if(StringUtil.isBlank(result))
            throw new Exception("使用["+secretName+"]方式进行加密异常");
        return result;
    }

    public static String decrypt(String secretName,String secretKey,String secretParams) throws Exception{
        logger.info("解密参数:secretName={},secretParams={}",new Object[]{secretName,secretParams});
        if(StringUtil.isBlank(secretParams))
            throw new Exception("解密所需参数secretParams不可为空");
        if(StringUtil.isBlank(secretName))
            throw new Exception("解密所需参数secretName不可为空");
        String result="";
        try{
            // Uses the same name matching as encrypt, so data must be decrypted with the name and
            // key used to encrypt it.
            if("AES".equals(secretName)){
                result=AESEncrypter.decrypt(secretParams,secretKey);
            }else if("DES".equals(secretName)){
                result=DESEncrypter.decrypt(secretParams,secretKey);
            }else if("SM4".equals(secretName)){
                result= SM4Tools.getDecStr(secretParams,secretKey);
            }
        }catch (Exception e){
            e.printStackTrace();
            // The message carries the algorithm name and the input that failed to decrypt.
            throw new Exception("使用["+secretName+"]方式进行解密异常，解密数据:["+secretParams+"]");
        }
        if(StringUtil.isBlank(result))
            throw new Exception("使用["+secretName+"]方式进行解密异常，解密数据:["+secretParams+"]");
        return result;
    }

}
