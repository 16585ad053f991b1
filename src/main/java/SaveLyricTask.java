final class SaveLyricTask implements Runnable {
    private final PlaylistNameListener owner;
    private final String path;
    private final String suffix;

    SaveLyricTask(PlaylistNameListener screen, String targetPath, String nameSuffix) {
        this.owner = screen;
        this.path = targetPath;
        this.suffix = nameSuffix;
    }

    @Override
    public final void run() {
        System.out.println("保存中...." + this.path);
        new StringBuffer().append(this.suffix).append(GlobalState.uiStrings[45]).toString();
        if (PlaylistNameListener.getSong(this.owner) != null) {
            MainCanvas.getEngine(PlaylistNameListener.getScreen(this.owner))
                    .addToPlaylist(PlaylistNameListener.getSong(this.owner), this.path);
        }
        MainCanvas.getEngine(PlaylistNameListener.getScreen(this.owner)).savePlaylist(this.path);
        MainCanvas.getEngine(PlaylistNameListener.getScreen(this.owner)).savePlaylist((String) null);
        MainCanvas.getSettingsView(PlaylistNameListener.getScreen(this.owner)).refresh();
        GlobalState.taskState = 0;
    }
}
