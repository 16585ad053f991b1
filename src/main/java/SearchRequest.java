import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * 歌词搜索表单（歌名、歌手）的命令监听
 */
final class SearchRequest implements CommandListener {

    private final MainCanvas canvas;
    private final Song song;
    private final TextField nameField;
    private final TextField artistField;

    SearchRequest(MainCanvas canvas, Song song, TextField nameField, TextField artistField) {
        this.canvas = canvas;
        this.song = song;
        this.nameField = nameField;
        this.artistField = artistField;
    }

    public final void commandAction(Command c, Displayable d) {
        KuGouPlayer.display.setCurrent(KuGouPlayer.mainScreen);
        canvas.setFullScreenMode(true);
        //确定：按输入的歌名、歌手联网搜索歌词
        if (c.getLabel().equals(GlobalState.uiStrings[17])) {
            new Thread(new LyricsLoadTask(this)).start();
        }
    }

    static MainCanvas getCanvas(SearchRequest request) {
        return request.canvas;
    }

    static Song getSong(SearchRequest request) {
        return request.song;
    }

    static TextField getNameField(SearchRequest request) {
        return request.nameField;
    }

    static TextField getArtistField(SearchRequest request) {
        return request.artistField;
    }
}
