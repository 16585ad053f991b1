final class ItemTask implements Runnable {
    private final String itemName;
    private final MusicBrowser owner;

    ItemTask(MusicBrowser owner, String itemName) {
        this.owner = owner;
        this.itemName = itemName;
    }

    public final void run() {
        StringBuffer sb = new StringBuffer();
        sb.append(GlobalState.uiStrings[12]).append(this.itemName).append("...").toString();
        MusicBrowser.getController(this.owner).deletePlaylist(this.itemName);
        MusicBrowser.getList(this.owner).removeItem(MusicBrowser.getList(this.owner).getSelectedIndex());
        MusicBrowser.getController(this.owner).savePlaylist(null);
        GlobalState.taskState = 0;
    }
}
