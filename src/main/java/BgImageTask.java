/*
 * Runnable that, when it runs on its owner's current loader thread, fetches a result listing from
 * the owner, acts on any update notice in it, then downloads each listed image and writes it under
 * the background directory. Thread, timer, fetcher and save path all live on the owner and are
 * reached through BgImageLoader's static accessors, while update flags and paths come from
 * GlobalState. Each download runs under a 30-second BgImageTimeoutTask on a fresh Timer. The
 * thread is compared with the owner's loader thread before and after each load, so a task whose
 * thread has been replaced stops working.
 */
import java.util.Timer;

final class BgImageTask implements Runnable {
        private final BgImageLoader owner;

        BgImageTask(BgImageLoader owner) {
            this.owner = owner;
        }

        public final void run() {
            Thread thisThread = Thread.currentThread();
            // The lock is the loader thread object itself; a task not running on that thread
            // returns at once.
            synchronized (BgImageLoader.getLoaderThread(this.owner)) {
                if (thisThread != BgImageLoader.getLoaderThread(this.owner)) {
                    return;
                }
                BgImageResult bgList = BgImageLoader.fetchPlaylist(this.owner);

                if (bgList != null) {
                    // Update handling runs only when the listing carries an update URL and none
                    // has been offered yet. Mode 1 offers an optional update, mode 2 also marks it
                    // required, and both modes queue dialog 17 once.
                    if (!(bgList.getUpdateUrl() == null || GlobalState.isUpdateOffered)) {
                        if (bgList.getUpdateMode() == 1) {
                            GlobalState.updateUrl = bgList.getUpdateUrl();
                            BgImageLoader.log("\u66f4\u65b0:" + GlobalState.updateUrl);
                            GlobalState.isUpdateOffered = true;
                            GlobalState.dialogQueue.addEntry(17);
                        } else if (bgList.getUpdateMode() == 2) {
                            GlobalState.isUpdateRequired = true;
                            GlobalState.updateUrl = bgList.getUpdateUrl();
                            BgImageLoader.log("\u66f4\u65b0:" + GlobalState.updateUrl);
                            GlobalState.isUpdateOffered = true;
                            GlobalState.dialogQueue.addEntry(17);
                        }
                        // A required update stops the task before any image is downloaded.
                        if (GlobalState.isUpdateRequired) {
                            return;
                        }
                    }
                    BgImageLoader.log("val:" + bgList.getErrorCode());
                    // Only error code 0 leads to downloads; any other code ends the task.
                    switch (bgList.getErrorCode()) {
                        case 0:
                            int itemCount = bgList.getItemCount();
                            for (int i = 0; i < itemCount; i++) {
                                // The previous item's timeout timer is cancelled before the next
                                // item gets its own.
                                if (BgImageLoader.getTimer(this.owner) != null) {
                                    BgImageLoader.getTimer(this.owner).cancel();
                                    BgImageLoader.setTimer(this.owner, null);
                                }
                                NamedValue item = bgList.getItem(i);
                                if (item.url != null) {
                                    BgImageLoader.log("url:" + item.url);
                                    try {
                                        // Only the file name part of the URL is encoded
                                        String dir = item.url.substring(0, item.url.lastIndexOf(47) + 1);
                                        // lastIndexOf(47) and lastIndexOf(46) find the last '/'
                                        // and '.'. For .../bg/sea view.jpg the directory is
                                        // .../bg/, baseName is sea view, and the extension .jpg
                                        // stays as is. A URL with no '.' after its last '/' throws
                                        // here and ends the task.
                                        String baseName = item.url.substring(item.url.lastIndexOf(47) + 1, item.url.lastIndexOf(46));
                                        item.url = dir + UrlEncoder.encode(baseName, "UTF-8") + item.url.substring(item.url.lastIndexOf(46));
                                        BgImageLoader.log("\u8054\u7f51\u4e0b\u8f7d:" + item.url);
                                        BgImageTimeoutTask timeoutTask = new BgImageTimeoutTask(this);
                                        BgImageLoader.setTimer(this.owner, new Timer());
                                        BgImageLoader.getTimer(this.owner).schedule(timeoutTask, 30000);
                                        // If the loader thread changed while scheduling or
                                        // loading, the loop stops and the remaining items are
                                        // skipped.
                                        if (thisThread != BgImageLoader.getLoaderThread(this.owner)) {
                                            break;
                                        }
                                        BgImageLoader.getFetcher(this.owner).load(item.url, GlobalState.connectionMode);
                                        if (thisThread != BgImageLoader.getLoaderThread(this.owner)) {
                                            break;
                                        }
                                        if (BgImageLoader.getFetcher(this.owner).isLoaded()) {
                                            byte[] data = BgImageLoader.getFetcher(this.owner).getData();
                                            // The file is saved under the raw base name when
                                            // Unicode file names are available, otherwise under
                                            // AppUtils.encodeCharCodes of it. The extension comes
                                            // from the encoded URL, which encoding left unchanged.
                                            if (GlobalState.hasUnicodeFileNames) {
                                                BgImageLoader.setSavePath(this.owner, GlobalState.defaultRoot + GlobalState.backgroundDir + baseName + item.url.substring(item.url.lastIndexOf(46)));
                                            } else {
                                                BgImageLoader.setSavePath(this.owner, GlobalState.defaultRoot + GlobalState.backgroundDir + AppUtils.encodeCharCodes(baseName) + item.url.substring(item.url.lastIndexOf(46)));
                                            }
                                            FileHandle fileHandle = new FileHandle(BgImageLoader.getSavePath(this.owner));
                                            fileHandle.open();
                                            // The file is created only if missing; either way the
                                            // whole data array is written.
                                            if (!fileHandle.exists()) {
                                                fileHandle.create();
                                            }
                                            fileHandle.write(data);
                                            fileHandle.close();
                                            // The fetcher is reset only after a successful load
                                            // and save.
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

        /**
         * Static accessor for the private owner field.
         */
        static BgImageLoader getOwner(BgImageTask task) {
            return task.owner;
        }
    }
