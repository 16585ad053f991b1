import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

final class PlaylistNameListener implements ItemCommandListener {
    private final TextField nameField;
    private final Song playlist;
    private final MainCanvas screen;
    PlaylistNameListener(MainCanvas screen, TextField field, Song playlist) {
        this.screen = screen;
        this.nameField = field;
        this.playlist = playlist;
    }
    public final void commandAction(Command command, Item item) {
        if(command.getLabel().equals(GlobalState.uiStrings[17])) {
            String name = this.nameField.getString();
			System.out.println(name);
            boolean flag = AppUtils.isValidFileName(name);
            
            if(flag && name.length() > 0) {
				int j = 0;
				Hashtable hashtable;
				Enumeration enumeration = (hashtable = MainCanvas.getEngine(screen).getPlaylists()).keys();
				while (enumeration.hasMoreElements()) {
				   String s = AppUtils.getBaseName((String) enumeration.nextElement());
				   System.out.println("key:" + s);
				   if (s != null && s.equals(name)) {
					  j = 1;
					  break;
				   }
				}
                KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
                screen.setFullScreenMode(true);
                
            	if (j != 0)
                  {
                    GlobalState.songList.addEntry(3);
					return;
				  }
                
				String s = new StringBuffer().append(GlobalState.defaultRoot).append("KuGou/kugouplaylist/").append(name)
                        .append(".m3u").toString();
				MainCanvas.getEngine(screen).createPlaylist(s);
				GlobalState.taskState = 3;
           		new Thread(new SaveLyricTask(this, s, name)).start();
            } else {
                GlobalState.songList.push(new AlertDialog(GlobalState.uiStrings[54], (new StringBuffer()).append(name).append("\n").append(GlobalState.uiStrings[55]).toString(), GlobalState.uiStrings[17], null, Skin.dialogLayout[0]));
                KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
                screen.setFullScreenMode(true);
            }
        } else if(command.getLabel().equals(GlobalState.uiStrings[53])) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
            screen.setFullScreenMode(true);
        }
        
    }
	static Song getPlaylist(PlaylistNameListener listener) {
        return listener.playlist;
    }
    static MainCanvas getScreen(PlaylistNameListener listener) {
        return listener.screen;
    }
	
}
