import javax.microedition.lcdui.Graphics;

public final class PlayerView implements MenuListener {
  
    private PlaylistManager player;
    private int width;
    private int height;
    private int heldCommand;
    private int pendingCommand;
    private int clickedCommand;
    private int repeatCommand;
    private int releasedRepeatCommand;
    private int holdFrames;

    public PlayerView(PlaylistManager player) {
        this.player = player;
        this.width = GlobalState.screenWidth;
        this.height = GlobalState.screenHeight;
    }
    public final void show() {
        GlobalState.menuRenderer.load(GlobalState.keyMapAlt, Resources.menuLayout[0]);
        GlobalState.menuRenderer.setListener(this);
        LyricRenderer.setAlignMode(3);
        this.heldCommand = 0;
        this.clickedCommand = 0;
        this.repeatCommand = 0;
    }
    public final void hide() {
        this.resetState();
        GlobalState.menuRenderer.setActive(false);
    }
    public final void paint(Graphics g, boolean force) {
        g.setClip(0, 0, this.width, this.height);
        if (force) {
			//背景
            AppUtils.drawImage(Skin.backdrop, Skin.bgPos[0], Skin.bgPos[1], g);
            g.drawImage(Skin.progressImages[0], Skin.progressPos[0], Skin.progressPos[1], 20);
        }
        if (GlobalState.isPlayButtonLit)g.drawImage(Skin.buttonImages[4], Skin.buttonPos[2], Skin.buttonPos[3], 20);
        if (this.player.isPlaying()) {
            g.drawImage(Skin.buttonImages[2], Skin.buttonPos[2], Skin.buttonPos[3], 20);
        }else{
            g.drawImage(Skin.buttonImages[3], Skin.buttonPos[2], Skin.buttonPos[3], 20);
        }
        if (GlobalState.isPrevButtonLit)g.drawImage(Skin.buttonImages[4], Skin.buttonPos[0], Skin.buttonPos[1], 20);

        g.drawImage(Skin.buttonImages[0], Skin.buttonPos[0], Skin.buttonPos[1], 20);

        if (GlobalState.isNextButtonLit)g.drawImage(Skin.buttonImages[4], Skin.buttonPos[4], Skin.buttonPos[5], 20);

        g.drawImage(Skin.buttonImages[1], Skin.buttonPos[4], Skin.buttonPos[5], 20);
        GlobalState.isButtonLightPainted = true;
        long position = GlobalState.lastSeekTime != -1L ? GlobalState.lastSeekTime : Math.max(0L, player.getPosition());
        int knobWidth = Skin.progressImages[2].getWidth();
        int knobHeight = Skin.progressImages[2].getHeight();
        int knobX = Skin.progressPos[0] - (knobWidth >> 1);
        int barHeight = Skin.progressImages[0].getHeight();
        int knobY = Skin.progressPos[1] + (barHeight - knobHeight >> 1); 
        if (position <= player.getDuration() && player.getDuration() > 0L) {
            int playedWidth = (int) (position * Skin.progressImages[0].getWidth() / player.getDuration());
            g.setClip(Skin.progressPos[0], Skin.progressPos[1], playedWidth, barHeight);
            g.drawImage(Skin.progressImages[1], Skin.progressPos[0], Skin.progressPos[1], 20);
            knobX += playedWidth;
            knobWidth = Skin.progressImages[2].getWidth();
            knobHeight = Skin.progressImages[2].getHeight();
        }
		
        g.setClip(knobX, knobY, knobWidth, knobHeight);
        g.drawImage(Skin.progressImages[2], knobX, knobY, 20);
        g.setClip(0, Skin.timePos[1], this.width, 20);
        GlobalState.digitFont.drawString(AppUtils.formatTime(position), Skin.timePos[0], Skin.timePos[1], Skin.timePos[2], g);
        GlobalState.digitFont.drawString((new StringBuffer()).append('-').append(AppUtils.formatTime(Math.max(0L, player.getDuration() - position))).toString(), Skin.remainPos[0], Skin.remainPos[1], Skin.remainPos[2], g);
        LyricRenderer.setAlignMode(3);
        g.setClip(Skin.barPos[2], Skin.barPos[3], Skin.barSize[2], Skin.fontHeights[Skin.barSize[0]]);
        GlobalState.lyricRenderer.paint(Skin.barPos[2], Skin.barPos[3], Skin.barSize[2], Skin.fontHeights[Skin.barSize[0]], 1, g, Skin.barPos[1], Skin.barPos[0]);
        int volumeLevel;
		//音量level
        if (GlobalState.volume >= 90) {
            volumeLevel = 4;
        }else if (GlobalState.volume >= 60) {
            volumeLevel = 3;
        }else
        if (GlobalState.volume >= 30) {
            volumeLevel = 2;
        }else
        if (GlobalState.volume > 0) {
            volumeLevel = 1;
        }else{
            volumeLevel = 0;
        }
        g.setClip(Skin.volumePos[0], Skin.volumePos[1], Skin.volumeImages[volumeLevel].getWidth(), Skin.volumeImages[volumeLevel].getHeight());
        g.drawImage(Skin.volumeImages[volumeLevel], Skin.volumePos[0], Skin.volumePos[1], 20);
    }
    public final void update() {	
        if (releasedRepeatCommand != 0) {
            releasedRepeatCommand = 0;
        }
        if (pendingCommand != 0) {
            int i = pendingCommand;
            if (GlobalState.menuRenderer.isActive()) {
                if (i == -1) {
                    GlobalState.menuRenderer.moveUp();
                } else
                    if (i == -2) {
                        GlobalState.menuRenderer.moveDown();
                } else {
                    if (i == -5 || i == -6) {
                        MenuNode item = GlobalState.menuRenderer.getCurrentItem();
                        if (!GlobalState.menuRenderer.enter() && item.isCheckable()) {
                            GlobalState.menuRenderer.toggleMark();
                        }
                    }else
                        if (i == -4 && GlobalState.menuRenderer.getCurrentItem().getItemCount() > 0) {
                            GlobalState.menuRenderer.enter();
                        }else
                            if (i == -3) {
                                GlobalState.menuRenderer.back();
                            }
                }
            }
            else if (i == -6) {
                GlobalState.menuRenderer.setActive(true);
            }else
                if (i == -5) {
                GlobalState.isPlayButtonLit = true;
                GlobalState.playButtonLitTicks = 0;
                KuGouPlayer.mainScreen.repaint();
                player.togglePlayPause();
            }
            pendingCommand = 0;
        }
		//key欲按值
        if (heldCommand != 0) {
            if (holdFrames++ > GlobalState.longPressTicks) {
                //长按后重复执行
                repeatCommand = heldCommand;
                heldCommand = 0;
            }
        }else
            if (clickedCommand != 0) {
            clickedCommand = 0;
        }else
            if (repeatCommand != 0 && GlobalState.menuRenderer.isActive())
        {
            int j = repeatCommand;
            if (j == -1) {//左显示
                GlobalState.menuRenderer.moveUp();
            }else
                if (j == -2) {//右 收起
                GlobalState.menuRenderer.moveDown();
            }
        }
        if (GlobalState.isPlayButtonLit) {
            if (GlobalState.playButtonLitTicks++ > 5) {//暂停时计数
                GlobalState.playButtonLitTicks = 0;
                GlobalState.isPlayButtonLit = false;
            }
        }
        if (GlobalState.isButtonLightPainted) {
            GlobalState.isPrevButtonLit = false;
            GlobalState.isNextButtonLit = false;
        }
    }
	//设置event
    protected final void setPendingCommand(int command) {
        pendingCommand = command;
        heldCommand = command;
        holdFrames = 0;
        repeatCommand = 0;
    }
	//释放event
    protected final void onKeyReleased() {
        if (holdFrames < GlobalState.longPressTicks){
            clickedCommand = heldCommand;
        }      
        releasedRepeatCommand = repeatCommand;
        repeatCommand = 0;
        holdFrames = 0;
        heldCommand = 0;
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
        repeatCommand = 0;
        clickedCommand = 0;
        pendingCommand = 0;
        heldCommand = 0;
    }
}
