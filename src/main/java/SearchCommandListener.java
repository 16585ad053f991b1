import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class SearchCommandListener implements CommandListener {
    private final BrowserScreen screen;
    SearchCommandListener(BrowserScreen screen) {
        this.screen = screen;
    }
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == BrowserScreen.getSendCommand(screen)) {
        	this.screen.title = BrowserScreen.getInputField(screen).getString();
            new Thread(new SendResultTask(this)).start();
        } else if(command == BrowserScreen.getBackCommand(screen)) {
            KuGouPlayer.display.setCurrent(BrowserScreen.getTextBox(screen));
        }
    }

   //sendresultTask取值screen
    static BrowserScreen getScreen(SearchCommandListener listener) {
        return listener.screen;
    }
}
