/*
 * Runs a two-level portal list: level 1 shows catalog names from GlobalState.portalCatalog, and
 * level 2 shows the chosen catalog's entries, each carrying a URL. Key events arrive through
 * queueCommand on press and flushCommand on release. update, called once per tick, turns them into
 * one command, plus auto-repeat of up and down after a long press. Each level change slides the
 * old list out and the new one in; update drives the slide and paint draws both lists at the
 * current offset. Repaint flags and portal status are shared through GlobalState.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class MenuController {

  public MenuController() {
	clipWidth = GlobalState.screenWidth;
	clipHeight = GlobalState.screenHeight;
  }

  public final void activate() {
	// The menu is built only on the first activation while the portal is closed. Later activations
	// keep the current level and selection.
	if (state == 0 && !GlobalState.isPortalOpen) {
	  //初始化菜单
	  menu = new ListMenu(Skin.listLayout[8], Skin.listLayout[9], Skin.listLayout[10]);
	  menu.enableMarquee(10, 2);

	  // Holds up to three level-1 selections, so returning from level 2 restores the cursor.
	  history = new int[3];

	  //切换到主菜单
	  switchMode(1);
	}
	GlobalState.isPortalOpen = true;

	//要求刷新界面
	GlobalState.needsContentRepaint = true;

	resetState();
  }

  public final void deactivate() {
	resetState();
	GlobalState.menuRenderer.setActive(false);
  }

  public final void paint(Graphics g, boolean paintBg)
  {
	g.setClip(0, 0, clipWidth, clipHeight);

	if (paintBg && GlobalState.backgroundImage != null) {
	  ThemeUtil.drawTiled(g, GlobalState.backgroundImage, Skin.backgroundLayout[2], Skin.backgroundLayout[3], GlobalState.backgroundTileRows, GlobalState.backgroundTileColumns, Graphics.TOP, Graphics.TOP | Graphics.LEFT, Skin.backgroundLayout[2], Skin.backgroundLayout[3], Skin.backgroundLayout[4], Skin.backgroundLayout[5]);
	}

	// During a slide the picture is shifted by scrollOffset. The outgoing list keeps its usual x,
	// and the incoming one starts a screen width to the left or right and moves in as the offset
	// grows.
	if (scrolling) {
	  //平移列表菜单
	  g.translate(scrollOffset, 0);

	  subMenu.paint(g, Skin.listLayout[5], Skin.listLayout[6], Skin.listLayout[7], Skin.listLayout[8], true);

	  int x = scrollLeft ? Skin.listLayout[5] - GlobalState.screenWidth : Skin.listLayout[5] + GlobalState.screenWidth;

	  //绘制菜单
	  menu.paint(g, x, Skin.listLayout[6], Skin.listLayout[7], Skin.listLayout[8], true);

	  // Subtracting the current x translation returns the origin's x to 0 for later drawing.
	  g.translate(-g.getTranslateX(), 0);
	}
	else {
	  menu.paint(g, Skin.listLayout[5], Skin.listLayout[6], Skin.listLayout[7], Skin.listLayout[8], GlobalState.needsContentRepaint);
	}
  }

  public final void update() {
	// A press is handled exactly once, on the tick after queueCommand.
	if (pressedKey != 0) {
	  handleCommand(pressedKey);
	  pressedKey = 0;
	}

	if (heldKey != 0) {
	  // A key still held after more than longPressTicks ticks becomes repeatKey. From then on,
	  // each tick repeats up or down until flushCommand clears it; other keys do not repeat.
	  if (holdTicks++ > GlobalState.longPressTicks) {
		repeatKey = heldKey;
		heldKey = 0;
	  }
	}
	else if (tappedKey != 0) {
	  tappedKey = 0;
	} else if (repeatKey != 0) {
	  switch (repeatKey) {
		case -1: {
		  menu.moveUp();
		  break;
		}
		case -2: {
		  menu.moveDown();
		  break;
		}
	  }
	}

	//更新平移效果
	while (scrolling) {
	  int distance = Skin.listArea.getWidth();
	  if (scrollLeft) {
		scrollOffset += distance / GlobalState.slideDivisor;
		if (scrollOffset >= distance) {
		  GlobalState.needsFullRepaint = true;

		  scrolling = false;
		  scrollOffset = distance;
		}
	  }
	  else {
		scrollOffset -= distance / GlobalState.slideDivisor;
		if (scrollOffset <= -distance) {
		  GlobalState.needsFullRepaint = true;

		  scrolling = false;
		  scrollOffset = -distance;
		}
	  }

	  //要求重绘
	  GlobalState.needsContentRepaint = true;

	  KuGouPlayer.mainScreen.repaint();
	  KuGouPlayer.mainScreen.serviceRepaints();
	}
  }

  private void handleCommand(int cmd) {
	// -1 and -2 move the cursor at either level; -5 or -6 selects and -7 goes back.
	if (cmd == -1) {
	  menu.moveUp();
	  return;
	} else if (cmd == -2) {
	  menu.moveDown();
	  return;
	}

	switch (state) {
	  case 1: {
		if (cmd == -6 || cmd == -5) {
		  //判断是否需要返回
		  if (hasSelection()) {
			//记录当前位置
			int index = menu.getSelectedIndex();
			System.out.println("记录:" + index);
			// A push beyond three entries is ignored, so the array never overflows.
			if (historyDepth < history.length) {
			  history[historyDepth++] = index;
			}

			//切换到二级菜单
			switchMode(2);
		  }
		  else {
			//退出列表菜单
			GlobalState.isPortalOpen = false;

			//重置历史记录
			history = new int[3];
			historyDepth = 0;

			KuGouPlayer.mainScreen.setScreen(4);

			System.out.println("返回到列表界面");
		  }
		} else if (cmd == -7) {
		  //退出列表菜单
		  GlobalState.isPortalOpen = false;

		  //重置历史记录
		  history = new int[3];
		  historyDepth = 0;

		  KuGouPlayer.mainScreen.setScreen(4);

		  System.out.println("返回到列表界面");
		}
		break;
	  }

	  case 2: {
		if (cmd == -6 || cmd == -5) {
		  //判断是否需要返回
		  if (hasSelection()) {
			//判断是否弹出浏览器
			try {
			  // Here the URL is stored and dialog entry 14 is queued instead of opening it
			  // directly.
			  if (GlobalState.shouldOfferUcBrowser) {
				GlobalState.pendingLinkType = 0;
				GlobalState.pendingLinkUrl = (menu.getSelectedItem().getUrl());
				GlobalState.dialogQueue.addEntry(14);
			  }
			  else {
				//弹出浏览器
				StatsReporter.openAdUrl(menu.getSelectedItem().getUrl());
			  }
			}
			catch (ConnectionNotFoundException ex) {
			  GlobalState.dialogQueue.addEntry(9);
			}

			System.out.println("弹出浏览器");
		  }
		  else {
			//返回到一级菜单
			switchMode(1);
			// switchMode(1) selects row 1; popHistory then restores the row remembered when level
			// 2 was entered.
			popHistory();
		  }
		}
		else if (cmd == -7) {
		  //返回到一级菜单
		  switchMode(1);
		  popHistory();
		}

		break;
	  }
	}
  }

  /**
   * Called on key press. It clears any repeat so a new key never inherits the previous key's
   * auto-repeat.
   */
  protected final void queueCommand(int i) {
	pressedKey = i;
	heldKey = i;

	holdTicks = 0;
	repeatKey = 0;
  }

  /**
   * Called on key release; a release before the long-press threshold records the key as tapped
   * until the next update clears it.
   */
  protected final void flushCommand() {
	if (holdTicks < GlobalState.longPressTicks) {
	  tappedKey = heldKey;
	}

	repeatKey = 0;
	holdTicks = 0;
	heldKey = 0;
  }

  /**
   * Order matters here. The slide copy is taken before the list is cleared, level 2 reads the
   * level-1 selection before clear, and state changes last.
   */
  private void switchMode(int newState) {
	if (newState == state)
	  return;

	//切换模式
	switch (newState) {
	  case 1: {
		startScroll(true);
		break;
	  }
	  case 2: {
		startScroll(false);
		break;
	  }
	}

	menu.setShowIndex(true);

	switch (newState) {
	  case 1: {
		menu.clear();

		String[] catalogs = GlobalState.portalCatalog.getNames();
		for (int row = 0, length = catalogs.length; row < length; row++) {
		  menu.addItem(new ListItem(catalogs[row], null));
		}
		break;
	  }

	  case 2: {
		// Index 0 is the inserted back row, so catalog rows start at 1 and index - 1 is the
		// catalog number.
		int index = menu.getSelectedIndex();

		menu.clear();

		String[] items = GlobalState.portalCatalog.getItems(index - 1);
		String[] urls = GlobalState.portalCatalog.getValues(index - 1);
		// If either array is missing, only the back row ends up in the list.
		if (items == null || urls == null)
		  break;

		for (int i = 0, length = items.length; i < length; i++) {
		  String text, subText;

		  // An entry such as Title:detail shows Title with detail as subtext; only the first colon
		  // splits.
		  int colon = items[i].indexOf(':');
		  if (colon < 0) {
			text = items[i];
			subText = "";
		  }
		  else {
			text = items[i].substring(0, colon);
			subText = items[i].substring(colon + 1);
		  }

		  menu.addItem(new ListItem(text, subText, urls[i]));
		}
		break;
	  }
	}

	//添加[返回]
	menu.insertItem(new ListItem("返回", null, null, null, null, null), 0);

	menu.setSelectedIndex(1);

	System.gc();

	state = newState;

	//要求刷新界面
	GlobalState.needsContentRepaint = true;
  }

  /**
   * Returns false for an empty menu or when the back row is selected; callers treat that as go
   * back or exit.
   */
  private boolean hasSelection() {
	if (menu.getItemCount() > 0)
	  if (!menu.getSelectedItem().getText().equals("返回")) {
		return true;
	  }
	return false;
  }

  /**
   * Pops the last saved index and makes it the selection. An empty history leaves the selection
   * where switchMode put it.
   */
  private void popHistory() {
	if (historyDepth > 0) {
	  System.out.println("返回:" + history[historyDepth - 1]);
	  menu.setSelectedIndex(history[--historyDepth]);
	  history[historyDepth] = 0;
	  System.out.println(menu.getSelectedIndex());
	}
	else {
	  historyDepth = 0;
	}
  }


  private void startScroll(boolean scrollLeft) {
	GlobalState.needsFullRepaint = true;

	// subMenu holds the outgoing list for paint while menu is refilled.
	subMenu = new ListMenu(menu);
	scrollOffset = 0;

	scrolling = true;
	this.scrollLeft = scrollLeft;
  }

  public final ListMenu getMenu() {
	return menu;
  }

  private void resetState() {
	holdTicks = 0;
	repeatKey = 0;
	tappedKey = 0;
	pressedKey = 0;
	heldKey = 0;
  }

  private int clipWidth;
  private int clipHeight;

  /**
   * 0 before the first activation, then 1 or 2 for the visible level.
   */
  private int state;

  private ListMenu menu;
  private ListMenu subMenu;

  private int history[];
  private int historyDepth;

  private int heldKey;
  private int pressedKey;
  private int tappedKey;
  private int repeatKey;
  private int holdTicks;

  private boolean scrolling;
  private boolean scrollLeft;

  /**
   * Horizontal shift of the slide, running from 0 to ±list area width.
   */
  private int scrollOffset;
}
