/*
 * Runs one handler call per row on a mapper of a batch-mode session, then flushes and commits, so
 * the rows reach the database together.
 */
package jes.pub.runtime.dao;

import java.util.List;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/** Runs a mapper call for each row in one MyBatis batch, in one transaction: all rows or none. */
@Repository
public class MybatisBatchDAO {

	@Autowired
	private SqlSessionFactory sqlSessionFactory;

	@Transactional(rollbackFor = Exception.class)
	public <M, T> void execute(Class<M> mapperClass, BatchHandler<M, T> handler) {
		List<T> datas = handler.getDatas();
		if (datas == null || datas.isEmpty()) {
			return;
		}
		// With the BATCH executor, mapper calls are queued and only sent at flushStatements below.
		SqlSession session = sqlSessionFactory.openSession(ExecutorType.BATCH);
		try {
			M mapper = session.getMapper(mapperClass);
			for (T data : datas) {
				handler.doIt(mapper, data);
			}
			session.flushStatements();
			session.commit();
		} finally {
			// Closing in finally releases the session even when a handler call throws.
			session.close();
		}
	}
}
