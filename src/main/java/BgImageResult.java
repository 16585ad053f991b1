import java.util.Vector;

/**
 * 背景图应答
 * 错误码,图片项目,更新方式与更新地址
 */
public final class BgImageResult {

    private Vector items = new Vector(0, 1);
    private String updateUrl;
    private String errorCode;
    private String updateMode;

    public final void clear() {
        errorCode = null;
        updateMode = null;
        updateUrl = null;
        items.removeAllElements();
    }

    public final void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public final void addItem(String url, String md5) {
        items.addElement(new NamedValue(url, md5));
    }

    public final void setUpdateMode(String updateMode) {
        this.updateMode = updateMode;
    }

    public final void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public final int getErrorCode() {
        return (errorCode == null || errorCode.equals("")) ? 0 : Integer.parseInt(errorCode);
    }

    public final int getItemCount() {
        return items.size();
    }

    public final NamedValue getItem(int index) {
        return (index < 0 || index >= items.size()) ? null : (NamedValue) items.elementAt(index);
    }

    public final int getUpdateMode() {
        return (updateMode == null || updateMode.equals("")) ? 0 : Integer.parseInt(updateMode);
    }

    public final String getUpdateUrl() {
        return updateUrl;
    }
}
