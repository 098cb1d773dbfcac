/*
 * Creates and reads per-partner key material in a "keystore" directory under the user's home. The
 * material is either a JKS keystore holding a new 2048-bit RSA pair with a certificate built here,
 * or an uploaded public-key certificate file. Both paths derive from sysId, and generateSecretKey
 * and importPartnerPubKey delete both files before writing, so each call replaces what the partner
 * had. verify reads the public key from the keystore if present, else from the .cer file, and
 * checks a hex-encoded SHA1WithRSA signature.
 */
package jes.ioc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import jes.utils.IOUtil;
import jes.utils.StringUtil;
import jes.utils.third.ByteStringUtil;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * 程序自动完成密钥或者公钥证书的生成
 */
public class CertificateUtil {

    /**
     * Keystore type passed to KeyStore.getInstance for both writing and reading.
     */
    public static final String KEY_STORE = "JKS";

    public static final String RSA = "RSA";

    public static final String SHA1WithRSA = "SHA1WithRSA";

    private static final Logger logger = LoggerFactory.getLogger(CertificateUtil.class);

    /**
     * KEYSIZE的推荐值为2048 The size to use when generating keys.
     */
    private static final int KEYSIZE = 2048;

    /**
     * VALIDITY Number of days till keys and certificates expire.
     */
    private static final long VALIDITY = 1096L;

    /**
     * 证书颁发者信息
     * 
     * C:Country、ST:State（Province Name）、L：Locality（city or other name）、O：Organization（company name）、
     * OU（Organizational Unit Name）、CN（Common Name或Hosted Name）
     */
    static String CERTIFICATE_ISSUER = "C=China,"
            +"ST=beijing,"
            +"L=beijing,"
            +"O=exampleorg,"
            +"OU=IT,"
            +"CN=exampleorg";

    /**
     * Used whenever a blank store password is given, both when writing and when loading. A
     * keystore written this way can therefore be opened by verify with a blank password.
     */
    public static final String DEFAULT_KEYSTORE_PASSWORD = "123456";

