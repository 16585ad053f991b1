/*
 * Handles the two commands of the playlist rename form. On confirm it validates the typed name and
 * rejects any name that matches an existing playlist's base name. Otherwise it sets a task state
 * and starts a ListUpdateTask thread with the new name and a destination .m3u path beside the old
 * list. The other command only returns to the main screen, and the static accessors let other
 * classes read the private canvas and list path.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

/**
 * 列表选项之重命名
 */
final class PlaylistRenameListener implements ItemCommandListener {

    private final MainCanvas canvas;
    private final TextField textField;
    /**
     * Path of the playlist being renamed; only its parent directory is used, to build the
     * destination path.
     */
    private final String listPath;

    PlaylistRenameListener(MainCanvas canvas, TextField textField, String listPath) {
        this.canvas = canvas;
        this.textField = textField;
        this.listPath = listPath;
    }

    public final void commandAction(Command c, Item item) {

        //弹窗重命名确定按钮
        if (c.getLabel().equals(GlobalState.uiStrings[17])) {
            System.out.println("列表重命名！！");
            String newName = textField.getString();
            System.out.println(newName);

            // An invalid or empty name queues an alert that echoes the name, then returns to the
            // full-screen main canvas without starting any rename.
            if (!AppUtils.isValidFileName(newName) || newName.length() <= 0) {
                GlobalState.dialogQueue.push(new AlertDialog(
                        GlobalState.uiStrings[54],
                        newName + "\n" + GlobalState.uiStrings[55],
                        GlobalState.uiStrings[17],
                        null,
                        Skin.dialogLayout[0]));

                KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
                canvas.setFullScreenMode(true);
                return;
            }

            PlaylistManager playEngine = MainCanvas.getEngine(canvas);
            Hashtable playlists = playEngine.getPlaylists();
            Enumeration e = playlists.keys();

            boolean exist = false;
            String baseName;

            // Compares against the base name of every key in the playlist table, so a name equal
            // to the list's current name also counts as existing.
            while (e.hasMoreElements()) {
                baseName = (String) e.nextElement();
                baseName = AppUtils.getBaseName(baseName);
                if (baseName.equals(newName)) {
                    exist = true;
                    break;
                }
            }

            // The main screen is restored in both outcomes, before the dialog entry is queued or
            // the thread is started.
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
            canvas.setFullScreenMode(true);

            if (exist) {
                GlobalState.dialogQueue.addEntry(3);
            } else {
                final String dest = AppUtils.getParentPath(listPath) + newName + ".m3u";
                GlobalState.taskState = 3;
                new Thread(new ListUpdateTask(this, newName, dest)).start();
            }

        } else if (c.getLabel().equals(GlobalState.uiStrings[53])) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
            canvas.setFullScreenMode(true);
        }
    }

    //PlaylistRenameListener内部类access method
    static String getListPath(PlaylistRenameListener listener) {
        return listener.listPath;
    }

    //PlaylistRenameListener内部类access method
    static MainCanvas getCanvas(PlaylistRenameListener listener) {
        return listener.canvas;
    }
}
