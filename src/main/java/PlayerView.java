import javax.microedition.lcdui.Graphics;

public final class PlayerView implements LoadListener {
  
    private PlaylistManager player;
    private int width;
    private int height;
    private int holdCounter;
    private int pendingCommand;
    private int lastCommand;
    private int releasedCommand;
    private int previousReleased;
    private int holdFrames;

    public PlayerView(PlaylistManager player) {
        this.player = player;
        this.width = GlobalState.currentIndex;
        this.height = GlobalState.totalCount;
    }
    public final void show() {
        GlobalState.displayView.load(GlobalState.keyMapAlt, Resources.menuLayout[0]);
        GlobalState.displayView.setListener(this);
        LyricRenderer.setAlignMode(3);
        this.holdCounter = 0;
        this.lastCommand = 0;
        this.releasedCommand = 0;
    }
    public final void hide() {
        this.resetState();
        GlobalState.displayView.setActive(false);
    }
    public final void paint(Graphics g, boolean force) {
        g.setClip(0, 0, this.width, this.height);
        if (force) {
			//背景
            AppUtils.drawImage(Skin.backdrop, Skin.bgPos[0], Skin.bgPos[1], g);
            g.drawImage(Skin.progressImages[0], Skin.progressPos[0], Skin.progressPos[1], 20);
        }
        if (GlobalState.isRunningTask)g.drawImage(Skin.buttonImages[4], Skin.buttonPos[2], Skin.buttonPos[3], 20);
        if (this.player.isPlaying()) {
            g.drawImage(Skin.buttonImages[2], Skin.buttonPos[2], Skin.buttonPos[3], 20);
        }else{
            g.drawImage(Skin.buttonImages[3], Skin.buttonPos[2], Skin.buttonPos[3], 20);
        }
        if (GlobalState.hasLyrics)g.drawImage(Skin.buttonImages[4], Skin.buttonPos[0], Skin.buttonPos[1], 20);

        g.drawImage(Skin.buttonImages[0], Skin.buttonPos[0], Skin.buttonPos[1], 20);

        if (GlobalState.isKeyLocked)g.drawImage(Skin.buttonImages[4], Skin.buttonPos[4], Skin.buttonPos[5], 20);

        g.drawImage(Skin.buttonImages[1], Skin.buttonPos[4], Skin.buttonPos[5], 20);
        GlobalState.isTimerOn = true;
        long l = GlobalState.lastSeekTime != -1L ? GlobalState.lastSeekTime : Math.max(0L, player.getPosition());
        int k = Skin.progressImages[2].getWidth();
        int l1 = Skin.progressImages[2].getHeight();
        int i2 = Skin.progressPos[0] - (k >> 1);
        int j2 = Skin.progressImages[0].getHeight();
        int k2 = Skin.progressPos[1] + (j2 - l1 >> 1); 
        if (l <= player.getDuration() && player.getDuration() > 0L) {
            int l2 = (int) (l * (long) Skin.progressImages[0].getWidth() / player.getDuration());
            g.setClip(Skin.progressPos[0], Skin.progressPos[1], l2, j2);
            g.drawImage(Skin.progressImages[1], Skin.progressPos[0], Skin.progressPos[1], 20);
            i2 += l2;
            k = Skin.progressImages[2].getWidth();
            l1 = Skin.progressImages[2].getHeight();
        }
		
        g.setClip(i2, k2, k, l1);
        g.drawImage(Skin.progressImages[2], i2, k2, 20);
        g.setClip(0, Skin.timePos[1], this.width, 20);
        GlobalState.dataLoader.drawString(AppUtils.formatTime(l), Skin.timePos[0], Skin.timePos[1], Skin.timePos[2], g);
        GlobalState.dataLoader.drawString((new StringBuffer()).append('-').append(AppUtils.formatTime(Math.max(0L, player.getDuration() - l))).toString(), Skin.remainPos[0], Skin.remainPos[1], Skin.remainPos[2], g);
        LyricRenderer.setAlignMode(3);
        g.setClip(Skin.barPos[2], Skin.barPos[3], Skin.barSize[2], Skin.fontHeights[Skin.barSize[0]]);
        GlobalState.primaryStream.paint(Skin.barPos[2], Skin.barPos[3], Skin.barSize[2], Skin.fontHeights[Skin.barSize[0]], 1, g, Skin.barPos[1], Skin.barPos[0]);
        int l3;
		//音量level
        if (GlobalState.maxItems >= 90) {
            l3 = 4;
        }else if (GlobalState.maxItems >= 60) {
            l3 = 3;
        }else
        if (GlobalState.maxItems >= 30) {
            l3 = 2;
        }else
        if (GlobalState.maxItems > 0) {
            l3 = 1;
        }else{
            l3 = 0;
        }
        g.setClip(Skin.volumePos[0], Skin.volumePos[1], Skin.volumeImages[l3].getWidth(), Skin.volumeImages[l3].getHeight());
        g.drawImage(Skin.volumeImages[l3], Skin.volumePos[0], Skin.volumePos[1], 20);
    }
    public final void update() {	
        if (previousReleased != 0) {
            previousReleased = 0;
        }
        if (pendingCommand != 0) {
            int i = pendingCommand;
            if (GlobalState.displayView.isActive()) {
                if (i == -1) {
                    GlobalState.displayView.moveUp();
                } else
                    if (i == -2) {
                        GlobalState.displayView.moveDown();
                } else {
                    if (i == -5 || i == -6) {
                        MenuNode list = GlobalState.displayView.getCurrentItem();
                        if (!GlobalState.displayView.enter() && list.isExpandable()) {
                            GlobalState.displayView.toggleMark();
                        }
                    }else
                        if (i == -4 && GlobalState.displayView.getCurrentItem().getItemCount() > 0) {
                            GlobalState.displayView.enter();
                        }else
                            if (i == -3) {
                                GlobalState.displayView.back();
                            }
                }
            }
            else if (i == -6) {
                GlobalState.displayView.setActive(true);
            }else
                if (i == -5) {
                GlobalState.isRunningTask = true;
                GlobalState.focusIndex = 0;
                KuGouPlayer.mainScreen.repaint();
                player.togglePlayPause();
            }
            pendingCommand = 0;
        }
		//key欲按值
        if (holdCounter != 0) {
            if (holdFrames++ > GlobalState.listMode) {
                //长按后重复执行
                releasedCommand = holdCounter;
                holdCounter = 0;
            }
        }else
            if (lastCommand != 0) {
            lastCommand = 0;
        }else
            if (releasedCommand != 0 && GlobalState.displayView.isActive())
        {
            int j = releasedCommand;
            if (j == -1) {//左显示
                GlobalState.displayView.moveUp();
            }else
                if (j == -2) {//右 收起
                GlobalState.displayView.moveDown();
            }
        }
        if (GlobalState.isRunningTask) {
            if (GlobalState.focusIndex++ > 5) {//暂停时计数
                GlobalState.focusIndex = 0;
                GlobalState.isRunningTask = false;
            }
        }
        if (GlobalState.isTimerOn) {
            GlobalState.hasLyrics = false;
            GlobalState.isKeyLocked = false;
        }
    }
	//设置event
    protected final void setPendingCommand(int command) {
        pendingCommand = command;
        holdCounter = command;
        holdFrames = 0;
        releasedCommand = 0;
    }
	//释放event
    protected final void onKeyReleased() {
        if (holdFrames < GlobalState.listMode){
            lastCommand = holdCounter;
        }      
        previousReleased = releasedCommand;
        releasedCommand = 0;
        holdFrames = 0;
        holdCounter = 0;
    }
    public final void onResult(String s, MenuNode model) {
        resetState();
        if (!s.equals("backto root"))//根
            if (s.equals("toggle mark")) {
            ImageLabel.updateSelection(model);
        }else
            if (s.equals("into")) {
			System.out.println(model.getIndex());
            int index = model.getIndex();
            ImageLabel.dispatchAction(index, player);
            ImageLabel.dispatchMenuAction(index, player);
        }
    }
    private void resetState() {
        holdFrames = 0;
        releasedCommand = 0;
        lastCommand = 0;
        pendingCommand = 0;
        holdCounter = 0;
    }
}
