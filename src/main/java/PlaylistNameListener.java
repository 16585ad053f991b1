import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

final class PlaylistNameListener implements ItemCommandListener {
    private final TextField nameField;
    private final Song song;
    private final MainCanvas screen;
    PlaylistNameListener(MainCanvas screen, TextField field, Song song) {
        this.screen = screen;
        this.nameField = field;
        this.song = song;
    }
    public final void commandAction(Command command, Item item) {
        if(command.getLabel().equals(GlobalState.uiStrings[17])) {
            String name = this.nameField.getString();
			System.out.println(name);
            boolean validName = AppUtils.isValidFileName(name);
            
            if(validName && name.length() > 0) {
				int exists = 0;
				Enumeration enumeration = MainCanvas.getEngine(screen).getPlaylists().keys();
				while (enumeration.hasMoreElements()) {
				   String baseName = AppUtils.getBaseName((String) enumeration.nextElement());
				   System.out.println("key:" + baseName);
				   if (baseName != null && baseName.equals(name)) {
					  exists = 1;
					  break;
				   }
				}
                KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
                screen.setFullScreenMode(true);
                
            	if (exists != 0)
                  {
                    GlobalState.dialogQueue.addEntry(3);
					return;
				  }
                
				String path = new StringBuffer().append(GlobalState.defaultRoot).append("KuGou/kugouplaylist/").append(name)
                        .append(".m3u").toString();
				MainCanvas.getEngine(screen).createPlaylist(path);
				GlobalState.taskState = 3;
           		new Thread(new NewPlaylistTask(this, path, name)).start();
            } else {
                GlobalState.dialogQueue.push(new AlertDialog(GlobalState.uiStrings[54], (new StringBuffer()).append(name).append("\n").append(GlobalState.uiStrings[55]).toString(), GlobalState.uiStrings[17], null, Skin.dialogLayout[0]));
                KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
                screen.setFullScreenMode(true);
            }
        } else if(command.getLabel().equals(GlobalState.uiStrings[53])) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
            screen.setFullScreenMode(true);
        }
        
    }
	static Song getSong(PlaylistNameListener listener) {
        return listener.song;
    }
    static MainCanvas getScreen(PlaylistNameListener listener) {
        return listener.screen;
    }
	
}
