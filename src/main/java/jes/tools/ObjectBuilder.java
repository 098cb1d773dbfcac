package jes.tools;

/** Builds a value on demand, e.g. for a cache miss. */
public interface ObjectBuilder<T> {
	T getObject();
}
