/*
 * Node of a TreeModel holding an id, text, an icon class, an expanded flag, fields other to other3
 * and a lazily created child list. Children are added only through the package-private addChild,
 * which TreeModel calls.
 */
package jes.pub.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/** A tree node. A node is a leaf until a child is added; children is left out when there is none. */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TreeNodeModel {

	private String id;
	private String text;
	private String iconCls;
	/**
	 * setLeaf can override this value, but any later addChild sets it back to false.
	 */
	private boolean leaf = true;
	private boolean expanded;
	private String other;
	private String other1;
	private String other2;
	private String other3;
	private List<TreeNodeModel> children;

	/**
	 * The first call on a childless node creates the list, so children goes from null to one
	 * element and leaf goes from true to false. Later calls only append.
	 */
	void addChild(TreeNodeModel child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
		leaf = false;
	}

	/**
	 * Returns the live list, or null if no child was ever added, so callers must check for null.
	 */
	public List<TreeNodeModel> getChildren() {
		return children;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getOther1() {
		return other1;
	}

	public void setOther1(String other1) {
		this.other1 = other1;
	}

	public String getOther2() {
		return other2;
	}

	public void setOther2(String other2) {
		this.other2 = other2;
	}

	public String getOther3() {
		return other3;
	}

	public void setOther3(String other3) {
		this.other3 = other3;
	}
}
