/*
 * Pairs two values fixed at construction, such as SQL text (v1) with its parameters (v2).
 */
package jes.tools;

public class TwoValues<A, B> {
	private final A v1;
	private final B v2;

	public TwoValues(A v1, B v2) {
		this.v1 = v1;
		this.v2 = v2;
	}

	public A getV1() {
		return v1;
	}

	public B getV2() {
		return v2;
	}
}
