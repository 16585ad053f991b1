/*
 * Returns the display to the main screen when the command given by MainCanvas.getOkCommand for the
 * wrapped canvas fires; any other command is ignored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BackCommandListener implements CommandListener {
	
	private final MainCanvas screen;

	BackCommandListener(MainCanvas sourceRef) {
		screen = sourceRef;
	}
	
	public final void commandAction(Command command,
            Displayable displayable) {
		if(command == MainCanvas.getOkCommand(screen)) {
			KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
		}
	}
}
