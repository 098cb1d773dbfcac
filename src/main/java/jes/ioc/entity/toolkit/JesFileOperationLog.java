/*
 * Mutable bean for one file operation entry. It adds the operating user, a description and fields
 * o1 to o3 to the operationDate, fileKey and ssId it inherits from JesFileOperationLogKey.
 * Accessors only store and return references.
 */
package jes.ioc.entity.toolkit;

public class JesFileOperationLog extends JesFileOperationLogKey {
	private String operationUser;
	private String operatioDesc;
	private String o1;
	private String o2;
	private String o3;

	public String getOperationUser() { return operationUser; }
	public void setOperationUser(String operationUser) { this.operationUser = operationUser; }
	public String getOperatioDesc() { return operatioDesc; }
	public void setOperatioDesc(String operatioDesc) { this.operatioDesc = operatioDesc; }
	public String getO1() { return o1; }
	public void setO1(String o1) { this.o1 = o1; }
	public String getO2() { return o2; }
	public void setO2(String o2) { this.o2 = o2; }
	public String getO3() { return o3; }
	public void setO3(String o3) { this.o3 = o3; }
}
