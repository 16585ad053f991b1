/**
 * Holds the description, error code and URL of an update reply as strings, and clear sets all
 * three to null. getErrorCode returns 0 for a null or empty code and otherwise uses
 * Integer.parseInt, which throws NumberFormatException on non-numeric text.
 */
public final class UpdateResult {
    private String desc;
    private String errorCode;
    private String url;

    public UpdateResult() {
    }

    public final void clear() {
        this.errorCode = null;
        this.desc = null;
        this.url = null;
    }

    public final void setDesc(final String desc) {
        this.desc = desc;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }

    public final void setErrorCode(final String errorCode) {
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        if (this.errorCode == null || this.errorCode.equals("")) {
            return 0;
        }
        return Integer.parseInt(this.errorCode);
    }

    public final String getDesc() {
        return this.desc;
    }

    public final String getUrl() {
        return this.url;
    }
}
