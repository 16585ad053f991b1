import javax.microedition.lcdui.Graphics;

public final class ListView implements LoadListener {

    private PlaylistManager host;
    private int width;
    private int height;
    private int holdTicks;
    private int pendingAction;
    private int nextIndex;
    private int pendingCommand;
    private int lastIndex;
    private int selectedIndex;

    public ListView(final PlaylistManager host) {
        this.host = host;
        this.width = GlobalState.currentIndex;
        this.height = GlobalState.totalCount;
    }

    public final void onShow() {
        GlobalState.displayView.setActive(false);
        this.reset();
    }

    public final void paint(final Graphics g, final boolean shouldClearClip) {
        g.setClip(0, 0, this.width, this.height);
        if (shouldClearClip && GlobalState.backgroundImage != null) {
            ThemeUtil.drawTiled(g, GlobalState.backgroundImage, Skin.backgroundLayout[2],
                    Skin.backgroundLayout[3], GlobalState.imageX, GlobalState.imageY, 16, 20,
                    Skin.backgroundLayout[2], Skin.backgroundLayout[3], Skin.backgroundLayout[4], Skin.backgroundLayout[5]);
        }
        if (GlobalState.primaryStream.isEnabled()) {
            LyricRenderer.getConnector(GlobalState.primaryStream);
            GlobalState.primaryStream.paint(Skin.contentLayout[2], Skin.contentLayout[3], Skin.contentStyle[2], Skin.contentLayout[4],
                    Skin.contentLayout[5], g, Skin.contentLayout[1], Skin.contentLayout[0]);
            return;
        }
        g.setColor(16777215);
        g.setFont(Skin.fonts[26]);
        g.drawString("\u624b\u673a\u9177\u72d7", this.width >> 1, this.height >> 1, 33);
    }

    public final void update() {
        if (this.lastIndex != 0) {
            this.lastIndex = 0;
        }
        final int n = this.pendingCommand;
        if (n != 0) {
            if (GlobalState.displayView.isActive()) {
                if (n == -1) {
                    GlobalState.displayView.moveUp();
                } else if (n == -2) {
                    GlobalState.displayView.moveDown();
                } else if (n == -5 || n == -6) {
                    final MenuNode selected = GlobalState.displayView.getCurrentItem();
                    if (!GlobalState.displayView.enter() && selected.isExpandable()) {
                        GlobalState.displayView.toggleMark();
                    }
                } else if (n == -4 && GlobalState.displayView.getCurrentItem().getItemCount() > 0) {
                    GlobalState.displayView.enter();
                } else if (n == -3) {
                    GlobalState.displayView.back();
                }
            } else if (n == -6) {
                GlobalState.displayView.setActive(true);
            } else if (n == -5) {
                this.host.togglePlayPause();
            }
            this.pendingCommand = 0;
        }

        if (this.pendingAction != 0) {
            if (this.holdTicks++ <= GlobalState.listMode) {
                return;
            }
            this.nextIndex = this.pendingAction;
            this.pendingAction = 0;
            return;
        } else if (this.selectedIndex != 0) {
            this.selectedIndex = 0;
            return;
        } else if (this.nextIndex != 0) {
            final int nextIndex = this.nextIndex;
            if (!GlobalState.displayView.isActive()) {
                return;
            }
            if (nextIndex == -1) {
                GlobalState.displayView.moveUp();
            } else if (nextIndex == -2) {
                GlobalState.displayView.moveDown();
            }
        }
    }

    protected final void setPendingCommand(final int i) {
        this.pendingCommand = i;
        this.pendingAction = i;
        this.holdTicks = 0;
        this.nextIndex = 0;
    }

    protected final void onHide() {
        if (this.holdTicks < GlobalState.listMode) {
            this.selectedIndex = this.pendingAction;
        }
        this.lastIndex = this.nextIndex;
        this.nextIndex = 0;
        this.holdTicks = 0;
        this.pendingAction = 0;
    }

    public final void onResult(final String s, final MenuNode node) {
        this.reset();
        if (s.equals("backto root")) {
            return;
        }
        if (s.equals("toggle mark")) {
            ImageLabel.updateSelection(node);
            return;
        }
        if (s.equals("into")) {
            final int index = node.getIndex();
            ImageLabel.dispatchAction(index,
                    this.host);
            ImageLabel.dispatchMenuAction(index,
                    this.host);
            return;
        }
    }

    private void reset() {
        this.holdTicks = 0;
        this.nextIndex = 0;
        this.selectedIndex = 0;
        this.pendingCommand = 0;
        this.pendingAction = 0;
    }
}
