public final class UpdateResult {
    private String name;
    private String index;
    private String url;

    public UpdateResult() {
    }

    public final void clear() {
        this.index = null;
        this.name = null;
        this.url = null;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }

    public final void setIndex(final String index) {
        this.index = index;
    }

    public final int getIndex() {
        if (this.index == null || this.index.equals("")) {
            return 0;
        }
        return Integer.parseInt(this.index);
    }

    public final String getName() {
        return this.name;
    }

    public final String getUrl() {
        return this.url;
    }
}
