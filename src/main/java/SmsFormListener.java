import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class SmsFormListener implements CommandListener {
    private final MainCanvas screen;
    SmsFormListener(MainCanvas screen) {
        this.screen = screen;
    }
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == MainCanvas.getSendCommand(screen)) {
        	this.screen.recipientNumber = MainCanvas.getInputField(screen).getString();
            new Thread(new SmsSendTask(this)).start();
        } else if(command == MainCanvas.getBackCommand(screen)) {
            KuGouPlayer.display.setCurrent(MainCanvas.getTextBox(screen));
        }
    }

   //SmsSendTask取值screen
    static MainCanvas getScreen(SmsFormListener listener) {
        return listener.screen;
    }
}
