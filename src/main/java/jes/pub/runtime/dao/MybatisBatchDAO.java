package jes.pub.runtime.dao;

import java.util.List;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/** Runs a mapper call for each row in one MyBatis batch. */
@Repository
public class MybatisBatchDAO {

	@Autowired
	private SqlSessionFactory sqlSessionFactory;

	public <M, T> void execute(Class<M> mapperClass, BatchHandler<M, T> handler) {
		List<T> datas = handler.getDatas();
		if (datas == null || datas.isEmpty()) {
			return;
		}
		SqlSession session = sqlSessionFactory.openSession(ExecutorType.BATCH);
		try {
			M mapper = session.getMapper(mapperClass);
			for (T data : datas) {
				handler.doIt(mapper, data);
			}
			session.flushStatements();
			session.commit();
		} finally {
			session.close();
		}
	}
}
