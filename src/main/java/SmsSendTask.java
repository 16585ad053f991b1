final class SmsSendTask implements Runnable {
    private final SmsFormListener owner;

    SmsSendTask(SmsFormListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        if (AppUtils.sendSms(SmsFormListener.getScreen(this.owner).recipientNumber,
                SmsFormListener.getScreen(this.owner).messageText)) {
            MainCanvas.getAlert(SmsFormListener.getScreen(this.owner)).setString("\u53d1\u9001\u6210\u529f!");
        } else {
            MainCanvas.getAlert(SmsFormListener.getScreen(this.owner)).setString("\u53d1\u9001\u5931\u8d25!");
        }
        KuGouPlayer.display.setCurrent(MainCanvas.getAlert(SmsFormListener.getScreen(this.owner)));
    }
}
