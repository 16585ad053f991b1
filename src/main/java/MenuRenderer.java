import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a cascading popup menu with MIDP APIs.
 */
public final class MenuRenderer {
	/**
	 * The virtual root of the menu tree.
	 */
	private TreeNode root;
	/**
	 * The item currently being selected.
	 */
	private int cursor;
	/**
	 * The stack for opened menu list.
	 */
	private Vector openStack;
	/**
	 * The menu node which contains the current visible columns.
	 */
	private TreeNode current;
	/**
	 * Whether this menu is active or not.
	 */
	private boolean active;
	/**
	 * The listener to the menu's action.
	 */
	private MenuListener listener;

	private Font font;
	private int itemHeight;
	/**
	 * The width of each column and the horizontal shift of each column.
	 */
	private int[] widths = new int[3];
	private int[] offsets;
	/**
	 * The overlap between a column and the next column.
	 */
	private int gap = 12;
	/**
	 * The padding between the text and the edges of a column.
	 */
	private int padding = 10;
	/**
	 * The cached background images of the columns.
	 */
	private Image[] columnFrames = new Image[3];

	/**
	 * Creates a menu whose root node has the given name.
	 */
	public MenuRenderer(String name) {
		this.root = new TreeNode(name);
		this.current = root;
		this.openStack = new Vector();
		this.cursor = 0;
		this.active = false;
	}

	/**
	 * Loads the menu and its submenus.
	 */
	public final void load(byte[] values, int fontIndex) {
		// The listener hears "remove all" before the old tree is dropped.
		if (listener != null) {
			listener.onResult("remove all", null);
		}
		root.getChildren().removeAllElements();
		// Create submenus.
		active = false;
		// The menu is left inactive, and setActive(true) must run before it draws or moves.
		this.font = Resources.fonts[fontIndex];
		this.itemHeight = Resources.fontHeights[fontIndex];
		for (int i = 0; i < values.length; i++) {
			// Each value selects one first-level node. menuRoutes[v] lists its second-level ids,
			// and layoutTable[v][j] lists the third-level ids under the j-th of those.
			int id = GlobalState.keyIndexes[values[i]];
			// 1st level.
			MenuNode node = new MenuNode(id, null, containsId(id), root);
			TreeNode parent1st = node.getItems();
			parent1st.expanded = false;
			// 2nd levels.
			for (int j = 0; j < GlobalState.menuRoutes[values[i]].length; j++) {
				int id2nd = GlobalState.menuRoutes[values[i]][j];
				MenuNode node2nd = new MenuNode(id2nd, null, containsId(id2nd), root);
				node2nd.setColumn(parent1st);
				TreeNode parent2nd = node2nd.getItems();
				parent2nd.expanded = false;
				// 3rd levels.
				for (int k = 0; k < GlobalState.layoutTable[values[i]][j].length; k++) {
					int id3rd = GlobalState.layoutTable[values[i]][j][k];
					MenuNode node3rd = new MenuNode(id3rd, null, containsId(id3rd), parent1st);
					node3rd.setColumn(parent2nd);
					syncMark(node3rd);
					parent2nd.addChild(node3rd);
				}
				syncMark(node2nd);
				parent1st.addChild(node2nd);
			}
			syncMark(node);
			root.addChild(node);
		}
		// Restore the navigation.
		openStack.removeAllElements();
		// Saved stack indexes pointed into the removed tree, so navigation restarts at the root.
		current = root;
		cursor = 0;
		System.gc();
	}

