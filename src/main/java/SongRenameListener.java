import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

final class SongRenameListener implements ItemCommandListener {
    private final TextField nameField;
    private final Song song;
    private final MainCanvas screen;
    
    SongRenameListener(MainCanvas screen, TextField nameField, Song song) {
        this.screen = screen;
        this.nameField = nameField;
        this.song = song;
    }
    
    public final void commandAction(Command command, Item item) {
        if(command.getLabel().equals(GlobalState.uiStrings[17])) {
            String newName = this.nameField.getString();
            boolean validName = false;
            
            if(!newName.equals(song.getBaseName())) {
                validName = true;
                char[] forbidden = new char[] {
                   '\\', '/', ':', '*', '?', '"', '<', '>', '|'
                };
                for(int i = 0; i < forbidden.length; i++) {
                    if(newName.indexOf(forbidden[i]) != -1) {
                        validName = false;
                        break;
                    }
                }
                
                if(validName && newName.length() > 0) {
                    Vector folderSongs = MainCanvas.getEngine(screen).getSongsByFolder(AppUtils.getParentPath(song.getPath()));
                    int count = folderSongs == null ? 0 : folderSongs.size(); // a folder without library songs
                    boolean nameTaken = false;
                    
                    for(int i = 0; i < count; i++) {
                        String name = ((Song) folderSongs.elementAt(i)).getBaseName();
                        
                        if(name.equals(newName)) {
                            nameTaken = true;
                            break;
                        }
                    }
                    
                    KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
                    screen.setFullScreenMode(true);
                    
                    if(nameTaken) {
                        GlobalState.dialogQueue.addEntry(3);
                    } else {
                        GlobalState.taskState = 3;
                        new Thread(new SongRenameTask(this, newName)).start();
                    }
                } else {
                    GlobalState.dialogQueue.push(new AlertDialog(GlobalState.uiStrings[54], (new StringBuffer()).append(newName).append("\n").append(GlobalState.uiStrings[55]).toString(), GlobalState.uiStrings[17], null, Skin.dialogLayout[0]));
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
    
    static Song getSong(SongRenameListener listener) {
        return listener.song;
    }
    static MainCanvas getScreen(SongRenameListener listener) {
        return listener.screen;
    }
}
