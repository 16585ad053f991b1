/*
 * Stores one audio file's path and its metadata. readMetadata reads audio info and tags through
 * TagReader and, when asked, realizes a media Player to get the duration and the player's own
 * metadata. Any failure is rethrown unchanged through sneakyThrow, checked or not. Equality
 * compares file paths, and toString falls back from the title to the last path segment. The
 * no-argument constructor leaves the source null, so setPath must be called before any method that
 * reads the path.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.MetaDataControl;

public final class Song {

    private FileHandle source;
    private String title;
    private String artist;
    private String album;
    private String genre;
    private String year;
    private String track;
    private String composer;
    private String lyrics;
    /**
     * -1 means not read yet.
     */
    private int bitrate;
    private String channels;
    /**
     * -1 means not read; set from TagReader's file size.
     */
    private long fileSize = -1L;
    /**
     * Microseconds, as MMAPI Player.getDuration reports them; readMetadata divides by 1,000,000 to
     * get seconds.
     */
    private long duration;
    private String image;
    /**
     * -1 means not read.
     */
    private int sampleRate = -1;
    private String publisher;
    private String format;

    public Song(final String path) {
        this.source = new FileHandle(path);
        this.title = null;
        this.artist = null;
        this.album = null;
        this.track = null;
        this.composer = null;
        this.genre = null;
        this.bitrate = -1;
        this.channels = null;
        this.lyrics = null;
        this.duration = 0L;
    }

    public Song() {
        this.source = null;
        this.title = null;
        this.artist = null;
        this.album = null;
        this.track = null;
        this.composer = null;
        this.genre = null;
        this.bitrate = -1;
        this.channels = null;
        this.lyrics = null;
        this.duration = 0L;
    }

    /**
     * Each flag selects a source: readAudioInfo and readTags drive one TagReader pass with mode
     * passed through, and readDuration opens a Player afterwards. Returns true only when the tag
     * branch set the artist.
     */
    public final boolean readMetadata(final boolean readDuration, final boolean readAudioInfo, final boolean readTags, final int mode) {
        boolean contentChanged = false;
        try {
            final TagReader tagReader = new TagReader();
            final String path = this.source.getPath();
            if (readAudioInfo || readTags) {
                tagReader.read(path, readAudioInfo, readTags, mode, false);
                if (readAudioInfo) {
                    this.channels = tagReader.channels;
                    this.lyrics = tagReader.lyrics;
                    this.sampleRate = tagReader.sampleRate;
                    // Uses the duration held before this call, because loadDuration runs only
                    // after the tag read; with no duration yet, seconds is 0 and the reader's own
                    // bitrate is kept.
                    final int seconds = (int) (this.duration / 1000000L);
                    // estimate the average bitrate in kbit/s from the audio data size
                    if (tagReader.variableBitrate & seconds > 0 & tagReader.fileSize > 0L) {
                        // Example: 5,000,000 bytes with a 200,000-byte offset over 240 s gives
                        // 20,000 bytes/s; times 8 is 160,000 bit/s, and divided by 1000 is 160.
                        tagReader.bitrate = (int) (((tagReader.fileSize - tagReader.dataOffset) / seconds << 3) / 1000L);
                    }
                    this.bitrate = tagReader.bitrate;
                }

                if (readTags) {
                    // Title, artist and album are trimmed; composer and genre are stored as read.
                    if (tagReader.title != null && (this.title == null || tagReader.title != this.title)) {
                        this.title = tagReader.title.trim();
                    }
                    if (tagReader.artist != null && (this.artist == null || tagReader.artist != this.artist)) {
                        this.artist = tagReader.artist.trim();
                        contentChanged = true;
                    }
                    if (tagReader.album != null && (this.album == null || tagReader.album != this.album)) {
                        this.album = tagReader.album.trim();
                    }
                    if (tagReader.composer != null && (this.composer == null || tagReader.composer != this.composer)) {
                        this.composer = tagReader.composer;
                    }
                    if (tagReader.genre != null && (this.genre == null || tagReader.genre != this.genre)) {
                        this.genre = tagReader.genre;
                    }
                }
                // Set after any TagReader pass, whichever of the two flags asked for it.
                this.fileSize = tagReader.fileSize;
            }

            // A failed Player load becomes an exception here, so callers see that failure through
            // the throw rather than the return value.
            if (readDuration && !this.loadDuration()) {
                throw new Exception("\u8bfb\u53d6\u5931\u8d25\uff01");
            }
            // The format is looked up from the file extension on every call that gets this far.
            this.format = AppUtils.lookupMimeType(this.source.getExtension());
        } catch (Throwable error) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler's flow
            // rules, and the original Throwable propagates without being wrapped.
            throw sneakyThrow(error);
        }
        return contentChanged;
    }

    /**
     * Returns false on I/O or media errors; the finally block closes the file handle and the
     * player on every path.
     */
    private boolean loadDuration() {
        Player player = null;
        try {
            final String path = this.source.getPath();
            if (!GlobalState.useFileUrlPlayer) {
                this.source.open();
                player = Manager.createPlayer(this.source.openInputStream(),
                        AppUtils.lookupMimeType(path.substring(path.lastIndexOf(46))));
                this.source.close();
            } else {
                player = Manager.createPlayer(new StringBuffer().append("file:///").append(path).toString());
            }
            // realize and prefetch come before getDuration, which may still report
            // Player.TIME_UNKNOWN (-1).
            player.realize();
            player.prefetch();
            this.duration = player.getDuration();
            // Player metadata can overwrite tag values read earlier in readMetadata.
            this.readPlayerMetadata(player);
            player.deallocate();
            player.close();
        } catch (IOException e) {
            return false;
        } catch (MediaException e2) {
            return false;
        } catch (SecurityException ex) {
        } finally {
            this.source.close();
            if (player != null) {
                player.close();
            }
        }
        return true;
    }

    /**
     * Changes nothing when the player offers no MetaDataControl, and skips null and "unknown"
     * values. title, album and genre overwrite existing fields. An artist or author value fills
     * artist only when it is null or "unknown", so once one of the two has set it, the other is
     * ignored.
     */
    private void readPlayerMetadata(final Player player) {
        MetaDataControl control;
        if ((control = (MetaDataControl) player
                .getControl("MetaDataControl")) != null) {
            final String[] keys = control.getKeys();
            for (int i = 0; i < keys.length; ++i) {
                final String keyValue;
                if ((keyValue = control.getKeyValue(keys[i])) != null
                        && !keyValue.equals("unknown")) {
                    if (keys[i].equals("title")) {
                        this.title = keyValue.trim();
                    } else if (keys[i].equals("artist")
                            || keys[i].equals("author")) {
                        if (this.artist == null || this.artist.equals("unknown")) {
                            this.artist = keyValue.trim();
                        }
                    } else if (keys[i].equals("album")) {
                        this.album = keyValue.trim();
                    } else if (keys[i].equals("genre")) {
                        this.genre = keyValue.trim();
                    }
                }
            }
        }
    }

    public final String getPath() {
        return this.source.getPath();
    }

    public final void setPath(final String path) {
        this.source = new FileHandle(path);
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setDuration(final long duration) {
        this.duration = duration;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final String getYear() {
        return this.year;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final String getTrack() {
        return this.track;
    }

    public final String getComposer() {
        return this.composer;
    }

    public final String getGenre() {
        return this.genre;
    }

    public final int getBitrate() {
        return this.bitrate;
    }

    public final String getChannels() {
        return this.channels;
    }

    public final String getLyrics() {
        return this.lyrics;
    }

    public final long getFileSize() {
        return this.fileSize;
    }

    public final String getBaseName() {
        return this.source.getName();
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final void setArtist(final String artist) {
        this.artist = artist;
    }

    public final void setYear(final String year) {
        this.year = year;
    }

    public final void setAlbum(final String album) {
        this.album = album;
    }

    public final void setTrack(final String track) {
        this.track = track;
    }

    public final void setComposer(final String composer) {
        this.composer = composer;
    }

    public final void setGenre(final String genre) {
        this.genre = genre;
    }

    public final void setLyrics(final String lyrics) {
        this.lyrics = lyrics;
    }

    public final void setBitrate(final int bitrate) {
        this.bitrate = bitrate;
    }

    public final void setChannels(final String channels) {
        this.channels = channels;
    }

    public final void setFileSize(final long fileSize) {
        this.fileSize = fileSize;
    }

    public final String getImage() {
        return this.image;
    }

    public final void setImage(final String image) {
        this.image = image;
    }

    public final int getSampleRate() {
        return this.sampleRate;
    }

    public final void setSampleRate(final int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public final String getPublisher() {
        return this.publisher;
    }

    public final void setPublisher(final String publisher) {
        this.publisher = publisher;
    }

    public final String getFormat() {
        return this.format;
    }

    @Override
    public final boolean equals(final Object o) {
        // Songs are equal when their paths match; both must have a source set.
        return o instanceof Song && ((Song) o).source.getPath().equals(this.source.getPath());
    }

    @Override
    public final String toString() {
        // Example: with no title, "C:\Music\a.mp3" gives "a.mp3", while "/a.mp3" keeps its slash
        // because a separator at index 0 fails the > 0 test.
        if (this.title != null) {
            return this.title;
        }
        String name = this.source.getPath();
        int slash;
        if ((slash = name.lastIndexOf('\\')) > 0) {
            name = name.substring(slash + 1, name.length());
        }
        if ((slash = name.lastIndexOf('/')) > 0) {
            name = name.substring(slash + 1, name.length());
        }
        return name;
    }

    /**
     * Opens the handle around the rename and closes it afterwards; the result is whatever
     * FileHandle.rename reports.
     */
    public final boolean renameFile(final String newName) {
        this.source.open();
        final boolean renamed = this.source.rename(newName);
        this.source.close();
        return renamed;
    }

    /**
     * The generic cast lets a checked Throwable leave a method that declares none; erasure makes
     * the cast unchecked, so the original object is thrown.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
