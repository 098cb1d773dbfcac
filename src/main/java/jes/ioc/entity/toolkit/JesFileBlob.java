/*
 * Mutable bean holding file bytes together with a creator, an operation, a file type and fields b2
 * and b3, on top of the key fields from JesFileBlobKey.
 */
package jes.ioc.entity.toolkit;

public class JesFileBlob extends JesFileBlobKey {
	private String createUser;
	private String operation;
	private String fileType;
	private String b2;
	private String b3;
	/**
	 * The array reference is stored and returned as given, so changing its bytes after a set also
	 * changes what the getter returns.
	 */
	private byte[] fileBlob;

	public String getCreateUser() { return createUser; }
	public void setCreateUser(String createUser) { this.createUser = createUser; }
	public String getOperation() { return operation; }
	public void setOperation(String operation) { this.operation = operation; }
	public String getFileType() { return fileType; }
	public void setFileType(String fileType) { this.fileType = fileType; }
	public String getB2() { return b2; }
	public void setB2(String b2) { this.b2 = b2; }
	public String getB3() { return b3; }
	public void setB3(String b3) { this.b3 = b3; }
	public byte[] getFileBlob() { return fileBlob; }
	public void setFileBlob(byte[] fileBlob) { this.fileBlob = fileBlob; }
}
