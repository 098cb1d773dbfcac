package jes.pub.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;

/** A tree, written as JSON as the array of its root nodes. */
public class TreeModel {

	private final List<TreeNodeModel> roots = new ArrayList<>();
	/** the first node added for each id */
	private final Map<String, TreeNodeModel> nodes = new HashMap<>();
	/** roots whose parent id was not known when they were added */
	private final Map<TreeNodeModel, String> waiting = new LinkedHashMap<>();

	/** A null, empty or unknown parent id makes the node a root until that parent is added. */
	public void addNode(TreeNodeModel node, String parentId) {
		TreeNodeModel parent = parentId == null ? null : nodes.get(parentId);
		if (parent != null) {
			parent.addChild(node);
		} else {
			roots.add(node);
			if (parentId != null && !parentId.isEmpty()) {
				waiting.put(node, parentId);
			}
		}
		if (node.getId() != null && !nodes.containsKey(node.getId())) {
			nodes.put(node.getId(), node);
			for (Iterator<Map.Entry<TreeNodeModel, String>> it = waiting.entrySet().iterator(); it.hasNext();) {
				Map.Entry<TreeNodeModel, String> entry = it.next();
				if (entry.getKey() != node && entry.getValue().equals(node.getId())) {
					node.addChild(entry.getKey());
					roots.remove(entry.getKey());
					it.remove();
				}
			}
		}
	}

	@JsonValue
	public List<TreeNodeModel> getRoots() {
		return roots;
	}
}
