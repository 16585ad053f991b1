public final class PositionException extends Exception {
    private Throwable cause;

    public PositionException(String message, org.xmlpull.v1.XmlPullParser position, Throwable cause) {
        super((message == null ? "" : message + " ") +
              (position == null ? "" : "(position:" + position.getPositionDescription() + ") ") +
              (cause == null ? "" : "caused by: " + cause));
        this.cause = cause;
    }

    public final void printStackTrace() {
        if (this.cause == null) {
            super.printStackTrace();
            return;
        }
        synchronized (System.err) {
            System.err.println(super.getMessage() + "; nested exception is:");
            this.cause.printStackTrace();
        }
    }
}
