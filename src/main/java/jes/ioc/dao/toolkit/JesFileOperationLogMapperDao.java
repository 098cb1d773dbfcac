/*
 * Declares no methods, so it adds no queries to JesFileOperationLogMapper.
 */
package jes.ioc.dao.toolkit;

public interface JesFileOperationLogMapperDao {
}
