import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MenuNode {
    private int index;
    private Image icon;
    private TreeNode primary;
    private TreeNode secondary;
    private TreeNode items;
    private boolean checkable;
    private boolean checked;

    public MenuNode(int index, Image icon, boolean checkable, TreeNode primary) {
        this.index = index;
        this.icon = icon;
        this.primary = primary;
        this.items = new TreeNode(GlobalState.fileNames[this.index]);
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
        if (this.items != null && this.items.getChildren().size() > 0) {
            return true;
        }
        return false;
    }

    public final int getItemCount() {
        return this.items.getChildCount();
    }

    public final TreeNode getPrimary() {
        return this.primary;
    }

    public final void setPrimary(TreeNode listItem) {
        this.primary = listItem;
    }

    public final TreeNode getSecondary() {
        return this.secondary;
    }

    public final void setSecondary(TreeNode secondary) {
        this.secondary = secondary;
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

    public final boolean toggleChecked() {
        if (this.checkable) {
            this.checked = !this.checked;
        }
        return this.checked;
    }
}
