import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

final class NewPlaylistListener implements ItemCommandListener {
    private final TextField nameField;
    private final Song playlist;
    private final MainCanvas screen;
    
    NewPlaylistListener(MainCanvas screen, TextField nameField, Song playlist) {
        this.screen = screen;
        this.nameField = nameField;
        this.playlist = playlist;
    }
    
    public final void commandAction(Command command, Item item) {
        if(command.getLabel().equals(GlobalState.uiStrings[17])) {
            String title = this.nameField.getString();
            boolean flag = false;
            
            if(!title.equals(playlist.getDirectory())) {
                flag = true;
                char[] chars = new char[] {
                   '\\', '/', ':', '*', '?', '"', '<', '>', '|'
                };
                for(int i = 0; i < chars.length; i++) {
                    if(title.indexOf(chars[i]) != -1) {
                        flag = false;
                        break;
                    }
                }
                
                if(flag && title.length() > 0) {
                    Vector vector = MainCanvas.getEngine(screen).getSongsByFolder(AppUtils.getParentPath(playlist.getPath()));
                    int s = vector == null ? 0 : vector.size(); // a folder without library songs
                    boolean flag1 = false;
                    
                    for(int i = 0; i < s; i++) {
                        String name = ((Song) vector.elementAt(i)).getDirectory();
                        
                        if(name.equals(title)) {
                            flag1 = true;
                            break;
                        }
                    }
                    
                    KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
                    screen.setFullScreenMode(true);
                    
                    if(flag1) {
                        GlobalState.songList.addEntry(3);
                    } else {
                        GlobalState.taskState = 3;
                        new Thread(new FileScanTask(this, title)).start();
                    }
                } else {
                    GlobalState.songList.push(new AlertDialog(GlobalState.uiStrings[54], (new StringBuffer()).append(title).append("\n").append(GlobalState.uiStrings[55]).toString(), GlobalState.uiStrings[17], null, Skin.dialogLayout[0]));
                    KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
                    screen.setFullScreenMode(true);
                }
            } else {
                KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
                screen.setFullScreenMode(true);
            }
        } else if(command.getLabel().equals(GlobalState.uiStrings[53])) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
            screen.setFullScreenMode(true);
        }
    }
    
    static Song getPlaylist(NewPlaylistListener listener) {
        return listener.playlist;
    }
    static MainCanvas getScreen(NewPlaylistListener listener) {
        return listener.screen;
    }
}
