/*
 * Handles the commands of the MainCanvas text entry screen. Continue copies the text box content
 * into the owner's messageText and shows its form. Exit returns to the main canvas in full-screen
 * mode. Any other command is ignored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class MenuCommandListener implements CommandListener {
    private final MainCanvas owner;

    MenuCommandListener(MainCanvas screen) {
        this.owner = screen;
    }

    @Override
    public final void commandAction(Command cmd, Displayable disp) {
        // Commands are matched by identity against the owner's own Command objects.
        if (cmd == MainCanvas.getContinueCommand(this.owner)) {
            this.owner.messageText = MainCanvas.getTextBox(this.owner).getString();
            KuGouPlayer.display.setCurrent(MainCanvas.getForm(this.owner));
        } else if (cmd == MainCanvas.getExitCommand(this.owner)) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
            this.owner.setFullScreenMode(true);
        }
    }
}
