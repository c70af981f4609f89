/*
 * Holds parsed parameter values keyed by API node.
 */
package com.ralsadex.navigator.connectionService.system;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class SystemParamsApiResult {
	private TreeMap<SystemParamsApiNode, String> map;
	
	public SystemParamsApiResult() {
		// Orders entries by setting key rather than by enum order, so iteration and toString
		// follow the keys, and two nodes with the same key share one entry.
		map = new TreeMap<SystemParamsApiNode, String>(new Comparator<SystemParamsApiNode>() {
			@Override
			public int compare(SystemParamsApiNode node1, SystemParamsApiNode node2) {
				return node1.params.key.compareTo(node2.params.key);
			}
		});
	}
	
	public void set(SystemParamsApiNode node, String value) {
		// A null node is ignored, while a null value is stored as given.
		if (node != null) {
			map.put(node, value);
		}
	}
	
	public Map<SystemParamsApiNode, String> getMap() {
		return map;
	}
	
	public String toString() {
		return map.toString();
	}
}
