import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

final class PlaylistNameListener implements ItemCommandListener {
    private final TextField nameField;
    private final MediaEntry playlist;
    private final BrowserScreen screen;
    PlaylistNameListener(BrowserScreen screen, TextField field, MediaEntry playlist) {
        this.screen = screen;
        this.nameField = field;
        this.playlist = playlist;
    }
    public final void commandAction(Command command, Item item) {
        if(command.getLabel().equals(AppState.uiStrings[17])) {
            String name = this.nameField.getString();
			System.out.println(name);
            boolean flag = Utils.isValidFileName(name);
            
            if(flag && name.length() > 0) {
				int j = 0;
				Hashtable hashtable;
				Enumeration enumeration = (hashtable = BrowserScreen.getEngine(screen).getPlaylists()).keys();
				while (enumeration.hasMoreElements()) {
				   String s = Utils.getBaseName((String) enumeration.nextElement());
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
                    AppState.songList.setMode(3);
					return;
				  }
                
				String s = new StringBuffer().append(AppState.defaultRoot).append("KuGou/kugouplaylist/").append(name)
                        .append(".m3u").toString();
				BrowserScreen.getEngine(screen).createPlaylist(s);
				AppState.taskState = 3;
           		new Thread(new SaveLyricTask(this, s, name)).start();
            } else {
                AppState.songList.showAlert(new AlertDialog(AppState.uiStrings[54], (new StringBuffer()).append(name).append("\n").append(AppState.uiStrings[55]).toString(), AppState.uiStrings[17], null, Skin.dialogIcons[0]));
                KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
                screen.setFullScreenMode(true);
            }
        } else if(command.getLabel().equals(AppState.uiStrings[53])) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
            screen.setFullScreenMode(true);
        }
        
    }
	static MediaEntry getPlaylist(PlaylistNameListener listener) {
        return listener.playlist;
    }
    static BrowserScreen getScreen(PlaylistNameListener listener) {
        return listener.screen;
    }
	
}
