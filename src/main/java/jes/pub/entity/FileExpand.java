/*
 * Adds a file name, a description and raw bytes to the ssId and fileKey of FileExpandKey. The byte
 * array is stored and returned by reference.
 */
package jes.pub.entity;

public class FileExpand extends FileExpandKey {
	private String fileName;
	private String fileDesc;
	private byte[] fileBlob;

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFileDesc() { return fileDesc; }
	public void setFileDesc(String fileDesc) { this.fileDesc = fileDesc; }
	public byte[] getFileBlob() { return fileBlob; }
	public void setFileBlob(byte[] fileBlob) { this.fileBlob = fileBlob; }
}
