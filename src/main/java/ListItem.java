import javax.microedition.lcdui.Image;

/**
 * 列表菜单的一行：主文字、副文字(只在选中行显示)、左侧图片、两个动画图标和链接地址。
 */
public final class ListItem {
    private String text;
    private String subText;
    private Image image;
    private LrcReader icon;
    private LrcReader icon2;
    private String url;

    public ListItem(String text, String subText) {
        this(text, subText, null, null, null, null);
    }

    public ListItem(String text, String subText, String url) {
        this(text, subText, null, null, null, url);
    }

    public ListItem(String text, String subText, Image image, LrcReader icon, LrcReader icon2, String url) {
        this.text = text;
        this.subText = subText;
        this.image = image;
        this.icon = icon;
        this.icon2 = icon2;
        this.url = url;
    }

    public final String getText() {
        return text;
    }

    public final String getSubText() {
        return subText;
    }

    public final Image getImage() {
        return image;
    }

    public final LrcReader getIcon() {
        return icon;
    }

    public final LrcReader getIcon2() {
        return icon2;
    }

    public final String getUrl() {
        return url;
    }
}
