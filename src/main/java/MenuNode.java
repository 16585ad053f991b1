/*
 * Menu entry that keeps its position in GlobalState.menuTexts, an icon, an optional checked flag
 * and three TreeNode links. These are the parent column it belongs to, its own column, and an
 * items node titled with its menu text whose children are its sub-items. Columns are set by the
 * caller; the items node is made here.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MenuNode {
    private int index;
    private Image icon;
    private TreeNode parentColumn;
    private TreeNode column;
    private TreeNode items;
    private boolean checkable;
    private boolean checked;

    public MenuNode(int index, Image icon, boolean checkable, TreeNode parentColumn) {
        this.index = index;
        this.icon = icon;
        this.parentColumn = parentColumn;
        // index must be a valid position in GlobalState.menuTexts, since the items node's title is
        // read from it.
        this.items = new TreeNode(GlobalState.menuTexts[this.index]);
        this.checkable = checkable;
        this.checked = false;
    }

    public final int getIndex() {
        return this.index;
    }

    public final Image getIcon() {
        return this.icon;
    }

    public final Vector getItemList() {
        return this.items.getChildren();
    }

    public final boolean hasItems() {
        // True only when the items node has at least one child.
        if (this.items != null && this.items.getChildren().size() > 0) {
            return true;
        }
        return false;
    }

    public final int getItemCount() {
        return this.items.getChildCount();
    }

    public final TreeNode getParentColumn() {
        return this.parentColumn;
    }

    public final void setParentColumn(TreeNode parentColumn) {
        this.parentColumn = parentColumn;
    }

    public final TreeNode getColumn() {
        return this.column;
    }

    public final void setColumn(TreeNode column) {
        this.column = column;
    }

    public final TreeNode getItems() {
        return this.items;
    }

    public final boolean isCheckable() {
        return this.checkable;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    /**
     * Non-checkable nodes keep checked at its initial false, so they always return false.
     * Otherwise the flag flips and its new value is returned.
     */
    public final boolean toggleChecked() {
        if (this.checkable) {
            this.checked = !this.checked;
        }
        return this.checked;
    }
}
