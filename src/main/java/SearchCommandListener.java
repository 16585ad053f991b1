import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class SearchCommandListener implements CommandListener {
    private final MainCanvas screen;
    SearchCommandListener(MainCanvas screen) {
        this.screen = screen;
    }
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == MainCanvas.getSendCommand(screen)) {
        	this.screen.recipientNumber = MainCanvas.getInputField(screen).getString();
            new Thread(new SendResultTask(this)).start();
        } else if(command == MainCanvas.getBackCommand(screen)) {
            KuGouPlayer.display.setCurrent(MainCanvas.getTextBox(screen));
        }
    }

   //sendresultTask取值screen
    static MainCanvas getScreen(SearchCommandListener listener) {
        return listener.screen;
    }
}
