/*
 * Downloads lyrics for one song on the lyric renderer's worker thread, saves them to storage and
 * passes the saved path to the renderer for loading. It first stops the renderer's earlier timeout
 * and the singer image connection, then quits unless it still runs on owner.worker, and holds that
 * worker's lock for the whole download. A 30-second timer guards each network attempt, and in mode
 * 2 a failed KRC download is retried once as LRC. The outcome is reported through GlobalState
 * flags and tips.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;

final class LyricFetchTask implements Runnable {

    private final LyricRenderer owner;
    /**
     * Mode 0 or 2 starts with a KRC file and any other value uses LRC only; only mode 2 falls back
     * from KRC to LRC.
     */
    private final int mode;
    private final Song source;
    /**
     * Kind 0 requires GlobalState.isNetworkAllowed; kind 2 saves the lyrics without loading them
     * into the renderer.
     */
    private final int kind;
    private final long duration;

    LyricFetchTask(LyricRenderer owner, int mode, Song source, int kind, long duration) {
        this.owner = owner;
        this.mode = mode;
        this.source = source;
        this.kind = kind;
        this.duration = duration;
    }

    public final void run() {
        GlobalState.isNetworkActive = true;
        GlobalState.networkTaskKind = 0;
        Thread current = Thread.currentThread();
        this.owner.onTimeout();
        GlobalState.singerImageLoader.closeConnection();
        // A newer task replaces owner.worker, so a stale thread stops here before touching the
        // connector.
        if (current != this.owner.worker) {
            return;
        }
        synchronized (this.owner.worker) {
            boolean useKrc = false;
            if (this.mode == 0 || this.mode == 2) {
                useKrc = true;
            }
            String outPath;
            // mode 2 retries with an LRC file when the KRC download fails
            while (true) {
                // Each pass derives both candidate paths from the song path with the current
                // extension: one beside the song and one in GlobalState.lyricFolder.
                String lyricPath = AppUtils.replaceExtension(this.source.getPath(), useKrc ? "krc" : "lrc");
                String dataPath = AppUtils.replaceDirectory(lyricPath, GlobalState.lyricFolder);
                if (this.kind == 0 && !GlobalState.isNetworkAllowed) {
                    if (GlobalState.isAutoFetching) {
                        GlobalState.lyricFetchTip = GlobalState.tipTexts[9];
                    } else {
                        AppUtils.startTipTimer(GlobalState.tipTexts[9], 50);
                    }
                    GlobalState.isNetworkActive = false;
                    return;
                }
                // The search text is "artist - title" when both exist, e.g. artist "A" and title
                // "B" give "A - B"; with no title the song's base name is used, decoded by
                // AppUtils.decodeCharCodes when Unicode file names aren't supported.
                String query = this.source.getTitle();
                if (query == null || query.length() == 0) {
                    query = this.source.getBaseName();
                    if (!GlobalState.hasUnicodeFileNames) {
                        query = AppUtils.decodeCharCodes(query);
                    }
                } else if (this.source.getArtist() != null) {
                    query = this.source.getArtist() + " - " + query;
                }
                if (current != this.owner.worker) {
                    return;
                }
                try {
                    if (GlobalState.isAutoFetching || GlobalState.networkTaskKind == 0) {
                        AppUtils.setBusyAnimation(0);
                    }
                    LyricRenderer.logLyric("联网下载歌词");
                    LyricTimeoutTask timeoutTask = new LyricTimeoutTask(this);
                    this.owner.timer = new Timer();
                    // The timeout task is scheduled 30000 ms ahead; each failure branch below
                    // cancels and clears this timer before it returns or retries.
                    this.owner.timer.schedule(timeoutTask, 30000L);

                    // The statistics upload is skipped only on the LRC retry of mode 2, so it runs
                    // once per task; its errors are ignored, and the connector is reset before the
                    // lyric fetch reuses it.
                    if (this.mode != 2 || useKrc) {
                        try {
                            String infoUrl = StatsReporter.buildInfoUploadUrl();
                            LyricRenderer.logLyric("用户数据上传:" + infoUrl);
                            LyricRenderer.getConnector(this.owner).load(infoUrl, GlobalState.connectionMode);
                        } catch (ConnectionNotFoundException e) {
                            // upload failures are ignored
                        } catch (IOException e) {
                            // upload failures are ignored
                        }
                        LyricRenderer.getConnector(this.owner).reset();
                    }

                    if (GlobalState.isAutoFetching || GlobalState.networkTaskKind == 0) {
                        AppUtils.setBusyAnimation(2);
                    }
                    boolean ok = LyricRenderer.getConnector(this.owner).fetch(query, duration, useKrc, GlobalState.connectionMode);
                    // A fetch that returns false or leaves no loaded data counts as a failure.
                    if (!ok || !LyricRenderer.getConnector(this.owner).isLoaded()) {
                        if (this.mode == 2 && useKrc) {
                            this.owner.timer.cancel();
                            this.owner.timer = null;
                            useKrc = false;
                            continue;
                        } else {
                            this.owner.timer.cancel();
                            this.owner.timer = null;
                            if (GlobalState.isAutoFetching) {
                                GlobalState.lyricFetchTip = GlobalState.tipTexts[8];
                            } else {
                                AppUtils.startTipTimer(GlobalState.tipTexts[8], 50);
                            }
                            GlobalState.isNetworkActive = false;
                            return;
                        }
                    } else {
                        LyricRenderer.logLyric("下载歌词成功!");
                        // The lyrics go into the data folder under GlobalState.defaultRoot when
                        // that folder exists, and otherwise next to the song; names pass through
                        // AppUtils.buildFileName when Unicode file names aren't supported.
                        if (FileControl.fileExists(GlobalState.defaultRoot + "KuGou/data/")) {
                            if (!GlobalState.hasUnicodeFileNames) {
                                dataPath = AppUtils.buildFileName(dataPath, true);
                            }
                            FileControl.writeFile(dataPath, LyricRenderer.getConnector(this.owner).getData());
                            outPath = dataPath;
                        } else {
                            if (!GlobalState.hasUnicodeFileNames) {
                                lyricPath = AppUtils.buildFileName(lyricPath, true);
                            }
                            FileControl.writeFile(lyricPath, LyricRenderer.getConnector(this.owner).getData());
                            outPath = lyricPath;
                        }
                        LyricRenderer.logLyric("保存歌词到" + outPath);
                        // Connector data is released once the file is written.
                        LyricRenderer.getConnector(this.owner).reset();
                        System.gc();
                        break;
                    }
                } catch (NullPointerException npe) {
                    // A NullPointerException anywhere in the attempt ends the task quietly after
                    // stopping the timer.
                    if (this.owner.timer != null) {
                        this.owner.timer.cancel();
                        this.owner.timer = null;
                    }
                    return;
                }
            }
            // outPath is assigned on the only branch that breaks out of the loop; kind 2 stops
            // after saving.
            if (this.kind != 2) {
                this.owner.load(outPath, Resources.fontIndex[2], 20);
            }
        }
        // Reached only after a successful save, because every failure path returns early.
        GlobalState.isLyricLoadDone = true;
        GlobalState.isNetworkActive = false;
    }

    static LyricRenderer getOwner(LyricFetchTask task) { return task.owner; }
}
