/*
 * Finds the artist of a song and shows that artist's image, running on the singer loader's thread.
 * It requests singer info, handles any update offer, and records the artist in the song and the
 * playlist indexes. It then either reuses a saved image from storage or downloads, saves and
 * decrypts a new one. The body runs while holding the lock of the loader's thread object. It is
 * abandoned at several checkpoints once that thread has been replaced, so a replaced task
 * publishes no image. Tips go to GlobalState.singerFetchTip during automatic fetching, and to a
 * timed tip otherwise.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Image;

final class SingerImageTask implements Runnable {

    private final SingerImageLoader owner;
    private final Song song;
    /**
     * Playlist whose singer index is rebuilt after the song's artist changes.
     */
    private final PlaylistManager list;
    /**
     * When true, the saved-image lookup is skipped and the image is always downloaded.
     */
    private final boolean manual;

    SingerImageTask(SingerImageLoader owner, Song song, PlaylistManager list, boolean manual) {
        this.owner = owner;
        this.song = song;
        this.list = list;
        this.manual = manual;
    }

    public final void run() {
        // Setting kind 1 lets the busy-animation checks below show progress for this task.
        GlobalState.networkTaskKind = 1;
        GlobalState.isNetworkActive = true;
        Thread current = Thread.currentThread();
        // The loader's thread object is the lock, so only one image task at a time runs the body;
        // closing the loader connection and timing out the lyric renderer first keeps the two
        // network tasks from overlapping.
        synchronized (SingerImageLoader.getLoadThread(this.owner)) {
            this.owner.closeConnection();
            GlobalState.lyricRenderer.onTimeout();
            // A task whose thread is no longer the loader's current thread stops here; the same
            // check repeats before each slow or visible step.
            if (current != SingerImageLoader.getLoadThread(this.owner)) {
                return;
            }
            if (GlobalState.isAutoFetching || GlobalState.networkTaskKind == 1) {
                AppUtils.setBusyAnimation(0);
            }
            SingerInfo info = SingerImageLoader.requestSingerInfo(this.owner, this.song);
            // When no info comes back, a tip is shown only if a connector exists.
            if (info == null) {
                if (SingerImageLoader.getConnector(this.owner) != null) {
                    if (GlobalState.isAutoFetching) {
                        GlobalState.singerFetchTip = GlobalState.tipTexts[5];
                    } else {
                        AppUtils.startTipTimer(GlobalState.tipTexts[5], 50);
                    }
                }
            } else {
                SingerImageLoader.logLine("获取列表成功");
                // An update URL is acted on only while isUpdateOffered is false: code 1 offers an
                // update, code 2 also marks it required, and both queue dialog entry 17. A
                // required update ends the task before any image work.
                if (info.getUpdateUrl() != null && !GlobalState.isUpdateOffered) {
                    if (info.getUpdateCode() == 1) {
                        GlobalState.updateUrl = info.getUpdateUrl();
                        System.out.println("更新:" + GlobalState.updateUrl);
                        GlobalState.isUpdateOffered = true;
                        GlobalState.dialogQueue.addEntry(17);
                    } else if (info.getUpdateCode() == 2) {
                        GlobalState.isUpdateRequired = true;
                        GlobalState.updateUrl = info.getUpdateUrl();
                        System.out.println("更新:" + GlobalState.updateUrl);
                        GlobalState.isUpdateOffered = true;
                        GlobalState.dialogQueue.addEntry(17);
                    }
                    if (GlobalState.isUpdateRequired) {
                        GlobalState.isNetworkActive = false;
                        return;
                    }
                }
                String singer = info.getSinger();
                // Without a singer the tip is shown and the task ends.
                if (singer == null) {
                    if (GlobalState.isAutoFetching) {
                        GlobalState.singerFetchTip = GlobalState.tipTexts[23];
                    } else {
                        AppUtils.startTipTimer(GlobalState.tipTexts[23], 50);
                    }
                    GlobalState.isNetworkActive = false;
                    return;
                }
                if (GlobalState.isAutoFetching || GlobalState.networkTaskKind == 1) {
                    AppUtils.setBusyAnimation(1);
                }
                // Error code 0 goes on to the image, 1 shows the same tip as a missing singer, 100
                // ends silently, and any other code shows the server's description.
                switch (info.getErrorCode()) {
                    default:
                        if (GlobalState.isAutoFetching) {
                            GlobalState.singerFetchTip = info.getDesc();
                        } else {
                            AppUtils.startTipTimer(info.getDesc(), 50);
                        }
                        break;
                    case 1:
                        if (GlobalState.isAutoFetching) {
                            GlobalState.singerFetchTip = GlobalState.tipTexts[23];
                        } else {
                            AppUtils.startTipTimer(GlobalState.tipTexts[23], 50);
                        }
                        break;
                    case 100:
                        break;
                    case 0:
                        if (current != SingerImageLoader.getLoadThread(this.owner)) {
                            return;
                        }
                        int count = info.getItemCount();
                        // An empty list shows nothing and just marks loading as done below.
                        if (count == 0) {
                            break;
                        }
                        // pick a random entry from the returned list
                        NamedValue item = info.getItem((SingerImageLoader.getRandom(this.owner).nextInt() >>> 1) % count);
                        if (item.url != null) {
                            // The singer name is the base name taken from the item URL; it becomes
                            // the song's artist, and the song is indexed again under it.
                            String singerName = AppUtils.getBaseName(item.url);
                            this.song.setArtist(singerName);
                            this.list.buildSingerIndex();
                            this.list.addToIndexes(this.song);
                            SingerImageLoader.logLine("歌手:" + singerName);
                            // Saved images are reused only for automatic loads, and only when the
                            // name can serve as a single path segment.
                            if (!this.manual && isFileName(singerName)) {
                                // look for an already saved image first
                                for (int i = 0; i < SingerImageLoader.getExtensions().length; i++) {
                                    if (GlobalState.hasUnicodeFileNames) {
                                        SingerImageLoader.setImagePath(this.owner, GlobalState.defaultRoot + "KuGou/singerres/" + singerName + SingerImageLoader.getExtensions()[i]);
                                    } else {
                                        SingerImageLoader.setImagePath(this.owner, GlobalState.defaultRoot + "KuGou/singerres/" + AppUtils.encodeCharCodes(singerName) + SingerImageLoader.getExtensions()[i]);
                                    }
                                    new FileControl();
                                    if (FileControl.fileExists(SingerImageLoader.getImagePath(this.owner))) {
                                        SingerImageLoader.logLine("头像已存在:" + SingerImageLoader.getImagePath(this.owner));
                                        try {
                                            SingerImageLoader.clearImage(this.owner);
                                            // The first extension is read as a plain image; the
                                            // others are read whole, using the length readFile
                                            // reports through len, and decrypted before decoding.
                                            if (i == 0) {
                                                InputStream in = FileControl.readFile(SingerImageLoader.getImagePath(this.owner), null);
                                                try {
                                                    SingerImageLoader.setImage(this.owner, Image.createImage(in));
                                                } finally {
                                                    in.close();
                                                }
                                            } else {
                                                int len[] = new int[1];
                                                InputStream is = FileControl.readFile(SingerImageLoader.getImagePath(this.owner), len);
                                                byte data[] = new byte[len[0]];
                                                new DataInputStream(is).readFully(data);
                                                is.close();
                                                data = SingerImageLoader.getDecryptor(this.owner).decrypt(data);
                                                SingerImageLoader.setImage(this.owner, Image.createImage(data, 0, data.length));
                                            }
                                            // On success the image is published, the repaint flags
                                            // are raised, and the task ends without any network
                                            // load.
                                            SingerImageLoader.resetStatics(this.owner);
                                            GlobalState.isSingerImageShown = SingerImageLoader.markImageLoaded(this.owner, true);
                                            GlobalState.needsContentRepaint = true;
                                            SingerImageLoader.setCurrentSinger(this.owner, singerName);
                                            GlobalState.needsFullRepaint = true;
                                            GlobalState.isSingerLoadDone = true;
                                            GlobalState.isNetworkActive = false;
                                            return;
                                        } catch (Exception ex) {
                                            // Any read or decode failure restores the backgrounds,
                                            // shows a tip and ends the task.
                                            Resources.restoreBackgrounds(true);
                                            AppUtils.startTipTimer(GlobalState.tipTexts[7], 50);
                                            GlobalState.isNetworkActive = false;
                                            return;
                                        }
                                    }
                                }
                            }
                            if (current != SingerImageLoader.getLoadThread(this.owner)) {
                                return;
                            }
                            if (GlobalState.isAutoFetching || GlobalState.networkTaskKind == 1) {
                                AppUtils.setBusyAnimation(2);
                            }
                            try {
                                String dir = item.url.substring(0, item.url.lastIndexOf(0x2f) + 1);
                                String baseName = item.url.substring(item.url.lastIndexOf(0x2f) + 1, item.url.lastIndexOf(0x2e));
                                String ext = item.url.substring(item.url.lastIndexOf(0x2e));
                                // A bad singer name or an extension holding '/' or '\' is
                                // rejected; this and a URL with no '.' both end in the general
                                // exception handler below.
                                if (!isFileName(singerName) || ext.indexOf(0x2f) != -1 || ext.indexOf(0x5c) != -1) {
                                    throw new IllegalArgumentException(item.url);
                                }
                                baseName = UrlEncoder.encode(baseName, "UTF-8");
                                item.url = dir + baseName + ext;
                                SingerImageLoader.logLine("联网下载:" + item.url);
                                SingerImageTimeoutTask timeoutTask = new SingerImageTimeoutTask(this);
                                SingerImageLoader.setTimer(this.owner, new Timer());
                                // A SingerImageTimeoutTask is scheduled 30000 ms ahead on a new
                                // timer stored in the loader.
                                SingerImageLoader.getTimer(this.owner).schedule(timeoutTask, 30000L);
                                if (current != SingerImageLoader.getLoadThread(this.owner)) {
                                    return;
                                }
                                SingerImageLoader.clearImage(this.owner);
                                SingerImageLoader.getConnector(this.owner).load(item.url, GlobalState.connectionMode);
                                if (current != SingerImageLoader.getLoadThread(this.owner)) {
                                    return;
                                }
                                // When nothing was loaded, only a tip is shown and loading is
                                // marked done.
                                if (!SingerImageLoader.getConnector(this.owner).isLoaded()) {
                                    if (GlobalState.isAutoFetching) {
                                        GlobalState.singerFetchTip = GlobalState.tipTexts[8];
                                    } else {
                                        AppUtils.startTipTimer(GlobalState.tipTexts[8], 50);
                                    }
                                } else {
                                    byte[] data = SingerImageLoader.getConnector(this.owner).getData();
                                    // The file is named after the singer with the URL's extension,
                                    // so a later automatic load finds it only if that extension is
                                    // among getExtensions().
                                    if (GlobalState.hasUnicodeFileNames) {
                                        SingerImageLoader.setImagePath(this.owner, GlobalState.defaultRoot + "KuGou/singerres/" + singerName + ext);
                                    } else {
                                        SingerImageLoader.setImagePath(this.owner, GlobalState.defaultRoot + "KuGou/singerres/" + AppUtils.encodeCharCodes(singerName) + ext);
                                    }
                                    // The bytes are written as received, before decryption; the
                                    // file is created first when open() found it missing.
                                    FileHandle file = new FileHandle(SingerImageLoader.getImagePath(this.owner));
                                    file.open();
                                    if (!file.exists()) {
                                        file.create();
                                    }
                                    file.write(data);
                                    file.close();
                                    // Cut connection down after saving the current file
                                    SingerImageLoader.getConnector(this.owner).reset();
                                    // Decryption runs on the downloaded bytes only after the file
                                    // is written and the connector is reset.
                                    data = SingerImageLoader.getDecryptor(this.owner).decrypt(data);
                                    SingerImageLoader.setImage(this.owner, Image.createImage(data, 0, data.length));
                                    SingerImageLoader.resetStatics(this.owner);
                                    // This check after decoding keeps a replaced task from
                                    // publishing its image.
                                    if (current != SingerImageLoader.getLoadThread(this.owner)) {
                                        return;
                                    }
                                    GlobalState.isSingerImageShown = SingerImageLoader.markImageLoaded(this.owner, true);
                                    GlobalState.needsContentRepaint = true;
                                    SingerImageLoader.setCurrentSinger(this.owner, singerName);
                                    GlobalState.needsFullRepaint = true;
                                }
                            } catch (NullPointerException npe) {
                                // Do nothing.
                            } catch (Exception ex) {
                                // A NullPointerException is swallowed and other failures restore
                                // the backgrounds and show a tip; either way loading is then
                                // marked done.
                                Resources.restoreBackgrounds(true);
                                AppUtils.startTipTimer(GlobalState.tipTexts[7], 50);
                            }
                            GlobalState.isSingerLoadDone = true;
                            GlobalState.isNetworkActive = false;
                            return;
                        }
                        break;
                }
            }
        }
        // Reached after an info failure and after switch cases that break.
        GlobalState.isSingerLoadDone = true;
        GlobalState.isNetworkActive = false;
    }

    static SingerImageLoader getOwner(SingerImageTask task) { return task.owner; }

    /**
     * Accepts a name only when it is non-null, has no '/' or '\', and isn't "." or "..", so it
     * stays a single segment inside the image folder.
     */
    private static boolean isFileName(String name) {
        return name != null && name.indexOf(0x2f) == -1 && name.indexOf(0x5c) == -1
                && !name.equals(".") && !name.equals("..");
    }
}
