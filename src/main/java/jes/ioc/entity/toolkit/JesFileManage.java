/*
 * Mutable bean describing a managed file: name, version, type, description, uploader, upload and
 * end dates, size, delete sign, checker and fields f1 to f3. The fileKey, ssId and catalogueKey
 * fields come from JesFileManageKey.
 */
package jes.ioc.entity.toolkit;

public class JesFileManage extends JesFileManageKey {
	private String fileName;
	/**
	 * Unlike in JesFileBlob, versions here is a plain field and not part of the key, so the key
	 * names a file without naming a version.
	 */
	private String versions;
	private String fileType;
	private String fileDesc;
	private String uploadingUser;
	private String uploadingDate;
	private String endDate;
	/**
	 * Size is a String, so no numeric range is checked and any arithmetic needs the caller to
	 * parse it first.
	 */
	private String fileSize;
	/**
	 * The delete sign is stored as given; setting it does not remove anything.
	 */
	private String delSign;
	private String checkUser;
	private String f1;
	private String f2;
	private String f3;

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getVersions() { return versions; }
	public void setVersions(String versions) { this.versions = versions; }
	public String getFileType() { return fileType; }
	public void setFileType(String fileType) { this.fileType = fileType; }
	public String getFileDesc() { return fileDesc; }
	public void setFileDesc(String fileDesc) { this.fileDesc = fileDesc; }
	public String getUploadingUser() { return uploadingUser; }
	public void setUploadingUser(String uploadingUser) { this.uploadingUser = uploadingUser; }
	public String getUploadingDate() { return uploadingDate; }
	public void setUploadingDate(String uploadingDate) { this.uploadingDate = uploadingDate; }
	public String getEndDate() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
	public String getFileSize() { return fileSize; }
	public void setFileSize(String fileSize) { this.fileSize = fileSize; }
	public String getDelSign() { return delSign; }
	public void setDelSign(String delSign) { this.delSign = delSign; }
	public String getCheckUser() { return checkUser; }
	public void setCheckUser(String checkUser) { this.checkUser = checkUser; }
	public String getF1() { return f1; }
	public void setF1(String f1) { this.f1 = f1; }
	public String getF2() { return f2; }
	public void setF2(String f2) { this.f2 = f2; }
	public String getF3() { return f3; }
	public void setF3(String f3) { this.f3 = f3; }
}