    /**
     * Registers BouncyCastle once at class load, before any certificate is generated.
     */
    static
    {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 生成密钥或者证书
     * @param sysId 分配给外部系统的唯一标识
     * @param password 分配给外部系统的访问密码
     * @param commonName 证书用户姓名或主机名、域名、IP地址
     * @param organizationalUnit 证书用户部门
     * @param organization 证书用户所在企业名称
     * @param city 证书用户所在城市名称
     * @param state 证书用户所在省市
     * @param country 证书用户所在国家或地区
     * @param keyPassword 伙伴系统的密钥访问口令
     */
    public static void generateSecretKey(String sysId,String password,String commonName,String organizationalUnit,
                                         String organization,String city,String state,String country,String keyPassword)
            throws Exception{
        String fileName=getKeyStoreFileNameBySysId(sysId);
        // Deletes any existing keystore and uploaded certificate for this sysId, and creates the
        // directory if needed.
        resetKeyStoreDir(sysId);
        //keyStore的密码为必须，若为空则使用默认密码，由系统统一管理
        if(StringUtil.isBlank(password))
            password=DEFAULT_KEYSTORE_PASSWORD;
        char[] pwdArray=password.toCharArray();
        KeyStore ks = KeyStore.getInstance(KEY_STORE);
        // Loading from a null stream starts an empty in-memory keystore instead of reading a file.
        ks.load(null,pwdArray);// 加载keystore
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(RSA);
        keyPairGenerator.initialize(KEYSIZE);
        KeyPair keyPair = keyPairGenerator.generateKeyPair(); //生成公钥和私钥
        PrivateKey privateKey = keyPair.getPrivate(); //获得私钥
        X509Certificate[] chain = new X509Certificate[1];
        String certificateUser=getCertificateUser(commonName, organizationalUnit, organization,
                city, state,  country);//organization  伙伴单位名   country  国家
        //需要通过keyPair生成一个公钥证书
        chain[0] = getCert(keyPair, certificateUser);
        //设置条目的私钥和相关联的证书链
        ks.setKeyEntry(sysId, privateKey, keyPassword.toCharArray(), chain);
        // The entry's alias is sysId, which getSysPublicKey later uses to find the certificate.
        // The private key is protected by keyPassword, kept apart from the store password, and
        // keyPassword has no default, so it must not be null.
        FileOutputStream fos = new FileOutputStream(fileName);
        ks.store(fos, pwdArray);
        IOUtil.closeQuietly(fos);
    }

    /**
     * 根据伙伴系统编号获取伙伴系统的keystore文件路径名称
     * @param sysId
     * @return
     */
    public static String getKeyStoreFileNameBySysId(String sysId){
        // For example, with user.home "/home/app" and sysId "P01" this gives
        // "/home/app/keystore/P01.jks".
        return getKeyStoreDir()+File.separator+sysId+".jks";
    }

    /**
     * 根据伙伴系统编号获取伙伴系统keystore文件对应的公钥文件
     * @param sysId
     * @return
     */
    public static String getPublicKeyNameBySysId(String sysId){
        // Same directory as the keystore; for sysId "P01" the file is "P01_publickey.cer".
        return getKeyStoreDir()+File.separator+sysId+"_publickey.cer";
    }

    /**
     * 获取keyStore存放路径
     * @return
     */
    public static String getKeyStoreDir(){
        return System.getProperty("user.home").concat(File.separator).concat("keystore");
    }

    /**
     * 删除该伙伴系统已有的证书相关文件，并在关键文件目录不存在时创建该目录
     */
    private static void resetKeyStoreDir(String sysId){
        clearSysIdSysKeyStore(sysId);
        String dir=getKeyStoreDir();
        File dirFile=new File(dir);
        // mkdirs also creates any missing parent directories.
        if(!dirFile.exists()||dirFile.isFile()){
            dirFile.mkdirs();
        }
    }

    /**
     * 根据伙伴系统编号删除对应的文件
     * @param sysId
     */
    public static void clearSysIdSysKeyStore(String sysId){
        String fileName=getKeyStoreFileNameBySysId(sysId);
        String publicKeyName=getPublicKeyNameBySysId(sysId);
        File sysKeyStoreFile=new File(fileName);
        File publicKeyFile=new File(publicKeyName);
        // Removes the keystore and the uploaded certificate when they exist; files that are
        // missing are skipped.
        if(sysKeyStoreFile.exists()){
            sysKeyStoreFile.delete();
            logger.info("删除KeyStore文件："+fileName);
        }
        if(publicKeyFile.exists()){
            publicKeyFile.delete();
            logger.info("删除publicKey文件："+fileName);
        }
    }

    /**
     * 获取对应的publicKey 通过publicKey验证数字签名的正确性
     * @param sysId 伙伴系统编号
     * @param password keystore访问密码
     * @param plainText 需要验证的明文
     * @param sign 数字签名
     * @return
     * @throws Exception
     */
    public static boolean verify(String sysId,String password,String plainText,String sign) throws Exception{
        // The keystore takes priority over an uploaded certificate when both somehow exist.
        PublicKey publicKey=getSysPublicKey(sysId,password);
        return verify(plainText,sign,publicKey);
    }

    /**
     * 根据伙伴系统编号及密码获取对应的公钥
     * @param sysId 伙伴系统编号
     * @param password keystore访问密码
     * @return
     */
    private static PublicKey getSysPublicKey(String sysId,String password)throws Exception{
        String keyStoreFileName=getKeyStoreFileNameBySysId(sysId);
        PublicKey publicKey=null;
        File file=new File(keyStoreFileName);
        // Reads the certificate stored under the alias sysId, the alias generateSecretKey writes.
        if(file.exists()){
            if(StringUtil.isBlank(password))
                password=DEFAULT_KEYSTORE_PASSWORD;
            InputStream inputStream = new FileInputStream(keyStoreFileName);
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            try {
                keyStore.load(inputStream,password.toCharArray());
            } finally {
                IOUtil.closeQuietly(inputStream);
            }
            Certificate certificate=keyStore.getCertificate(sysId);
            publicKey=certificate.getPublicKey();
        }else{
            // Falls back to the uploaded X.509 file and throws when neither file exists.
            String publicKeyFilePath=getPublicKeyNameBySysId(sysId);
            file=new File(publicKeyFilePath);
            if(!file.exists()) throw new Exception("证书相关文件不存在，请生成证书或者上传公钥文件！");
            InputStream inStream = new FileInputStream(file);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate oCert;
            try {
                oCert = (X509Certificate) cf
                        .generateCertificate(inStream);
            } finally {
                IOUtil.closeQuietly(inStream);
            }
            publicKey=oCert.getPublicKey();
        }
        return publicKey;
    }

    /**
     * 完成数字签名的验签过程
     * @param plainText 明文
     * @param sign 待验签数字签名
     * @param publicKey 公钥验签
     * @return
     * @throws Exception
     */
    private static boolean verify(String plainText,String sign,PublicKey publicKey) throws Exception{
        Signature signature = Signature.getInstance(SHA1WithRSA);
        signature.initVerify(publicKey);
        // getBytes uses the platform default charset, so the signer must encode the plain text the
        // same way.
        signature.update(plainText.getBytes());
        // The signature arrives as hex text and is decoded to raw bytes before verification.
        byte[] signDecode=ByteStringUtil.hex2byte(sign.getBytes());
        return signature.verify(signDecode);
    }

    /**
     * 根据keyPair生成一个公钥证书，keyPair可以由keystore里获得，也可以实时获得
     * @param keyPair 秘钥对
     * @param certificateUser X509格式的证书使用者名称
     * @return
     * @throws Exception
     */
    public static X509Certificate getCert(KeyPair keyPair,String certificateUser)
            throws Exception
    {
        PublicKey publicKey=keyPair.getPublic();
        X509V3CertificateGenerator x509V3CertificateGenerator = new X509V3CertificateGenerator();
        // Every certificate gets the same serial number, ten.
        x509V3CertificateGenerator.setSerialNumber(BigInteger.TEN);
        x509V3CertificateGenerator.setIssuerDN(new X500Principal(CERTIFICATE_ISSUER));
        x509V3CertificateGenerator.setSubjectDN(new X500Principal(certificateUser));
        // Expiry is 1096 days ahead: 1096 × 86,400,000 = 94,694,400,000 ms. This is computed in
        // long arithmetic because VALIDITY is long.
        x509V3CertificateGenerator.setNotAfter(new Date(System.currentTimeMillis() + VALIDITY * 24 * 60 * 60
                * 1000));
        x509V3CertificateGenerator.setNotBefore(new Date(System.currentTimeMillis()));
        x509V3CertificateGenerator.setSignatureAlgorithm(SHA1WithRSA);
        x509V3CertificateGenerator.setPublicKey(publicKey);
        Security.addProvider(new BouncyCastleProvider());
        // Signed with the pair's own private key, while the issuer name comes from
        // CERTIFICATE_ISSUER rather than the subject.
        return x509V3CertificateGenerator.generate(keyPair.getPrivate());
    }

    private static String getCertificateUser(String commonName,String organizationalUnit,
                                             String organization,String locality, String state,String country){
        // Builds the DN in the order C, ST, L, O, OU, CN, with a default for each blank part. For
        // example, only commonName "host1" gives
        // "C=China,ST=beijing,L=beijing,O=exampleorg,OU=IT,CN=host1".
        StringBuffer certificateUser=new StringBuffer();
        certificateUser.append("C=").append(StringUtil.isBlank(country)?"China":country);
        certificateUser.append(",ST=").append(StringUtil.isBlank(state)?"beijing":state);
        certificateUser.append(",L=").append(StringUtil.isBlank(locality)?"beijing":locality);
        certificateUser.append(",O=").append(StringUtil.isBlank(organization)?"exampleorg":organization);
        certificateUser.append(",OU=").append(StringUtil.isBlank(organizationalUnit)?"IT":organizationalUnit);
        certificateUser.append(",CN=").append(StringUtil.isBlank(commonName)?"exampleorg":commonName);
        return certificateUser.toString();
    }

    public static void main(String[] args) {
        String originalData = "这是一首简单的小情歌！";
        System.out.println("originalData:" + originalData);

    }

    public static void importPartnerPubKey(MultipartFile file,String sysId)throws Exception{
        // Clearing also deletes any generated keystore, so verify then uses the uploaded
        // certificate.
        resetKeyStoreDir(sysId);//如果存在证书相关文件则首先清空
        String publicKeyName=getPublicKeyNameBySysId(sysId);
        File publicKeyFile=new File(publicKeyName);
        publicKeyFile.createNewFile();
        InputStream in = file.getInputStream();
        FileOutputStream fos = new FileOutputStream(publicKeyName);
        try {
            // The bytes are copied unchanged; the file is parsed as X.509 only later, when verify
            // reads it.
            IOUtil.copy(in, fos);
            fos.flush();
        } finally {
            IOUtil.closeQuietly(in);
            IOUtil.closeQuietly(fos);
        }
    }
}
