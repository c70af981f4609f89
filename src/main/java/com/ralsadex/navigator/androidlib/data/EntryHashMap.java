package com.ralsadex.navigator.androidlib.data;

import java.util.HashMap;

/**
 * this class is extended from {@link HashMap} which can convert a key to an
 * entry with a tuple
 * 
 * 
 * @param <K>
 * @param <V>
 */
public class EntryHashMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 2145271716687387117L;

	/**
	 * convert key to a tuple
	 * 
	 * @param key
	 * @return entry
	 * @see Tuple.TupleOfTwo
	 */
	public Tuple.TupleOfTwo<K, V> getEntry(K key) {
		// A missing key and a key mapped to null both give a tuple whose value is null.
		V value = get(key);

		return new Tuple.TupleOfTwo<K, V>(key, value);
	}
}
