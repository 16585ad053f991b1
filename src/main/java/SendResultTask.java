final class SendResultTask implements Runnable {
    private final SearchCommandListener owner;

    SendResultTask(SearchCommandListener screen) {
        this.owner = screen;
    }

    @Override
    public final void run() {
        if (AppUtils.sendSms(SearchCommandListener.getScreen(this.owner).recipientNumber,
                SearchCommandListener.getScreen(this.owner).messageText)) {
            MainCanvas.getAlert(SearchCommandListener.getScreen(this.owner)).setString("\u53d1\u9001\u6210\u529f!");
        } else {
            MainCanvas.getAlert(SearchCommandListener.getScreen(this.owner)).setString("\u53d1\u9001\u5931\u8d25!");
        }
        KuGouPlayer.display.setCurrent(MainCanvas.getAlert(SearchCommandListener.getScreen(this.owner)));
    }
}
