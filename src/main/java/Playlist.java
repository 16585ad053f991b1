import java.util.Vector;

/**
 * 歌曲列表实体
 * 歌曲页数,页项目,总项目数
 */
public final class Playlist {

    private Vector items = new Vector(0, 1);
    private String title;
    private String totalCount;
    private String pageCount;

    public final void clear() {
        totalCount = null;
        pageCount = null;
        title = null;
        items.removeAllElements();
    }

    public final void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public final void addItem(String title, String id) {
        items.addElement(new NamedValue(title, id));
    }

    public final void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getTotalCount() {
        return (totalCount == null || totalCount.equals("")) ? 0 : Integer.parseInt(totalCount);
    }

    public final int getItemCount() {
        return items.size();
    }

    public final NamedValue getItem(int index) {
        return (index < 0 || index >= items.size()) ? null : (NamedValue) items.elementAt(index);
    }

    public final int getPageCount() {
        return (pageCount == null || pageCount.equals("")) ? 0 : Integer.parseInt(pageCount);
    }

    public final String getTitle() {
        return title;
    }
}
