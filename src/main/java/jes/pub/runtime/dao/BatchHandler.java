package jes.pub.runtime.dao;

import java.util.List;

/** One batch for {@link MybatisBatchDAO}: the rows and what to do with each on the mapper. */
public interface BatchHandler<M, T> {

	void doIt(M mapper, T data);

	List<T> getDatas();
}
