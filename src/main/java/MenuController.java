import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class MenuController {

  public MenuController() {
	clipWidth = GlobalState.currentIndex;
	clipHeight = GlobalState.totalCount;
  }

  public final void activate() {
	if (state == 0 && !GlobalState.isLocked) {
	  //初始化菜单
	  menu = new ListMenu(Skin.menuLayout[8], Skin.menuLayout[9], Skin.menuLayout[10]);
	  menu.enableMarquee(10, 2);

	  history = new int[3];

	  //切换到主菜单
	  switchMode(1);
	}
	GlobalState.isLocked = true;

	//要求刷新界面
	GlobalState.isMuteOn = true;

	resetState();
  }

  public final void deactivate() {
	resetState();
	GlobalState.displayView.setActive(false);
  }

  public final void paint(Graphics g, boolean paintBg)
  {
	g.setClip(0, 0, clipWidth, clipHeight);

	if (paintBg && GlobalState.backgroundImage != null) {
	  ThemeUtil.drawTiled(g, GlobalState.backgroundImage, Skin.backgroundLayout[2], Skin.backgroundLayout[3], GlobalState.imageX, GlobalState.imageY, Graphics.TOP, Graphics.TOP | Graphics.LEFT, Skin.backgroundLayout[2], Skin.backgroundLayout[3], Skin.backgroundLayout[4], Skin.backgroundLayout[5]);
	}

	if (scrolling) {
	  //平移列表菜单
	  g.translate(scrollOffset, 0);

	  subMenu.paint(g, Skin.menuLayout[5], Skin.menuLayout[6], Skin.menuLayout[7], Skin.menuLayout[8], true);

	  int x = scrollLeft ? Skin.menuLayout[5] - GlobalState.currentIndex : Skin.menuLayout[5] + GlobalState.currentIndex;

	  //绘制菜单
	  menu.paint(g, x, Skin.menuLayout[6], Skin.menuLayout[7], Skin.menuLayout[8], true);

	  g.translate(-g.getTranslateX(), 0);
	}
	else {
	  menu.paint(g, Skin.menuLayout[5], Skin.menuLayout[6], Skin.menuLayout[7], Skin.menuLayout[8], GlobalState.isMuteOn);
	}
  }

  public final void update() {
	if (queuedCommand != 0) {
	  handleCommand(queuedCommand);
	  queuedCommand = 0;
	}

	if (pendingCommand != 0) {
	  if (commandCounter++ > GlobalState.listMode) {
		lastCommand = pendingCommand;
		pendingCommand = 0;
	  }
	}
	else if (savedCommand != 0) {
	  savedCommand = 0;
	} else if (lastCommand != 0) {
	  switch (lastCommand) {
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
	  int j = Skin.listArea.getWidth();
	  if (scrollLeft) {
		scrollOffset += j / GlobalState.sortMode;
		if (scrollOffset >= j) {
		  GlobalState.isBusy = true;

		  scrolling = false;
		  scrollOffset = j;
		}
	  }
	  else {
		scrollOffset -= j / GlobalState.sortMode;
		if (scrollOffset <= -j) {
		  GlobalState.isBusy = true;

		  scrolling = false;
		  scrollOffset = -j;
		}
	  }

	  //要求重绘
	  GlobalState.isMuteOn = true;

	  KuGouPlayer.mainScreen.repaint();
	  KuGouPlayer.mainScreen.serviceRepaints();
	}
  }

  private void handleCommand(int cmd) {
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
			if (historyDepth < history.length) {
			  history[historyDepth++] = index;
			}

			//切换到二级菜单
			switchMode(2);
		  }
		  else {
			//退出列表菜单
			GlobalState.isLocked = false;

			//重置历史记录
			history = new int[3];
			historyDepth = 0;

			KuGouPlayer.mainScreen.setScreen(4);

			System.out.println("返回到列表界面");
		  }
		} else if (cmd == -7) {
		  //退出列表菜单
		  GlobalState.isLocked = false;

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
			  if (GlobalState.isInitialized) {
				GlobalState.sampleRate = 0;
				GlobalState.cachePath = (menu.getSelectedItem().getUrl());
				GlobalState.songList.addEntry(14);
			  }
			  else {
				//弹出浏览器
				StatsReporter.openAdUrl(menu.getSelectedItem().getUrl());
			  }
			}
			catch (ConnectionNotFoundException ex) {
			  GlobalState.songList.addEntry(9);
			}

			System.out.println("弹出浏览器");
		  }
		  else {
			//返回到一级菜单
			switchMode(1);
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

  protected final void queueCommand(int i) {
	queuedCommand = i;
	pendingCommand = i;

	commandCounter = 0;
	lastCommand = 0;
  }

  protected final void flushCommand() {
	if (commandCounter < GlobalState.listMode) {
	  savedCommand = pendingCommand;
	}

	lastCommand = 0;
	commandCounter = 0;
	pendingCommand = 0;
  }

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

		String[] catalogs = GlobalState.settingsStore.getNames();
		for (int row = 0, length = catalogs.length; row < length; row++) {
		  menu.addItem(new ListItem(catalogs[row], null));
		}
		break;
	  }

	  case 2: {
		int index = menu.getSelectedIndex();

		menu.clear();

		String[] commands = GlobalState.settingsStore.getItems(index - 1);
		String[] labels = GlobalState.settingsStore.getValues(index - 1);
		if (commands == null || labels == null)
		  break;

		for (int i = 0, length = commands.length; i < length; i++) {
		  String command, label;

		  int j = commands[i].indexOf(':');
		  if (j < 0) {
			command = commands[i];
			label = "";
		  }
		  else {
			command = commands[i].substring(0, j);
			label = commands[i].substring(j + 1);
		  }

		  menu.addItem(new ListItem(command, label, labels[i]));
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
	GlobalState.isMuteOn = true;
  }

  private boolean hasSelection() {
	if (menu.getItemCount() > 0)
	  if (!menu.getSelectedItem().getText().equals("返回")) {
		return true;
	  }
	return false;
  }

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
	GlobalState.isBusy = true;

	subMenu = new ListMenu(menu);
	scrollOffset = 0;

	scrolling = true;
	this.scrollLeft = scrollLeft;
  }

  public final ListMenu getMenu() {
	return menu;
  }

  private void resetState() {
	commandCounter = 0;
	lastCommand = 0;
	savedCommand = 0;
	queuedCommand = 0;
	pendingCommand = 0;
  }

  private int clipWidth;
  private int clipHeight;

  private int state;

  private ListMenu menu;
  private ListMenu subMenu;

  private int history[];
  private int historyDepth;

  private int pendingCommand;
  private int queuedCommand;
  private int savedCommand;
  private int lastCommand;
  private int commandCounter;

  private boolean scrolling;
  private boolean scrollLeft;

  private int scrollOffset;
}
