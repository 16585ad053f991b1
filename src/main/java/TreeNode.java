import java.util.Vector;

public final class TreeNode {
	/**
	 * The display name of this node.
	 */
	private String name;
	/**
	 * The child items of this node, as a Vector of {@link MenuNode} objects.
	 */
	private Vector children;
	/**
	 * Whether this node has been expanded or not.
	 */
	protected boolean expanded = false;

	/**
	 * Creates a node with the given name.
	 */
	public TreeNode(String name) {
		this.name = name;
		children = new Vector();
	}

	/**
	 * Adds a child node to this node and sets this node as the parent column of
	 * the child and of each item in the child's item list.
	 */
	public final void addChild(MenuNode node) {
		// Links the node, and every entry of its item list, back to this column, which back()
		// follows to return upward.
		Vector items = node.getItemList();
		for (int i = 0; i < items.size(); i++) {
			((MenuNode) items.elementAt(i)).setParentColumn(this);
		}
		node.setParentColumn(this);
		children.addElement(node);
	}

	/**
	 * Returns the name of this node.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns the child item with the given index, or <code>null</code> if
	 * the index is out of range.
	 */
	public final MenuNode getChild(int index) {
		// This returns null out of range, so callers that use the cursor must keep it between 0
		// and getChildCount() - 1.
		if (index < 0 || index >= children.size()) {
			return null;
		}
		return (MenuNode) children.elementAt(index);
	}

	/**
	 * Returns the child items as a Vector of {@link MenuNode} objects.
	 */
	public final Vector getChildren() {
		return children;
	}

	/**
	 * Returns the number of child items of this node.
	 */
	public final int getChildCount() {
		return children.size();
	}
}
