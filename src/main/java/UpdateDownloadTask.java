import java.util.Timer;

final class UpdateDownloadTask implements Runnable {
        private final BgImageLoader owner;

        UpdateDownloadTask(BgImageLoader owner) {
            this.owner = owner;
        }

        public final void run() {
            Thread thisThread = Thread.currentThread();
            synchronized (BgImageLoader.getLoaderThread(this.owner)) {
                if (thisThread != BgImageLoader.getLoaderThread(this.owner)) {
                    return;
                }
                BgImageResult requestXML = BgImageLoader.fetchPlaylist(this.owner);

                if (requestXML != null) {
                    if (!(requestXML.getUpdateUrl() == null || GlobalState.isUpdateOffered)) {
                        if (requestXML.getUpdateMode() == 1) {
                            GlobalState.updateUrl = requestXML.getUpdateUrl();
                            BgImageLoader.log("\u66f4\u65b0:" + GlobalState.updateUrl);
                            GlobalState.isUpdateOffered = true;
                            GlobalState.dialogQueue.addEntry(17);
                        } else if (requestXML.getUpdateMode() == 2) {
                            GlobalState.isUpdateRequired = true;
                            GlobalState.updateUrl = requestXML.getUpdateUrl();
                            BgImageLoader.log("\u66f4\u65b0:" + GlobalState.updateUrl);
                            GlobalState.isUpdateOffered = true;
                            GlobalState.dialogQueue.addEntry(17);
                        }
                        if (GlobalState.isUpdateRequired) {
                            return;
                        }
                    }
                    BgImageLoader.log("val:" + requestXML.getErrorCode());
                    switch (requestXML.getErrorCode()) {
                        case 0:
                            int itemCount = requestXML.getItemCount();
                            for (int i = 0; i < itemCount; i++) {
                                if (BgImageLoader.getTimer(this.owner) != null) {
                                    BgImageLoader.getTimer(this.owner).cancel();
                                    BgImageLoader.setTimer(this.owner, null);
                                }
                                NamedValue requestItem = requestXML.getItem(i);
                                if (requestItem.value != null) {
                                    BgImageLoader.log("url:" + requestItem.value);
                                    try {
                                        // Only the file name part of the URL is encoded
                                        String url = requestItem.value.substring(0, requestItem.value.lastIndexOf(47) + 1);
                                        String substring = requestItem.value.substring(requestItem.value.lastIndexOf(47) + 1, requestItem.value.lastIndexOf(46));
                                        requestItem.value = url + UrlEncoder.encode(substring, "UTF-8") + requestItem.value.substring(requestItem.value.lastIndexOf(46));
                                        BgImageLoader.log("\u8054\u7f51\u4e0b\u8f7d:" + requestItem.value);
                                        RefreshTimerTask refreshTimerTask = new RefreshTimerTask(this);
                                        BgImageLoader.setTimer(this.owner, new Timer());
                                        BgImageLoader.getTimer(this.owner).schedule(refreshTimerTask, 30000);
                                        if (thisThread != BgImageLoader.getLoaderThread(this.owner)) {
                                            break;
                                        }
                                        BgImageLoader.getFetcher(this.owner).load(requestItem.value, GlobalState.connectionMode);
                                        if (thisThread != BgImageLoader.getLoaderThread(this.owner)) {
                                            break;
                                        }
                                        if (BgImageLoader.getFetcher(this.owner).isLoaded()) {
                                            byte[] data = BgImageLoader.getFetcher(this.owner).getData();
                                            if (GlobalState.hasUnicodeFileNames) {
                                                BgImageLoader.setCurrentUrl(this.owner, GlobalState.defaultRoot + GlobalState.backgroundDir + substring + requestItem.value.substring(requestItem.value.lastIndexOf(46)));
                                            } else {
                                                BgImageLoader.setCurrentUrl(this.owner, GlobalState.defaultRoot + GlobalState.backgroundDir + AppUtils.encodeCharCodes(substring) + requestItem.value.substring(requestItem.value.lastIndexOf(46)));
                                            }
                                            FileHandle fileHandle = new FileHandle(BgImageLoader.getCurrentUrl(this.owner));
                                            fileHandle.open();
                                            if (!fileHandle.exists()) {
                                                fileHandle.create();
                                            }
                                            fileHandle.write(data);
                                            fileHandle.close();
                                            BgImageLoader.getFetcher(this.owner).reset();
                                        }
                                    } catch (NullPointerException e) {
                                        return;
                                    } catch (Exception e2) {
                                        return;
                                    }
                                }
                            }
                            break;
                        default:
                            return;
                    }
                }
            }
        }

        static BgImageLoader getOwner(UpdateDownloadTask task) {
            return task.owner;
        }
    }
