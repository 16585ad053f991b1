/*
 * Turns key codes into actions on the shared menu renderer and paints the screen behind the menu.
 * setPendingCommand records a press and onKeyReleased records a release. update, called
 * repeatedly, acts on the press once and then times the hold: after more than longPressTicks
 * updates, the key becomes a repeat that moves the menu up or down on every update until release.
 * onResult takes the menu's outcome and forwards it to the host through ImageLabel's static
 * handlers.
 */
import javax.microedition.lcdui.Graphics;

public final class ListView implements MenuListener {

    /**
     * Receives play/pause toggles and the dispatched menu actions.
     */
    private PlaylistManager host;
    private int width;
    private int height;
    private int holdTicks;
    private int heldKey;
    private int repeatKey;
    private int pressedKey;
    private int releasedRepeatKey;
    /**
     * Holds a key released before the long-press threshold; the next update clears it and returns
     * early.
     */
    private int tappedKey;

    public ListView(final PlaylistManager host) {
        this.host = host;
        this.width = GlobalState.screenWidth;
        this.height = GlobalState.screenHeight;
    }

    /**
     * Also clears key state, so a held key stops repeating once the menu closes.
     */
    public final void hide() {
        GlobalState.menuRenderer.setActive(false);
        this.reset();
    }

    /**
     * With shouldClearClip set, the tiled background is redrawn first; when lyrics are enabled
     * they replace the centered caption.
     */
    public final void paint(final Graphics g, final boolean shouldClearClip) {
        g.setClip(0, 0, this.width, this.height);
        if (shouldClearClip && GlobalState.backgroundImage != null) {
            ThemeUtil.drawTiled(g, GlobalState.backgroundImage, Skin.backgroundLayout[2],
                    Skin.backgroundLayout[3], GlobalState.backgroundTileRows, GlobalState.backgroundTileColumns, 16, 20,
                    Skin.backgroundLayout[2], Skin.backgroundLayout[3], Skin.backgroundLayout[4], Skin.backgroundLayout[5]);
        }
        if (GlobalState.lyricRenderer.isEnabled()) {
            LyricRenderer.getConnector(GlobalState.lyricRenderer);
            GlobalState.lyricRenderer.paint(Skin.contentLayout[2], Skin.contentLayout[3], Skin.contentStyle[2], Skin.contentLayout[4],
                    Skin.contentLayout[5], g, Skin.contentLayout[1], Skin.contentLayout[0]);
            return;
        }
        // 16777215 is 0xFFFFFF, white; the caption is anchored at its bottom to the screen centre.
        g.setColor(16777215);
        g.setFont(Skin.fonts[26]);
        g.drawString("\u624b\u673a\u9177\u72d7", this.width >> 1, this.height >> 1, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public final void update() {
        if (this.releasedRepeatKey != 0) {
            this.releasedRepeatKey = 0;
        }
        // With the menu active, -1 and -2 move, and -5 and -6 enter the current item or toggle its
        // mark when enter returns false and the item is checkable. -4 enters only items with
        // children, and -3 goes back. With the menu inactive, -6 opens it and -5 toggles playback.
        final int key = this.pressedKey;
        if (key != 0) {
            if (GlobalState.menuRenderer.isActive()) {
                if (key == -1) {
                    GlobalState.menuRenderer.moveUp();
                } else if (key == -2) {
                    GlobalState.menuRenderer.moveDown();
                } else if (key == -5 || key == -6) {
                    // Read before enter so the checkable test applies to the item the key was
                    // pressed on.
                    final MenuNode selected = GlobalState.menuRenderer.getCurrentItem();
                    if (!GlobalState.menuRenderer.enter() && selected.isCheckable()) {
                        GlobalState.menuRenderer.toggleMark();
                    }
                } else if (key == -4 && GlobalState.menuRenderer.getCurrentItem().getItemCount() > 0) {
                    GlobalState.menuRenderer.enter();
                } else if (key == -3) {
                    GlobalState.menuRenderer.back();
                }
            } else if (key == -6) {
                GlobalState.menuRenderer.setActive(true);
            } else if (key == -5) {
                this.host.togglePlayPause();
            }
            // Cleared so the press acts only once; the hold timing below still runs in the same
            // update.
            this.pressedKey = 0;
        }

        if (this.heldKey != 0) {
            // Example with longPressTicks 3: counts 0 to 3 return, and on the fifth update the
            // held key becomes repeatKey.
            if (this.holdTicks++ <= GlobalState.longPressTicks) {
                return;
            }
            this.repeatKey = this.heldKey;
            this.heldKey = 0;
            return;
        } else if (this.tappedKey != 0) {
            this.tappedKey = 0;
            return;
        } else if (this.repeatKey != 0) {
            // Repeats only up and down moves, and only while the menu is active.
            final int repeat = this.repeatKey;
            if (!GlobalState.menuRenderer.isActive()) {
                return;
            }
            if (repeat == -1) {
                GlobalState.menuRenderer.moveUp();
            } else if (repeat == -2) {
                GlobalState.menuRenderer.moveDown();
            }
        }
    }

    /**
     * Each new press restarts hold timing and cancels any running repeat.
     */
    protected final void setPendingCommand(final int key) {
        this.pressedKey = key;
        this.heldKey = key;
        this.holdTicks = 0;
        this.repeatKey = 0;
    }

    protected final void onKeyReleased() {
        // A holdTicks value below the threshold marks a short press as a tap.
        if (this.holdTicks < GlobalState.longPressTicks) {
            this.tappedKey = this.heldKey;
        }
        this.releasedRepeatKey = this.repeatKey;
        this.repeatKey = 0;
        this.holdTicks = 0;
        this.heldKey = 0;
    }

    /**
     * Clears key state first; action must be non-null, and any string other than the three handled
     * is ignored.
     */
    public final void onResult(final String action, final MenuNode node) {
        this.reset();
        if (action.equals("backto root")) {
            return;
        }
        if (action.equals("toggle mark")) {
            ImageLabel.updateSelection(node);
            return;
        }
        if (action.equals("into")) {
            // Both dispatchers receive the node's index and the host.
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
        this.repeatKey = 0;
        this.tappedKey = 0;
        this.pressedKey = 0;
        this.heldKey = 0;
    }
}
