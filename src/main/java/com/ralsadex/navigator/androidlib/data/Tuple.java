/*
 * Immutable pair holder: TupleOfTwo keeps two values of any types in public final fields.
 */
package com.ralsadex.navigator.androidlib.data;

public class Tuple {
	private Tuple() {}

	public static class TupleOfTwo<A, B> {
		public final A first;
		public final B second;

		public TupleOfTwo(A first, B second) {
			this.first = first;
			this.second = second;
		}
	}
}