	private static boolean containsId(int id) {
		for (int i = GlobalState.xorKeyA.length - 1; i >= 0; i--) {
			if (id == GlobalState.xorKeyA[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks the given menu node as the stored state.
	 */
	private static void syncMark(MenuNode node) {
		int index = node.getIndex();
		for (int i = 0; i < GlobalState.xorKeyA.length; i++) {
			if (index == GlobalState.xorKeyA[i]) {
				// This loop ends only because toggleChecked flips isChecked. It copies
				// selectionFlags[i] from the first matching xorKeyA slot.
				while (GlobalState.selectionFlags[i] != node.isChecked()) {
					node.toggleChecked();
				}
				break;
			}
		}
	}

	/**
	 * Paints the open columns of this menu in the specified graphics object.
	 */
	public final void paint(Graphics g, int x0, int y0, int height, int maxLines) {
		int y = y0 - root.getChildCount() * height;
		// The font of the caller needs to be restored.
		Font oldFont = g.getFont();
		g.setFont(font);
		// Paint columns.
		if (height < 0) {
			// Negative spacing is clamped. Each row is itemHeight plus this extra height.
			height = 0;
		}
		// At depth 0, drawColumn ignores y and anchors the root column above the bottom bar.
		drawColumn(g, 0, y, itemHeight + height, root, 0);
		g.setFont(oldFont);
	}

	private void drawColumnFrame(int depth, int x, int y, int w, int h, Graphics g) {
		// One cached frame per depth, rebuilt only when the column size changes.
		if (columnFrames[depth] == null || columnFrames[depth].getWidth() != w || columnFrames[depth].getHeight() != h) {
			columnFrames[depth] = ThemeUtil.scaleFrame(Resources.popupFrame, w, h, 2);
		}
		g.drawImage(columnFrames[depth], x, y, Graphics.TOP | Graphics.LEFT);
	}

	private void drawColumn(Graphics g, int x, int y, int height, TreeNode node, int depth) {
		if (!active) {
			return;
		}
		// Draw the column recursively.
		if (depth > openStack.size()) {
			// Draws openStack.size() + 1 columns, the root plus one per entered level.
			return;
		}
		Vector items = node.getChildren();
		int childCount = items.size();
		int columnWidth = widths[depth];
		// Rows plus 8 pixels of frame, e.g. 4 rows of 20 give 88.
		int columnHeight = height * childCount + 8;
		// Treat the first menu specially.
		int top = depth == 0 ? GlobalState.screenHeight - Resources.bottomBar.getHeight() - columnHeight : y;
		int itemY = depth == 0 ? top + 5 : y + 5;
		// The deepest column highlights the live cursor. Ancestor columns highlight the index
		// saved on openStack when they were entered.
		int yCursor = (depth == openStack.size()) ? cursor : ((Integer) openStack.elementAt(depth)).intValue();
		// Every nested level adds the same shift, so the column at depth d moves d times
		// offsets[openStack.size()].
		x += (depth != 0) ? offsets[openStack.size()] : 0;
		// Create or reuse the background image.
		if (depth == 0) {
			drawColumnFrame(depth, x, top, columnWidth + 5, columnHeight, g);
		} else {
			drawColumnFrame(depth, x, top, columnWidth + 5, columnHeight, g);
		}
		// Paint all menu items of the column.
		for (int i = 0; i < childCount; ++i) {
			MenuNode item = (MenuNode) items.elementAt(i);
			int offset = x + padding;
			// Paint the menu icon, if any.
			if (item.getIcon() != null) {
				Image icon = item.getIcon();
				g.drawImage(icon, offset, itemY + (height - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				offset += icon.getWidth() + 2;
			}
			// The item is selected, if drawn in current column.
			g.setColor(yCursor == i ? Resources.colors[2] : Resources.colors[1]);
			String text = GlobalState.menuTexts[item.getIndex()];
			// Right-align the bracketed part of the text.
			if (node.getName().equals(GlobalState.menuTexts[31])) {
				// Every item text under this node must contain '['. Otherwise lastIndexOf returns
				// -1 and substring throws.
				int bracket = text.lastIndexOf('[');
				String label = text.substring(0, bracket);
				String keyHint = text.substring(bracket);
				g.drawString(label, offset, itemY + ((height - itemHeight) >> 1), Graphics.TOP | Graphics.LEFT);
				g.drawString(keyHint, offset - padding + columnWidth - (font.stringWidth(keyHint)), itemY
					+ ((height - itemHeight) >> 1), Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString(text, offset, itemY + ((height - itemHeight) >> 1), Graphics.TOP | Graphics.LEFT);
			}
			// Mark this item if it contains sub menus.
			if (item.hasItems()) {
				g.drawImage(Resources.arrowImage, x + columnWidth - (Resources.arrowImage.getWidth()) - 2,
					itemY + (height - Resources.arrowImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				// The pointer marks only the selected item of an ancestor column whose submenu is
				// open.
				if (openStack.size() > depth && i == yCursor) {
					AppUtils.drawImage(Resources.pointerImage, x + columnWidth + offsets[openStack.size()] - 9 - Resources.pointerImage.getWidth(),
						itemY + (height - Resources.pointerImage.getHeight()) / 2, g);
				}
			}
			if (item.isCheckable()) {
				if (item.isChecked()) {
					AppUtils.drawImage(Resources.markImages[1], x + columnWidth - Resources.markImages[1].getWidth(),
						itemY + (height - Resources.markImages[1].getHeight()) / 2, g);
				} else {
					AppUtils.drawImage(Resources.markImages[0], x + columnWidth - Resources.markImages[0].getWidth(),
						itemY + (height - Resources.markImages[0].getHeight()) / 2, g);
				}
			}
			// Move to next menu item.
			itemY += height;
		}
		TreeNode subNode = node.getChild(yCursor).getItems();
		int subHeight = height * subNode.getChildCount() + 8;
		// The submenu starts level with the selected row, and is pushed up if its bottom would
		// pass the bottom bar.
		top = (top + yCursor * height + subHeight >= GlobalState.screenHeight - Resources.bottomBar.getHeight()) ? GlobalState.screenHeight
			- Resources.bottomBar.getHeight() - subHeight
			: top + yCursor * height;
		try {
			drawColumn(g, x + columnWidth - gap, top, height, subNode, depth + 1);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the listener to the menu's actions.
	 */
	public final void setListener(MenuListener listener) {
		this.listener = listener;
	}

	/**
	 * Moves up the cursor of this menu.
	 */
	public final void moveUp() {
		if (!active) {
			return;
		}
		if (--cursor < 0) {
			cursor = current.getChildCount() - 1;
		}
	}

	/**
	 * Moves down the cursor of this menu.
	 */
	public final void moveDown() {
		if (!active) {
			return;
		}
		if (++cursor >= current.getChildCount()) {
			cursor = 0;
		}
	}

	/**
	 * Opens the sub menu of the selected item, if any.
	 * 
	 * @return a <code>boolean</code> indicates whether it has the sub menu or
	 *         not.
	 */
	public final boolean enter() {
		if (!active) {
			return false;
		}
		if (listener != null) {
			// The listener is told about every item entered, including items without a submenu.
			listener.onResult("into", current.getChild(cursor));
		}
		if (current.getChild(cursor).hasItems()) {
			current = current.getChild(cursor).getItems();
			// The saved cursor lets back() restore the selection and lets drawColumn highlight it
			// in the parent column.
			openStack.addElement(new Integer(cursor));
			// Runs after the push, so it sizes the column at the new depth.
			computeWidths();

			cursor = 0;
			return true;
		}
		return false;
	}

	private void computeWidths() {
		int markWidth = Resources.markImages[0].getWidth();
		int arrowWidth = Resources.arrowImage.getWidth();

		widths[openStack.size()] = 0;
		for (int i = 0; i < current.getChildCount(); ++i) {
			MenuNode node = current.getChild(i);
			String text = GlobalState.menuTexts[node.getIndex()];
			boolean hasItems = node.hasItems();
			boolean checkable = node.isCheckable();
			// Width is text plus arrow (or 5) plus mark (or 5) plus padding. Only the current
			// depth is recomputed, and shallower widths are kept.
			int width = font.stringWidth(AppUtils.getBaseName(text)) + (hasItems ? arrowWidth : 5)
				+ (checkable ? markWidth : 5) + padding;
			if (width > widths[openStack.size()]) {
				widths[openStack.size()] = width;
			}
		}
		// Calculates the shift of each column when the columns are too wide.
		offsets = new int[3];
		int totalWidth = 0;
		for (int i = 0; i <= openStack.size(); i++) {
			totalWidth += widths[i] - (i != 0 ? gap : 0);
			if (i != 0 && totalWidth > GlobalState.screenWidth) {
				// Each nested column then shifts by the overflow over i plus 3. Example: screen
				// 240, widths 100, 120, 100, gap 12 give total 296 at i = 2, so offsets[2] = (240
				// - 296 - 6) / 2 = -31.
				offsets[i] = (GlobalState.screenWidth - totalWidth - i * 3) / i;
			}
		}
	}

	/**
	 * Goes back to the parent column.
	 * 
	 * @return <code>true</code> if a back step is processed, or
	 *         <code>false</code> if already at the root.
	 */
	public final boolean back() {
		if (!active) {
			return false;
		}
		boolean backed = false;
		if (current != root) {
			// The parent column is found through the selected child, which addChild linked to it.
			current = current.getChild(cursor).getParentColumn();
			cursor = ((Integer) openStack.lastElement()).intValue();
			openStack.removeElementAt(openStack.size() - 1);
			backed = true;
			if (listener != null) {
				// The listener receives the item now selected in the parent column.
				listener.onResult("backto", current.getChild(cursor));
			}
		}
		return backed;
	}

	/**
	 * Toggles the mark of the current item, if it can be marked.
	 */
	public final void toggleMark() {
		MenuNode item = getCurrentItem();
		if (item.isCheckable()) {
			item.toggleChecked();
			if (listener != null) {
				listener.onResult("toggle mark", item);
			}
		}
	}

	/**
	 * Gets the {@link TreeNode} object currently being opened.
	 * 
	 * @return the {@link TreeNode} object currently open.
	 */
	public final TreeNode getCurrent() {
		return current;
	}

	/**
	 * Gets the item being selected.
	 * 
	 * @return the current {@link MenuNode} object.
	 */
	public final MenuNode getCurrentItem() {
		return current.getChild(cursor);
	}

	/**
	 * Returns whether this menu is active or not.
	 */
	public final boolean isActive() {
		return active;
	}

	/**
	 * Sets whether this menu is active or not.
	 */
	public final void setActive(boolean isOn) {
		if (isOn) {
			openStack.removeAllElements();
			current = root;
			// Sizes the root column. Deeper columns are sized by enter().
			computeWidths();
		} else {
			// Release the cached background images.
			for (int i = 0; i < 3; i++) {
				// Frames are rebuilt on the next paint after reactivation.
				columnFrames[i] = null;
			}
			GlobalState.isBrowserMenuOpen = false;
			GlobalState.needsFullRepaint = true;
			GlobalState.needsContentRepaint = true;
		}
		active = isOn;
		cursor = 0;
	}
}
