/*
 * Keeps the music library, its playlists and the single audio player that plays from them. Folder
 * scans and the saved database fill two lists of Song objects: tracks of at least a minute go into
 * the main library and shorter ones into a separate short-track list. Folder listings, singer and
 * folder indexes, and M3U playlists all hold references to those same Song objects. One of these
 * vectors is the current list, and currentIndex, currentSong and the shuffle order all refer to
 * positions in it. Playback goes through one MMAPI Player whose listener events keep the playing
 * flag in step and move on to the next track when one ends. Several counters and flags are shared
 * with the rest of the app through GlobalState, and the library is saved back to a tagged binary
 * database and to M3U files.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class PlaylistManager implements PlayerListener 
{

    /**
     * Main library of Song objects with a duration of at least 60 seconds. Playlists, indexes and
     * the current list may hold the same instances, so removing or replacing entries here affects
     * what those views can resolve.
     */
    private Vector songs = new Vector();
    /**
     * Maps a playlist key to a Vector of Song objects. The key is the M3U file path, and
     * savePlaylistFile and deletePlaylist use it as the file name.
     */
    private Hashtable playlists;
    /**
     * Singer name to Vector of songs. It is built lazily by buildSingerIndex and rebuilt when
     * singerIndexStale is set.
     */
    private Hashtable singerIndex;
    /**
     * Parent folder path to Vector of songs. It is built lazily by buildFolderIndex and rebuilt
     * when folderIndexStale is set.
     */
    private Hashtable folderIndex;
    /**
     * Tracks shorter than 60 seconds, kept apart from the main library and counted in
     * GlobalState.ringtoneCount.
     */
    private Vector shortSongs;
    /**
     * The vector currently being browsed and played. It is one of songs, shortSongs or a value
     * from the playlist, singer or folder tables, and several methods compare it by identity
     * against those vectors.
     */
    private Vector currentList;
    private Song currentSong;
    /**
     * Position of the loaded track in currentList, or -1 when nothing is loaded. It is mirrored
     * into GlobalState.currentTrackIndex.
     */
    private int currentIndex;
    private Player player;
    /**
     * Updated by playTrack and by playerUpdate events, so it follows what the player reports
     * rather than only what was requested.
     */
    private boolean playing;
    /**
     * A permutation of 0..currentList.size()-1 used by shuffle mode. It must be rebuilt whenever
     * currentList changes size or identity, or offsetShuffled can return positions that no longer
     * exist.
     */
    private int[] shuffleOrder;
    private Random random;
    /**
     * Non-null only when the device supports file connections. Every file read and write in this
     * class checks it first and skips the work when it is null.
     */
    private FileControl fileStore;
    private String[] audioExtensions;
    /**
     * M3U file paths queued by folder scans and by the database's list entries. loadPlaylists
     * consumes and clears the queue.
     */
    private Vector m3uPaths = new Vector();
    /**
     * Duration cached from the player when a track is loaded, in the player's time units.
     */
    private long duration;
    /**
     * Character encoding used for every tag and value in the library database.
     */
    private String encoding = "UTF-8";
    /**
     * Set when the library changes, so the next buildSingerIndex or buildFolderIndex call
     * recomputes its table instead of returning the cached one.
     */
    private boolean singerIndexStale;
    private boolean folderIndexStale;

    /**
     * Prepares extension matching and the shuffle random source, then clears the shared list and
     * counter state. The file store is created only when GlobalState reports file connection
     * support.
     */
    public PlaylistManager()
    {
        this.audioExtensions = AppUtils.getSupportedExtensions("audio");
        this.random = new Random(System.currentTimeMillis());
        // Without a file store, loading, saving and playlist file operations all become no-ops.
        if (GlobalState.hasFileConnection) 
        {
            this.fileStore = new FileControl();
        }
        resetState();
    }

    /**
     * Replaces the library and playlist table with fresh, empty containers. Existing references to
     * the old vectors are left untouched.
     */
    public final void initLists()
    {
        this.songs = new Vector(100);
        this.playlists = new Hashtable(5);
    }

    /**
     * Clears selection and playback markers and zeroes every count shared through GlobalState. It
     * does not touch the player or the collections themselves.
     */
    private void resetState()
    {
        GlobalState.currentListType = -1;
        GlobalState.currentTrackIndex = -1;
        this.currentIndex = -1;
        this.currentSong = null;
        this.currentList = null;
        this.playing = false;
        GlobalState.songCount = 0;
        GlobalState.songCountBeforeScan = 0;
        GlobalState.ringtoneCount = 0;
        GlobalState.ringtoneCountBeforeScan = 0;
        GlobalState.playlistCount = 0;
    }

    /**
     * Rebuilds the library from every root path. The steps are: stop playback, remember the old
     * Song objects, clear all lists, scan, reload playlists unless cancelled, carry each old
     * song's image value over to its matching new entry, then save the database and rebuild the
     * shuffle order.
     */
    public final void rescan()
    {
        stop();
        // The copy is needed because clearAll empties the songs Vector in place, which would
        // otherwise lose the old entries whose image values are copied back later.
        int count = this.songs == null ? 0 : this.songs.size();
        Vector snapshot = new Vector(count);
        for (int index = 0; index < count; index++) 
        {
            snapshot.addElement(this.songs.elementAt(index));
        }
        clearAll();
        GlobalState.scannedFolderCount = 0;
        // A false result means the scan was cancelled or hit the library size cap, so the
        // remaining roots are skipped.
        for (int index = 0; index < GlobalState.rootPaths.length; index++) 
        {
            if (!scanFolderRecursive(GlobalState.rootPaths[index]))
            {
                break;
            }
        }
        // After a cancelled scan, the queued M3U paths are left unloaded and the playlist table is
        // replaced with an empty one.
        if (!GlobalState.isScanCancelled) 
        {
            loadPlaylists();
        } 
        else 
        {
            this.playlists = new Hashtable(5);
        }
        // Nested comparison of every new song with every old one, using Song.equals. Matches get
        // the old image value back, which buildSingerIndex and sortByArtist prefer over the artist
        // tag.
        if (this.songs != null) {
            int size = this.songs.size();
            for (int index = 0; index < size; index++) 
            {
                int size1 = snapshot.size();
                for (int otherIndex = 0; otherIndex < size1; otherIndex++) 
                {
                    Song song = (Song) this.songs.elementAt(index);
                    Song other = (Song) snapshot.elementAt(otherIndex);
                    if (song.equals(other)) 
                    {
                        song.setImage(other.getImage());
                    }
                }
            }
        }
        snapshot.removeAllElements();
        System.gc();
        // The database is written only when all of the app's folders exist or could be created.
        if (ensureDirectories()) 
        {
            saveDatabase();
        }
        rebuildShuffleOrder();
    }

    /**
     * Scans one folder tree. With mode 0 it replaces the library the same way rescan does, keeping
     * image values of matching songs. With any other mode it adds new tracks on top of the
     * existing library, and addSong skips duplicates.
     */
    public final void scanDirectory(String path, int mode) 
    {
        stop();
        Vector snapshot = null;
        // The snapshot is only taken in mode 0, which is why the copy-back step below is guarded
        // by the same mode test.
        if (mode == 0) 
        {
            int size = this.songs.size();
            snapshot = new Vector(size);
            for (int index = 0; index < size; index++) 
            {
                snapshot.addElement(this.songs.elementAt(index));
            }
            clearAll();
        }
        GlobalState.scannedFolderCount = 0;
        // The result is ignored here, so a cancel or the size cap just ends this scan early and
        // the steps below still run.
        scanFolderRecursive(path);
        loadPlaylists();
        if (mode == 0 && this.songs != null) 
        {
            int size = this.songs.size();
            for (int index = 0; index < size; index++) 
            {
                int size1 = snapshot.size();
                for (int otherIndex = 0; otherIndex < size1; otherIndex++) 
                {
                    Song song = (Song) this.songs.elementAt(index);
                    Song other = (Song) snapshot.elementAt(otherIndex);
                    if (song.equals(other)) 
                    {
                        System.out.println(song.getPath());
                        song.setImage(other.getImage());
                    }
                }
            }
            snapshot.removeAllElements();
        }
        System.gc();
        // Unlike rescan, this also rewrites every playlist file and records the playback position.
        saveAll();
        rebuildShuffleOrder();
    }

    /**
     * Returns false when there is no file support or the database cannot be read. Otherwise it
     * fills the library and then loads the M3U files named in the database.
     */
    public final boolean loadLibrary() 
    {
        if (!loadDatabase()) 
        {
            return false;
        }
        loadPlaylists();
        return true;
    }

    /**
     * Writes the database, then one M3U file per playlist key, then stores the current position
     * through RecordPrefs. The position is 0 when no player is open.
     */
    public final void saveAll() 
    {
        saveDatabase();
        if (this.playlists != null && this.fileStore != null) 
        {
            FileControl.createDirectory(GlobalState.defaultRoot + "KuGou/kugouplaylist/");
            Enumeration enumeration = this.playlists.keys();
            while (enumeration.hasMoreElements()) 
            {
                savePlaylistFile((String) enumeration.nextElement());
            }
        }
        RecordPrefs.saveListState(getPosition());
    }

    /**
     * A null name saves everything. Any other name rewrites just that playlist's M3U file.
     */
    public final void savePlaylist(String listName)
    {
        if (listName == null) 
        {
            saveAll();
            return;
        }
        savePlaylistFile(listName);
    }

    /**
     * Succeeds only when the playlist exists, the song is in the main library (not the short
     * list), and the playlist does not already contain it. Containment uses the Vector's
     * equals-based lookup.
     */
    public final boolean addToPlaylist(Song song, String listName) {
        if (!this.playlists.containsKey(listName)) 
        {
            return false;
        }
        if (this.songs.contains(song) && !((Vector) this.playlists.get(listName)).contains(song)) 
        {
            ((Vector) this.playlists.get(listName)).addElement(song);
            return true;
        }
        return false;
    }

    /**
     * Creates the table on first use. A duplicate name is refused without changing the count, and
     * a new name adds an empty Vector and raises GlobalState.playlistCount.
     */
    public final boolean createPlaylist(String listName)
    {
        if (this.playlists == null) 
        {
            this.playlists = new Hashtable(5);
        }
        if (this.playlists.containsKey(listName)) {
            System.out.println("列表已存在!");
            return false;
        }
        this.playlists.put(listName, new Vector());
        System.out.println(new StringBuffer().append("列表").append(listName).append("被创建").toString());
        GlobalState.playlistCount++;
        return true;
    }

    /**
     * Returns an empty Vector when no playlist table exists yet, but null for an unknown name when
     * the table does exist.
     */
    public final Vector getPlaylist(String listName) 
    {
        if (this.playlists == null) 
        {
            return new Vector(0);
        }
        return (Vector) this.playlists.get(listName);
    }

    public final Hashtable getPlaylists() 
    {
        return this.playlists;
    }

    /**
     * Does not build the index. Before buildSingerIndex has run this returns an empty Vector, and
     * afterwards it returns null for an unknown singer.
     */
    public final Vector getSongsBySinger(String singer) 
    {
        if (this.singerIndex == null) {
            return new Vector(0);
        }
        return (Vector) this.singerIndex.get(singer);
    }
    public final Vector getSongsByFolder(String folder) 
    {
        if (this.folderIndex == null) 
        {
            return new Vector(0);
        }
        return (Vector) this.folderIndex.get(folder);
    }

    /**
     * Creates the app's folder tree in a fixed order and stops at the first folder that cannot be
     * created. Returns false when there is no file store.
     */
    public final boolean ensureDirectories() 
    {
        if (this.fileStore != null) 
        {
            if (!FileControl.createDirectory(new StringBuffer().append(GlobalState.defaultRoot).append("KuGou/").toString())) 
            {
                return false;
            }
            if (!FileControl.createDirectory(GlobalState.defaultRoot + "KuGou/data/"))
            {
                return false;
            }
            if (!FileControl.createDirectory(GlobalState.lyricFolder))
            {
                return false;
            }
            if (!FileControl.createDirectory(GlobalState.defaultRoot + "KuGou/singerres/"))
            {
                return false;
            }
            if (!FileControl.createDirectory(GlobalState.defaultRoot + "KuGou/kugouplaylist/"))
            {
                return false;
            }
            if (!FileControl.createDirectory(new StringBuffer().append(GlobalState.defaultRoot).append(GlobalState.backgroundDir).toString()))
            {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Switches the current list by mode: 0 is the whole library, 1 a singer, 2 a playlist, 3 a
     * folder and 4 the short tracks. If the chosen list is already current it returns early, so
     * the scroll position and shuffle order are kept. Otherwise it records the mode and name in
     * GlobalState, resets the main screen scroll and reshuffles.
     */
    public final void selectList(String name, int mode)
    {
        switch (mode) 
        {
            case 0:
                System.out.println(new StringBuffer().append("当前列表:").append(name).append(" last:").append(GlobalState.currentListName).toString());
                // Modes 0 and 4 compare by identity because the target vector is a field of this
                // class.
                if (this.currentList != this.songs) 
                {
                    this.currentList = this.songs;
                    break;
                } 
                else 
                {
                    return;
                }
            case 1:
                Vector list;
                // The singer and folder tables are built on first use, so selecting by name works
                // before any index screen has been opened.
                if (this.singerIndex == null) 
                {
                    this.singerIndex = buildSingerIndex();
                }
                if ((this.singerIndex != null && this.singerIndex.containsKey(name))) {
                    System.out.println(new StringBuffer().append("当前列表:").append(name).toString());
                    if ((list = (Vector) this.singerIndex.get(name)) != null) 
                    {
                        // Vector.equals compares contents element by element, so a different
                        // vector holding the same songs in the same order also counts as already
                        // selected.
                        if (!list.equals(this.currentList)) 
                        {
                            this.currentList = list;
                            break;
                        } else {
                            return;
                        }
                    }
                }
                break;

            case 2:
                if ((this.playlists != null && this.playlists.containsKey(name))) {
                    System.out.println(new StringBuffer().append("当前列表:").append(name).toString());
                    if (!(list = (Vector) this.playlists.get(name)).equals(this.currentList)) 
                    {
                        this.currentList = list;
                        break;
                    } 
                    else 
                    {
                        return;
                    }
                }
                break;
            case 3:
                if (this.folderIndex == null) 
                {
                    this.folderIndex = buildFolderIndex();
                }
                if ((this.folderIndex != null && this.folderIndex.containsKey(name))) 
                {
                    System.out.println(new StringBuffer().append("当前列表:").append(name).toString());
                    if (!(list = (Vector) this.folderIndex.get(name)).equals(this.currentList)) 
                    {
                        this.currentList = list;
                        break;
                    } 
                    else 
                    {
                        return;
                    }
                }
                break;
            case 4:
                System.out.println(new StringBuffer().append("当前列表:").append(name).append(" last:").append(GlobalState.currentListName).toString());
                if (this.currentList != this.shortSongs) 
                {
                    this.currentList = this.shortSongs;
                    break;
                } 
                else 
                {
                    return;
                }
        }
        // These lines also run when the name was not found in the index; currentList then stays
        // unchanged while the recorded mode and name change.
        GlobalState.currentListType = mode;
        GlobalState.currentListName = name;
        KuGouPlayer.mainScreen.resetScroll();
        rebuildShuffleOrder();
    }

    /**
     * Removes a track from the library and from every playlist, and saves the database. If the
     * removed track is the one loaded in an open player, playback is torn down first. Otherwise
     * the current position is looked up again, because the elements after the removed one shift
     * down by one.
     */
    public final boolean removeSong(Song song) 
    {
        if (!this.songs.contains(song)) {
            return false;
        }
        int wasPlaying = 0;
        // Only an open player with this exact song loaded triggers the stop. A selected song whose
        // player is already closed is handled by the reindex step below.
        if (this.player != null && this.player.getState() != Player.CLOSED && this.currentSong != null && this.currentSong.equals(song)) 
        {
            GlobalState.lyricRenderer.setEnabled(false);
            GlobalState.singerImageLoader.resetState(true);
            stop();
            wasPlaying = 1;
        }
        this.songs.removeElement(song);
        saveDatabase();
        // When the current list is the library itself, removeElement above has already taken the
        // song out.
        if (this.currentList != null && this.currentList != this.songs) 
        {
            this.currentList.removeElement(song);
        }
        GlobalState.songCount = Math.max(0, GlobalState.songCount - 1);
        // Each playlist is handled by removeFromPlaylist, which also rewrites that playlist's M3U
        // file.
        Enumeration enumeration = this.playlists.keys();
        while (enumeration.hasMoreElements()) 
        {
            removeFromPlaylist(song, (String) enumeration.nextElement());
        }
        // stop() has already cleared currentSong when the song was playing, so this only re-finds
        // a song that is still loaded.
        if (wasPlaying == 0 && this.currentSong != null) 
        {
            GlobalState.currentTrackIndex = this.currentIndex = this.currentList.indexOf(this.currentSong);
            updateCurrentSong();
        }
        rebuildShuffleOrder();
        // Both index tables still refer to the removed song until they are rebuilt.
        this.singerIndexStale = true;
        this.folderIndexStale = true;
        return true;
    }

    /**
     * Same procedure as removeSong but for the short-track list. Playlists are not visited, since
     * addToPlaylist only accepts songs from the main library.
     */
    public final boolean removeFromShortList(Song song) 
    {
        if (!this.shortSongs.contains(song))
        {
            return false;
        }
        int wasPlaying = 0;
        if (this.player != null && this.player.getState() != Player.CLOSED && this.currentSong != null && this.currentSong.equals(song)) 
        {
            GlobalState.lyricRenderer.setEnabled(false);
            GlobalState.singerImageLoader.resetState(true);
            stop();
            wasPlaying = 1;
        }
        this.shortSongs.removeElement(song);
        saveDatabase();
        if (this.currentList != null && this.currentList != this.shortSongs) 
        {
            this.currentList.removeElement(song);
        }
        GlobalState.ringtoneCount = Math.max(0, GlobalState.ringtoneCount - 1);
        if (wasPlaying == 0 && this.currentSong != null) 
        {
            GlobalState.currentTrackIndex = this.currentIndex = this.currentList.indexOf(this.currentSong);
            updateCurrentSong();
        }
        rebuildShuffleOrder();
        return true;
    }

    /**
     * Deletes the playlist's M3U file, falls back to the whole library if the playlist was being
     * browsed, and drops the key. The return value reports only the file deletion; the table entry
     * is removed either way.
     */
    public final boolean deletePlaylist(String name)
    {
        System.out.println(new StringBuffer().append("删除文件").append(name).toString());
        String fileName = name;
        // On devices without Unicode file names, the key is turned into the form that the file was
        // written under.
        if (!GlobalState.hasUnicodeFileNames) 
        {
            fileName = AppUtils.buildFileName(name, true);
        }
        boolean deleted = this.fileStore == null ? false : FileControl.deleteFile(fileName);
        // getPlaylist returns the stored Vector, so this identity test is true only when that
        // exact playlist is current.
        if (this.currentList == getPlaylist(name)) 
        {
            selectList("", 0);
        }
        this.playlists.remove(name);
        GlobalState.playlistCount = Math.max(0, GlobalState.playlistCount - 1);
        return deleted;
    }

    /**
     * Renames the M3U file through FileHandle and re-keys the playlist to the old parent path plus
     * the new name and ".m3u". The table is re-keyed even when the file rename fails, and the
     * return value reports only the file rename.
     */
    public final boolean renamePlaylist(String oldName, String newName)
    {
        boolean renamed = false;
        System.out.println(new StringBuffer().append(oldName).append("重命名为").append(newName).toString());
        String fileName = oldName;
        if (!GlobalState.hasUnicodeFileNames) 
        {
            fileName = AppUtils.buildFileName(oldName, true);
        }
        FileHandle file;
        if ((file = new FileHandle(fileName)).open()) 
        {
            // The new name is passed as is when the device supports Unicode file names, and
            // through AppUtils.encodeCharCodes otherwise.
            renamed = file.rename(GlobalState.hasUnicodeFileNames ? newName : AppUtils.encodeCharCodes(newName));
        }
        file.close();
        Vector list = (Vector) this.playlists.remove(oldName);
        // Example: old key "E:/music/a.m3u" with new name "b" gives "E:/music/b.m3u", provided
        // getParentPath returns the part up to and including the last separator.
        String key = new StringBuffer().append(AppUtils.getParentPath(oldName)).append(newName).append(".m3u").toString();
        this.playlists.put(key, list);
        return renamed;
    }

    /**
     * Empties the shared vectors and tables in place rather than replacing them, so other holders
     * of the same references see them emptied too.
     */
    private void clearAll() 
    {
        resetState();
        if (this.currentList != null) 
        {
            this.currentList.removeAllElements();
        }
        if (this.songs != null) 
        {
            this.songs.removeAllElements();
        }
        if (this.playlists != null) 
        {
            this.playlists.clear();
        }
        if (this.singerIndex != null) 
        {
            this.singerIndex.clear();
        }
        if (this.folderIndex != null) {
            this.folderIndex.clear();
        }
        if (this.shortSongs != null) 
        {
            this.shortSongs.removeAllElements();
        }
    }

    /**
     * Removes a song from one playlist and rewrites that playlist's file. If the playlist view is
     * current and the song's position equals the current index, playback is stopped first;
     * otherwise the current index is looked up again after the removal.
     */
    public final boolean removeFromPlaylist(Song song, String listName) 
    {
        if (!this.playlists.containsKey(listName)) 
        {
            return false;
        }
        if (!((Vector) this.playlists.get(listName)).contains(song)) 
        {
            return false;
        }
        int wasPlaying = 0;
        // Uses the position in currentList rather than the song itself. With duplicates, indexOf
        // finds the first occurrence.
        if (GlobalState.currentListType == 2 && this.currentList != null && this.currentIndex == this.currentList.indexOf(song)) 
        {
            System.out.println("STOP#########");
            GlobalState.lyricRenderer.setEnabled(false);
            GlobalState.singerImageLoader.resetState(true);
            stop();
            wasPlaying = 1;
        }
        System.out.println(new StringBuffer().append("KEY#").append(listName).toString());
        ((Vector) this.playlists.get(listName)).removeElement(song);
        if (wasPlaying == 0 && this.currentSong != null) 
        {
            GlobalState.currentTrackIndex = this.currentIndex = this.currentList.indexOf(this.currentSong);
            updateCurrentSong();
        }
        rebuildShuffleOrder();
        // The file is rewritten immediately, so the change persists without a later saveAll.
        savePlaylistFile(listName);
        return true;
    }

    /**
     * Mode 3 (shuffle) gets a fresh permutation every time it is chosen, even if shuffle was
     * already on.
     */
    public final void setPlayMode(int mode)
    {
        if (mode == 3) 
        {
            rebuildShuffleOrder();
        }
        GlobalState.playMode = mode;
    }

    public final Song getCurrentSong() 
    {
        return this.currentSong;
    }

    public final int getCurrentIndex() 
    {
        return this.currentIndex;
    }

    /**
     * Keeps currentSong consistent with currentIndex. Any index outside the list, including -1
     * after stop(), clears it.
     */
    private void updateCurrentSong() 
    {
        if (this.currentIndex >= 0 && this.currentIndex < this.currentList.size()) 
        {
            this.currentSong = (Song) this.currentList.elementAt(this.currentIndex);
            return;
        }
        this.currentSong = null;
    }

    /**
     * Previews the track that playback would move to next without loading it. Mode 1 clamps at the
     * end (size 5, index 4 gives 4), mode 2 wraps (index 4 gives 0), and mode 3 follows the
     * shuffle order.
     */
    public final Song getNextSong()
    {
        int nextIndex = -1;
        switch (GlobalState.playMode) 
        {
            case 1:
                nextIndex = Math.min(this.currentList.size() - 1, this.currentIndex + 1);
                break;
            case 2:
                nextIndex = this.currentIndex + 1 > this.currentList.size() - 1 ? 0 : this.currentIndex + 1;
                break;
            case 3:
                nextIndex = offsetShuffled(this.currentIndex, 1);
                break;
        }
        if (nextIndex != -1) 
        {
            return (Song) this.currentList.elementAt(nextIndex);
        }
        // With no candidate, including mode 0, callers get a Song with an empty path rather than
        // null.
        return new Song("");
    }

    /**
     * Opens a player for the given position in currentList and prepares it without starting it.
     * Returns false for an index outside the list, a missing file, or any I/O, media, security or
     * memory failure. Before loading, it resets the singer and lyric flags, stops any open player
     * and disables lyrics, which is why callers re-enable them later.
     */
    public final boolean loadTrack(int index) 
    {
        GlobalState.isSingerLoadDone = false;
        GlobalState.isLyricLoadDone = false;
        // stop() sets currentIndex to -1, so a failed load leaves no track selected.
        if (this.player != null && this.player.getState() != Player.CLOSED) 
        {
            stop();
        }
        // These flags and the tick time start the delayed automatic fetch timing for the newly
        // loaded track.
        GlobalState.isAutoFetchPending = true;
        GlobalState.needsTitleScrollReset = true;
        GlobalState.autoFetchDelayTicks = 0;
        GlobalState.lastTickTime = System.currentTimeMillis();
        GlobalState.lyricRenderer.setEnabled(false);
        if (index >= 0 && index < this.currentList.size()) 
        {
            String path = ((Song) this.currentList.elementAt(index)).getPath();
            try 
            {
                // Either the track is streamed from a FileHandle with a MIME type chosen by file
                // extension, or the player gets a file URL directly.
                if (!GlobalState.useFileUrlPlayer) 
                {
                    FileHandle file;
                    (file = new FileHandle(path)).open();
                    if (!file.exists()) 
                    {
                        file.close();
                        return false;
                    }
                    InputStream stream = file.openInputStream();
                    try
                    {
                        // 46 is the character code of '.', so the extension passed to
                        // lookupMimeType includes the dot, for example ".mp3".
                        this.player = Manager.createPlayer(stream, AppUtils.lookupMimeType(path.substring(path.lastIndexOf(46))));
                        stream = null; // the player reads it from here on
                    }
                    finally
                    {
                        if (stream != null)
                        {
                            stream.close();
                        }
                        // The file handle is closed in both cases. The stream is closed here only
                        // when the player never took it over.
                        file.close();
                    }
                } 
                else 
                {
                    this.player = Manager.createPlayer(new StringBuffer().append("file:///").append(path).toString());
                }
                this.player.addPlayerListener(this);
                // realize and prefetch must finish before the volume control is used and before
                // getDuration can report a length.
                this.player.realize();
                this.player.prefetch();
                setVolume(GlobalState.volume);
                // Cached because getDuration() returns this value without asking the player again.
                this.duration = this.player.getDuration();
                this.currentIndex = index;
                GlobalState.currentTrackIndex = index;
                updateCurrentSong();
            } 
            catch (IOException e) 
            {
                return false;
            } 
            catch (MediaException e) 
            {
                return false;
            } 
            catch (SecurityException e) 
            {
                return false;
            } 
            catch (OutOfMemoryError e) 
            {
                return false;
            }
            GlobalState.needsContentRepaint = true;
            return true;
        }
        return false;
    }

    /**
     * Clears the lyric display and cancels any singer image load, so the next track does not show
     * the previous track's data.
     */
    private static void resetLyricAndPhoto() 
    {
        GlobalState.lyricRenderer.reset();
        GlobalState.singerImageLoader.cancel();
    }

    /**
     * Starts or resumes the open player. A closed or missing player is ignored, and start failures
     * are only printed.
     */
    public final void play() 
    {
        try 
        {
            if (this.player != null && this.player.getState() != Player.CLOSED) 
            {
                this.player.start();
            }
            return;
        } 
        catch (MediaException e) 
        {
            e.printStackTrace();
        }
    }

    public final void pause() 
    {
        try 
        {
            if (this.player != null && this.player.getState() != Player.CLOSED) 
            {
                this.player.stop();
            }
            return;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Full teardown: stop, detach the listener, deallocate and close, then forget the player. It
     * also clears the playing flag, the current index and the current song. It does nothing unless
     * a player is open.
     */
    public final void stop() 
    {
        try 
        {
            if (this.player != null && this.player.getState() != Player.CLOSED) 
            {
                System.out.println("** STOP **");
                this.player.stop();
                this.player.removePlayerListener(this);
                this.player.deallocate();
                this.player.close();
                this.player = null;
                this.playing = false;
                // With the index set to -1, updateCurrentSong sets currentSong to null.
                this.currentIndex = -1;
                GlobalState.currentTrackIndex = -1;
                updateCurrentSong();
            }
            return;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads and starts a track. On success it sets playing, starts the singer image load and shows
     * a tip. On failure it closes any open player, disables lyrics, queues an error dialog entry
     * and requests a full repaint. A failure from start itself queues entry 0, other exceptions
     * queue entry 16, and an index outside the list just returns false.
     */
    public final boolean playTrack(int index) 
    {
        if (index >= 0 && index < this.currentList.size()) 
        {
            try 
            {
                resetLyricAndPhoto();
                if (loadTrack(index)) 
                {
                    this.player.start();
                    this.playing = true;
                    GlobalState.isSingerImageFound = GlobalState.singerImageLoader.loadSingerImage(this.currentSong);
                    AppUtils.startTipTimer(GlobalState.tipTexts[10], 50);
                    return true;
                }
                // loadTrack returned false, so no player is open and there is nothing to close.
                this.playing = false;
                GlobalState.lyricRenderer.setEnabled(false);
                GlobalState.dialogQueue.addEntry(0);
                GlobalState.needsFullRepaint = true;
                return false;
            } 
            catch (MediaException e) 
            {
                e.printStackTrace();
                if (this.player != null && this.player.getState() != Player.CLOSED) 
                {
                    this.player.close();
                }
                this.playing = false;
                GlobalState.lyricRenderer.setEnabled(false);
                GlobalState.dialogQueue.addEntry(0);
                GlobalState.needsFullRepaint = true;
                return false;
            } 
            catch (Exception e) 
            {
                // Catches failures after a successful load, such as the singer image lookup or the
                // tip timer, and closes the player that was opened.
                if (this.player != null && this.player.getState() != Player.CLOSED) 
                {
                    this.player.close();
                }
                this.playing = false;
                GlobalState.lyricRenderer.setEnabled(false);
                GlobalState.dialogQueue.addEntry(16);
                GlobalState.needsFullRepaint = true;
                return false;
            }
        }
        return false;
    }

    public final boolean isPlaying() 
    {
        return this.playing;
    }

    /**
     * Goes back one track when the position is early in the song, and otherwise restarts the
     * current song. The previous position is clamped at 0 in modes 0 and 1, wraps to the last
     * track in mode 2 and follows the shuffle order in mode 3.
     */
    public final void playPrevious() 
    {
        if (this.currentList == null) 
        {
            return;
        }
        // The threshold applies to the player position after conversion by
        // AppUtils.millisToSeconds. A position of 0, as when no player is open, always takes the
        // previous-track branch.
        if (AppUtils.millisToSeconds(getPosition()) < 6000L) 
        {
            int prev = -1;
            switch (GlobalState.playMode) 
            {
                case 0:
                case 1:
                    prev = Math.max(0, this.currentIndex - 1);
                    break;
                case 2:
                    prev = this.currentIndex - 1 < 0 ? this.currentList.size() - 1 : this.currentIndex - 1;
                    break;
                case 3:
                    prev = offsetShuffled(this.currentIndex, -1);
                    break;
            }
            // When the previous position equals the current one (first track in modes 0 and 1, or
            // a one-track list) the current track is rewound instead. A paused player only gets
            // the new track loaded; a playing one starts it.
            if (prev == this.currentIndex) 
            {
                seekTo(-1);
            } 
            else if (!this.playing) 
            {
                resetLyricAndPhoto();
                loadTrack(prev);
            } else 
            {
                playTrack(prev);
            }
        } 
        else 
        {
            // The player is paused around the rewind and resumed afterwards only if it had been
            // playing.
            boolean wasPlaying = this.playing;
            if (this.playing)
            {
                pause();
            }
            seekTo(-1);
            if (wasPlaying) 
            {
                play();
            }
        }
    }

    /**
     * Moves forward on user request. If playback is running the new track is started, otherwise it
     * is only loaded. When the next position equals the current one, the track is rewound instead;
     * in mode 1 that happens on the last track.
     */
    public final void playNext() 
    {
        if (this.currentList == null) 
        {
            return;
        }
        switch (GlobalState.playMode)
        {
            // Mode 0 wraps from the last track to the first here, even though advanceAfterEnd
            // repeats the same track in this mode.
            case 0:
                int next;
                if ((next = this.currentIndex + 1 >= this.currentList.size() ? 0 : this.currentIndex + 1) != this.currentIndex) 
                {
                    if (this.playing) 
                    {
                        playTrack(next);
                        return;
                    } 
                    else 
                    {
                        resetLyricAndPhoto();
                        loadTrack(next);
                        return;
                    }
                }
                break;
            // Mode 1 clamps: size 5 and index 4 give 4, which falls through to the rewind below.
            case 1:
                int clampedNext;
                if ((clampedNext = Math.min(this.currentList.size() - 1, this.currentIndex + 1)) != this.currentIndex) 
                {
                    if (this.playing)
                    {
                        playTrack(clampedNext);
                        return;
                    } 
                    else 
                    {
                        resetLyricAndPhoto();
                        loadTrack(clampedNext);
                        return;
                    }
                }
                break;
            case 2:
                if ((next = this.currentIndex + 1 > this.currentList.size() - 1 ? 0 : this.currentIndex + 1) == this.currentIndex) 
                {
                    seekTo(-1);
                    return;
                }
                if (this.playing) 
                {
                    playTrack(next);
                    return;
                }
                resetLyricAndPhoto();
                loadTrack(next);
                return;
            // With -1 as the current index, offsetShuffled returns -1, which differs from nothing
            // valid, so playTrack or loadTrack then fails for that position.
            case 3:
                if (this.currentIndex < this.currentList.size()) 
                {
                    int shuffled;
                    if ((shuffled = offsetShuffled(this.currentIndex, 1)) == this.currentIndex) 
                    {
                        seekTo(-1);
                        return;
                    }
                    if (this.playing) 
                    {
                        playTrack(shuffled);
                        return;
                    }
                    resetLyricAndPhoto();
                    loadTrack(shuffled);
                    return;
                }
                break;
            default:
                return;
        }
        // Reached when there is no next track: the current track is rewound, and lyrics are
        // switched back on because loadTrack was not called.
        seekTo(-1);
        GlobalState.lyricRenderer.setEnabled(true);
    }

    /**
     * Chooses what to play after END_OF_MEDIA. Mode 0 repeats the current track, mode 1 stops at
     * the end of the list, mode 2 wraps and mode 3 follows the shuffle order. When playTrack
     * fails, the method calls itself to try advancing again.
     */
    private void advanceAfterEnd() 
    {
        switch (GlobalState.playMode)
        {
            case 0:
                replayCurrent();
                return;
            case 1:
                int clampedNext;
                if ((clampedNext = Math.min(this.currentList.size() - 1, this.currentIndex + 1)) != this.currentIndex) 
                {
                    // The track started is currentIndex + 1, which equals clampedNext whenever the
                    // two differ from currentIndex.
                    if (!playTrack(this.currentIndex + 1)) 
                    {
                        advanceAfterEnd();
                        return;
                    }
                    return;
                }
                break;
            case 2:
                int next;
                if ((next = this.currentIndex + 1 > this.currentList.size() - 1 ? 0 : this.currentIndex + 1) == this.currentIndex) 
                {
                    replayCurrent();
                    return;
                }
                if (!playTrack(next)) 
                {
                    advanceAfterEnd();
                    return;
                }
                return;
            case 3:
                if (this.currentIndex < this.currentList.size())
                {
                    int shuffled;
                    if ((shuffled = offsetShuffled(this.currentIndex, 1)) == this.currentIndex) 
                    {
                        replayCurrent();
                        return;
                    }
                    if (!playTrack(shuffled))
                    {
                        advanceAfterEnd();
                        return;
                    }
                    return;
                }
                break;
            default:
                return;
        }
        // Only the mode 1 end of list and an out-of-range shuffle index reach this point: the
        // player is left stopped and rewound to the start.
        seekTo(-1);
        GlobalState.lyricRenderer.setEnabled(true);
    }

    /**
     * Repeats the track without reloading it: lyrics are reset and the open player is rewound and
     * started again.
     */
    private void replayCurrent() 
    {
        try 
        {
            GlobalState.lyricRenderer.reset();
            if (this.player != null && this.player.getState() != Player.CLOSED) 
            {
                // MMAPI clamps a negative media time to zero, so -1 means "go to the start". Other
                // callers of seekTo use the same value.
                this.player.setMediaTime(-1);
                this.player.start();
            }
            return;
        } 
        catch (MediaException e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the listener-maintained playing flag to decide between pause and play.
     */
    public final void togglePlayPause() 
    {
        try 
        {
            if (this.playing) 
            {
                pause();
                return;
            }
            play();
            return;
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Skips ahead by the offset, in the player's time units. A jump that would reach or pass the
     * duration is ignored, so this never seeks to or past the end.
     */
    public final void seekForward(long offset) 
    {
        if (this.currentList == null || this.player == null || this.player.getState() == Player.CLOSED) 
        {
            return;
        }
        try 
        {
            long mediaTime = this.player.getMediaTime();
            if (mediaTime + offset < this.player.getDuration()) 
            {
                this.player.setMediaTime(mediaTime + offset);
            }
            return;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Skips back by the offset. A target below zero rewinds to the start instead, so a short
     * position such as 3 units back by 5 lands at 0.
     */
    public final void seekBackward(long offset) 
    {
        if (this.currentList == null || this.player == null || this.player.getState() == Player.CLOSED) 
        {
            return;
        }
        try 
        {
            long mediaTime;
            if ((mediaTime = this.player.getMediaTime()) - offset < 0L)
            {
                this.player.setMediaTime(-1);
                return;
            }
            this.player.setMediaTime(mediaTime - offset);
            return;
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Seeks the open player and resets the lyric display so it resynchronises. Players that cannot
     * seek just print a message and leave the lyrics as they were.
     */
    public final void seekTo(long position)
    {
        if (this.player == null || this.player.getState() == Player.CLOSED) 
        {
            return;
        }
        try {
            this.player.setMediaTime(position);
            GlobalState.lyricRenderer.reset();
        } 
        catch (MediaException e) 
        {
            System.out.println("不支持时间定位!");
            return;
        }
    }

    /**
     * Sets the level through the player's VolumeControl, which MMAPI defines on a 0 to 100 scale.
     * Nothing is stored when no player is open; loadTrack applies GlobalState.volume to each new
     * player.
     */
    public final void setVolume(int level) 
    {
        if (this.player != null && this.player.getState() != Player.CLOSED) 
        {
            ((VolumeControl) this.player.getControl("VolumeControl")).setLevel(level);
        }
    }

    public final int getVolume() 
    {
        if (this.player != null && this.player.getState() != Player.CLOSED)
        {
            return ((VolumeControl) this.player.getControl("VolumeControl")).getLevel();
        }
        return 0;
    }

    /**
     * Returns the value cached at load time while a player is open, and 0 otherwise.
     */
    public final long getDuration()
    {
        if (this.player != null && this.player.getState() != Player.CLOSED) 
        {
            return this.duration;
        }
        return 0L;
    }

    /**
     * Live media time of the open player, or 0 without one. saveAll stores this as the resume
     * point.
     */
    public final long getPosition() 
    {
        if (this.player != null && this.player.getState() != Player.CLOSED) 
        {
            return this.player.getMediaTime();
        }
        return 0L;
    }

    /**
     * Player listener callback. It keeps the playing flag in line with the device and moves on
     * when a track ends. Events are matched against the PlayerListener constants.
     */
    public final void playerUpdate(Player player, String event, Object eventData) 
    {
        if (event == PlayerListener.DEVICE_UNAVAILABLE) 
        {
            this.playing = false;
            return;
        }
        // When the audio device comes back, playback resumes and jumps to
        // GlobalState.resumePosition.
        if (event == PlayerListener.DEVICE_AVAILABLE) 
        {
            play();
            seekTo(GlobalState.resumePosition);
            return;
        }
        if (event == PlayerListener.STARTED) 
        {
            this.playing = true;
            return;
        }
        if (event == PlayerListener.STOPPED) 
        {
            this.playing = false;
            GlobalState.resumePosition = 0L;
            return;
        }
        // The automatic next-track choice happens only here. playNext and playPrevious are the
        // manual path.
        if (event == PlayerListener.END_OF_MEDIA) 
        {
            this.playing = false;
            GlobalState.resumePosition = 0L;
            GlobalState.lyricRenderer.reset();
            advanceAfterEnd();
            return;
        }
        // A closed player turns off the lyric display and the singer image state for the track.
        if (event == PlayerListener.CLOSED) 
        {
            this.playing = false;
            GlobalState.lyricRenderer.setEnabled(false);
            GlobalState.singerImageLoader.resetState(true);
        }
    }

    public final Vector getSongs() 
    {
        return this.songs;
    }

    public final Vector getShortSongs() 
    {
        return this.shortSongs;
    }

    public final Vector getCurrentList() 
    {
        return this.currentList;
    }

    /**
     * Returns the cached singer table unless it is stale or missing, and otherwise groups the
     * whole library by singer. The image value is preferred as the key, then the artist tag. Songs
     * with neither, or with an empty one, go under GlobalState.unknownSinger.
     */
    public final Hashtable buildSingerIndex() 
    {
        if (!this.singerIndexStale && this.singerIndex != null) 
        {
            return this.singerIndex;
        }
        System.out.println("here4");
        this.singerIndex = new Hashtable(5);
        if (this.songs != null) 
        {
            int size = this.songs.size();
            for (int index = 0; index < size; index++) 
            {
                Song song;
                String singer;
                // An image value that is set but empty is not replaced by the artist, so that song
                // is filed under the unknown-singer key.
                if ((singer = (song = (Song) this.songs.elementAt(index)).getImage()) == null) 
                {
                    singer = song.getArtist();
                }
                if (singer != null && !singer.equals("")) 
                {
                    if (this.singerIndex.containsKey(singer)) 
                    {
                        ((Vector) this.singerIndex.get(singer)).addElement(song);
                    } 
                    else 
                    {
                        this.singerIndex.put(singer, new Vector(5));
                        ((Vector) this.singerIndex.get(singer)).addElement(song);
                    }
                } 
                else if (this.singerIndex.containsKey(GlobalState.unknownSinger)) 
                {
                    ((Vector) this.singerIndex.get(GlobalState.unknownSinger)).addElement(song);
                } 
                else 
                {
                    this.singerIndex.put(GlobalState.unknownSinger, new Vector(5));
                    ((Vector) this.singerIndex.get(GlobalState.unknownSinger)).addElement(song);
                }
            }
        }
        // Cleared only after a full rebuild, so later calls return this same table until a library
        // change marks it stale.
        this.singerIndexStale = false;
        return this.singerIndex;
    }

    /**
     * Files one song under its singer in an already built index and saves the database. If the
     * singer view is current and this is the current song, that singer's list is selected and the
     * song's position re-found. The stale flag is set first, so the next buildSingerIndex call
     * still rebuilds the table from scratch.
     */
    public final void addToIndexes(Song song)
    {
        this.singerIndexStale = true;
        if (this.singerIndex != null) 
        {
            String singer;
            if ((singer = song.getImage()) == null) 
            {
                singer = song.getArtist();
            }
            // Unlike buildSingerIndex, a song with no singer value is not filed under the
            // unknown-singer key.
            if (singer == null) 
            {
                return;
            }
            if (!this.singerIndex.containsKey(singer)) 
            {
                this.singerIndex.put(singer, new Vector(5));
            }
            ((Vector) this.singerIndex.get(singer)).addElement(song);
            if (GlobalState.currentListType == 1 && this.currentSong != null)
            {
                if (this.currentSong.equals(song)) 
                {
                    selectList(singer, 1);
                    GlobalState.currentTrackIndex = this.currentIndex = this.currentList.indexOf(song);
                    updateCurrentSong();
                }
                // In the singer view the position is saved whether or not the added song is the
                // current one.
                RecordPrefs.saveListState(this.player.getMediaTime());
            }
            saveDatabase();
        }
    }

    /**
     * Returns the cached folder table unless it is stale or missing, and otherwise groups the
     * library by each song's parent path. Songs whose parent path is null are left out.
     */
    public final Hashtable buildFolderIndex()
    {
        if (!this.folderIndexStale && this.folderIndex != null) 
        {
            return this.folderIndex;
        }
        this.folderIndex = new Hashtable(5);
        for (int index = 0; index < this.songs.size(); index++) 
        {
            Song song;
            String folder;
            if ((folder = AppUtils.getParentPath((song = (Song) this.songs.elementAt(index)).getPath())) != null) 
            {
                if (this.folderIndex.containsKey(folder)) 
                {
                    ((Vector) this.folderIndex.get(folder)).addElement(song);
                } 
                else 
                {
                    this.folderIndex.put(folder, new Vector(5));
                    ((Vector) this.folderIndex.get(folder)).addElement(song);
                }
            }
        }
        this.folderIndexStale = false;
        return this.folderIndex;
    }

    // Builds a random ordering of the current list's positions for shuffle mode
    private void rebuildShuffleOrder() 
    {
        if (this.currentList == null) 
        {
            this.shuffleOrder = new int[0];
            return;
        }
        // Starts from the identity order 0..n-1 and then swaps each slot with a random slot at or
        // after it (Fisher-Yates), so every track appears exactly once.
        this.shuffleOrder = new int[this.currentList.size()];
        for (int index = 0; index < this.shuffleOrder.length; index++) 
        {
            this.shuffleOrder[index] = index;
        }
        for (int index = 0; index < this.shuffleOrder.length; index++) 
        {
            // The unsigned shift makes the random value non-negative before the modulo. Example:
            // length 4 and index 1 choose "other" in 1..3.
            int other = index + (this.random.nextInt() >>> 1) % (this.shuffleOrder.length - index);
            int temp = this.shuffleOrder[other];
            this.shuffleOrder[other] = this.shuffleOrder[index];
            this.shuffleOrder[index] = temp;
        }
    }

    /**
     * Builds the status text "position/size EXTENSION", for example "3/12 MP3" for index 2 of a
     * 12-track list playing "a.mp3". Returns an empty string when no song is loaded.
     */
    public final String getTrackInfo()
    {
        if (this.currentSong == null) 
        {
            return "";
        }
        String path;
        // The extension is the text after the last '.', in upper case.
        String extension = (path = this.currentSong.getPath()).substring(path.lastIndexOf(46) + 1).toUpperCase();
        return new StringBuffer().append(this.currentIndex + 1).append("/").append(this.currentList.size()).append(" ").append(extension).toString();
    }

    // Returns the list position that lies the given number of steps away in the shuffle order
    private int offsetShuffled(int index, int offset)
    {
        int position = -1;
        if (index >= 0 && index < this.shuffleOrder.length) 
        {
            // Linear search for where the list position sits inside the permutation. Positions
            // outside the permutation give -1.
            for (int k = 0; k < this.shuffleOrder.length; k++) 
            {
                if (this.shuffleOrder[k] == index)
                {
                    position = k;
                    break;
                }
            }
            if (position != -1)
            {
                // Adding the length before the modulo keeps a step of -1 from going negative.
                // Example: order [2,0,3,1], index 0 sits at slot 1, so +1 gives 3 and -1 gives 2.
                // In a one-track list the result equals the input, which callers treat as
                // "rewind".
                return this.shuffleOrder[(position + offset + this.shuffleOrder.length) % this.shuffleOrder.length];
            }
            return -1;

        }
        return -1;
    }

    /**
     * Reads the library database into songs and shortSongs and queues the M3U paths it lists. It
     * returns false only when there is no file store or the file cannot be opened. Errors while
     * parsing stop the read but still return true with whatever was loaded up to that point.
     */
    private boolean loadDatabase()
    {
        GlobalState.songCount = 0;
        GlobalState.ringtoneCount = 0;
        if (this.fileStore == null)
        {
            return false;
        }
        InputStream stream = null;
        try
        {
            String path = new StringBuffer().append(GlobalState.defaultRoot).append("KuGou/data/").append("kugou.db").toString();
            // Single-element array used as an out parameter: readFile fills in the byte count and
            // the loop below counts it down.
            int[] remaining = new int[1];
            if ((stream = FileControl.readFile(path, remaining)) == null)
            {
                return false;
            }
            // Each entry is a 6-byte tag, optionally followed by a 4-byte length and the value bytes
            byte[] header = new byte[6];
            byte[] lengthBytes = new byte[4];
            Song song = null;
            // Each tag is one two-character CJK string, which encodes to six UTF-8 bytes, which is
            // why header is six bytes long.
            while (remaining[0] > 0) 
            {
                remaining[0] -= stream.read(header);
                String tag;
                // The start tag opens a new Song, and the end tag files it by duration: at least
                // 60 seconds into the library, otherwise into the short list.
                if ((tag = new String(header, this.encoding)).equals("开端")) 
                {
                    song = new Song();
                } 
                else if (tag.equals("结束")) 
                {
                    // Unlike addSong, a stored entry with no duration (0) still goes into the
                    // short list here.
                    if (AppUtils.microsToSeconds(song.getDuration()) >= 60L) 
                    {
                        if (this.songs == null) 
                        {
                            this.songs = new Vector(100);
                        }
                        GlobalState.songCount++;
                        this.songs.addElement(song);

                    }
                    else 
                    {
                        if (this.shortSongs == null) 
                        {
                            this.shortSongs = new Vector(100);
                        }
                        GlobalState.ringtoneCount++;
                        this.shortSongs.addElement(song);
                    }
                    song = null;
                } 
                else if (tag.equals("列表"))
                {
                    // List entries carry a playlist file name, which is queued for loadPlaylists
                    // rather than read here.
                    remaining[0] -= stream.read(lengthBytes);
                    int length;
                    byte[] valueBytes = new byte[length = (int) AppUtils.fromBigEndianBytes(lengthBytes)];
                    stream.read(valueBytes);
                    remaining[0] -= length;
                    this.m3uPaths.addElement(new String(valueBytes, this.encoding));
                } 
                else
                {
                    remaining[0] -= stream.read(lengthBytes);
                    int length;
                    // A zero length means no value bytes follow, so nothing more is read for that
                    // field.
                    if ((length = (int) AppUtils.fromBigEndianBytes(lengthBytes)) != 0)
                    {
                        byte[] valueBytes = new byte[length];
                        stream.read(valueBytes);
                        remaining[0] -= length;
                        // Each recognised field tag sends its decoded value to the matching Song
                        // setter, and numeric fields are parsed from decimal text. Fields that
                        // appear outside a start and end pair, or that have an unrecognised tag,
                        // have their bytes read and dropped.
                        if (tag.equals("路径") && song != null)
                        {
                            song.setPath(new String(valueBytes, this.encoding));
                        }
                        else if (tag.equals("歌名") && song != null)
                        {
                            song.setTitle(new String(valueBytes, this.encoding));
                        }
                        else if (tag.equals("歌手") && song != null)
                        {
                            song.setArtist(new String(valueBytes, this.encoding));
                        } 
                        else if (tag.equals("专辑") && song != null)
                        {
                            song.setAlbum(new String(valueBytes, this.encoding));
                        }
                        else if (tag.equals("流派") && song != null)
                        {
                            song.setGenre(new String(valueBytes, this.encoding));
                        }
                        else if (tag.equals("比率") && song != null)
                        {
                            song.setSampleRate(Integer.parseInt(new String(valueBytes, this.encoding)));
                        }
                        else if (tag.equals("码率") && song != null) 
                        {
                            song.setBitrate(Integer.parseInt(new String(valueBytes, this.encoding)));
                        } 
                        else if (tag.equals("时间") && song != null)
                        {
                            song.setDuration(Long.parseLong(new String(valueBytes, this.encoding)));
                        } 
                        else if (tag.equals("大小") && song != null)
                        {
                            song.setFileSize(Long.parseLong(new String(valueBytes, this.encoding)));
                        } 
                        else if (tag.equals("发行") && song != null) 
                        {
                            song.setPublisher(new String(valueBytes, this.encoding));
                        }
                        else if (tag.equals("声道") && song != null) 
                        {
                            song.setChannels(new String(valueBytes, this.encoding));
                        }
                        else if (tag.equals("曲号") && song != null) 
                        {
                            song.setTrack(new String(valueBytes, this.encoding));
                        }
                        else if (tag.equals("头像") && song != null) 
                        {
                            song.setImage(new String(valueBytes, this.encoding));
                        }
                    }
                }
            }
            // The stream is closed again in finally; the second close is wrapped in its own catch.
            stream.close();
        } catch (IOException e) 
        {
            e.printStackTrace();
        } catch (SecurityException e)
        {
        }
        finally
        {
            try
            {
                if (stream != null)
                {
                    stream.close();
                }
            }
            catch (IOException e)
            {
            }
        }
        return true;
    }

    /**
     * Serialises both song lists and the playlist names into the database file, replacing it in
     * one write. Each song is a start tag, then optional fields each written as tag, 4-byte
     * big-endian length and value, then an end tag. After the songs comes one list entry per
     * playlist. I/O and security failures leave the previous file in place.
     */
    public final void saveDatabase() 
    {
        if (this.fileStore == null) 
        {
            return;
        }
        try 
        {
            // Nothing is written if the data folder cannot be created.
            if (!FileControl.createDirectory(new StringBuffer().append(GlobalState.defaultRoot).append("KuGou/data/").toString())) 
            {
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Pass 0 writes the main library and pass 1 the short list. loadDatabase sorts entries
            // by duration, not by which pass wrote them.
            for (int listIndex = 0; listIndex < 2; listIndex++) 
            {
                Vector list;
                if (listIndex == 0) 
                {
                    list = this.songs;
                } else {
                    list = this.shortSongs;
                }
                if (list != null) 
                {
                    for (int index = 0; index < list.size(); index++) 
                    {
                        Song song = (Song) list.elementAt(index);
                        stream.write("开端".getBytes(this.encoding));
                        if (song.getPath() != null && song.getPath().length() != 0)
                        {
                            stream.write("路径".getBytes(this.encoding));
                            byte[] bytes = song.getPath().getBytes(this.encoding);
                            // The length prefix counts encoded bytes, not characters, matching how
                            // loadDatabase sizes its value buffer.
                            stream.write(AppUtils.toBigEndianBytes(bytes.length));
                            stream.write(bytes);
                        }
                        if (song.getTitle() != null && song.getTitle().length() != 0)
                        {
                            stream.write("歌名".getBytes(this.encoding));
                            byte[] bytes = song.getTitle().getBytes(this.encoding);
                            stream.write(AppUtils.toBigEndianBytes(bytes.length));
                            stream.write(bytes);
                        }
                        if (song.getArtist() != null && song.getArtist().length() != 0)
                        {
                            stream.write("歌手".getBytes(this.encoding));
                            byte[] bytes = song.getArtist().getBytes(this.encoding);
                            stream.write(AppUtils.toBigEndianBytes(bytes.length));
                            stream.write(bytes);
                        }
                        if (song.getAlbum() != null && song.getAlbum().length() != 0)
                        {
                            stream.write("专辑".getBytes(this.encoding));
                            byte[] bytes = song.getAlbum().getBytes(this.encoding);
                            stream.write(AppUtils.toBigEndianBytes(bytes.length));
                            stream.write(bytes);
                        }
                        if (song.getGenre() != null && song.getGenre().length() != 0)
                        {
                            stream.write("流派".getBytes(this.encoding));
                            byte[] bytes = song.getGenre().getBytes(this.encoding);
                            stream.write(AppUtils.toBigEndianBytes(bytes.length));
                            stream.write(bytes);
                        }
                        // Numbers are stored as decimal text. Sample rate, bitrate and file size
                        // are skipped when -1, and duration is skipped when 0.
                        if (song.getSampleRate() != -1)
                        {
                            stream.write("比率".getBytes(this.encoding));
                            byte[] bytes = new StringBuffer().append("").append(song.getSampleRate()).toString().getBytes(this.encoding);
                            stream.write(AppUtils.toBigEndianBytes(bytes.length));
                            stream.write(bytes);
                        }
                        if (song.getBitrate() != -1)
                        {
                            stream.write("码率".getBytes(this.encoding));
                            byte[] bytes = new StringBuffer().append("").append(song.getBitrate()).toString().getBytes(this.encoding);
                            stream.write(AppUtils.toBigEndianBytes(bytes.length));
                            stream.write(bytes);
                        }
                        if (song.getDuration() != 0L)
                        {
                            stream.write("时间".getBytes(this.encoding));
                            byte[] bytes = new StringBuffer().append("").append(song.getDuration()).toString().getBytes(this.encoding);
                            stream.write(AppUtils.toBigEndianBytes(bytes.length));
                            stream.write(bytes);
                        }
                        if (song.getFileSize() != -1) 
                        {
                            stream.write("大小".getBytes(this.encoding));
                            byte[] bytes = new StringBuffer().append("").append(song.getFileSize()).toString().getBytes(this.encoding);
                            stream.write(AppUtils.toBigEndianBytes(bytes.length));
                            stream.write(bytes);
                        }
                        // These three text fields are written whenever they are non-null, even
                        // when empty, because only a null check guards them.
                        if (song.getChannels() != null)
                        {
                            stream.write("声道".getBytes(this.encoding));
                            byte[] bytes = song.getChannels().getBytes(this.encoding);
                            stream.write(AppUtils.toBigEndianBytes(bytes.length));
                            stream.write(bytes);
                        }
                        if (song.getPublisher() != null) 
                        {
                            stream.write("发行".getBytes(this.encoding));
                            byte[] bytes = song.getPublisher().getBytes(this.encoding);
                            stream.write(AppUtils.toBigEndianBytes(bytes.length));
                            stream.write(bytes);
                        }
                        if (song.getTrack() != null)
                        {
                            stream.write("曲号".getBytes(this.encoding));
                            byte[] bytes = song.getTrack().getBytes(this.encoding);
                            stream.write(AppUtils.toBigEndianBytes(bytes.length));
                            stream.write(bytes);
                        }
                        if (song.getImage() != null && song.getImage().length() != 0){
                            stream.write("头像".getBytes(this.encoding));
                            byte[] bytes = song.getImage().getBytes(this.encoding);
                            stream.write(AppUtils.toBigEndianBytes(bytes.length));
                            stream.write(bytes);
                        }
                        stream.write("结束".getBytes(this.encoding));
                    }
                }
            }
            // Playlist keys are written as file names, converted the same way savePlaylistFile
            // names the files, so loadM3u can open them on the next start.
            if (this.playlists != null)
            {
                Enumeration enumeration = this.playlists.keys();
                while (enumeration.hasMoreElements()) 
                {
                    stream.write("列表".getBytes(this.encoding));
                    String name = (String) enumeration.nextElement();
                    if (!GlobalState.hasUnicodeFileNames)
                    {
                        name = AppUtils.buildFileName(name, true);
                    }
                    byte[] bytes = name.getBytes(this.encoding);
                    stream.write(AppUtils.toBigEndianBytes(bytes.length));
                    stream.write(bytes);
                }
            }
            stream.flush();
            // The whole buffer is written at once, so the file is only replaced after the complete
            // content has been built in memory.
            FileControl.writeFile(new StringBuffer().append(GlobalState.defaultRoot).append("KuGou/data/").append("kugou.db").toString(), stream.toByteArray());
            stream.close();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        } 
        catch (SecurityException e) 
        {
        }
    }

    /**
     * Writes one playlist as an M3U file: an "#EXTM3U" header line, then one UTF-8 path per line.
     * Songs with a null or empty path are left out. The playlist key, converted on devices without
     * Unicode file names, serves as the file path.
     */
    private void savePlaylistFile(String listName) 
    {
        if (this.fileStore == null)
        {
            return;
        }
        Vector list = (Vector) this.playlists.get(listName);
        try 
        {
            String fileName = listName;
            if (!GlobalState.hasUnicodeFileNames)
            {
                fileName = AppUtils.buildFileName(fileName, true);
            }
            ByteArrayOutputStream stream;
            (stream = new ByteArrayOutputStream()).write("#EXTM3U".getBytes("UTF-8"));
            // 10 is the newline byte that ends each line. loadM3u splits on the same byte.
            stream.write(10);
            for (int index = 0; index < list.size(); index++) 
            {
                Song song;
                if ((song = (Song) list.elementAt(index)).getPath() != null && song.getPath().length() != 0)
                {
                    stream.write(song.getPath().getBytes("UTF-8"));
                    stream.write(10);
                }
            }
            stream.flush();
            FileControl.writeFile(fileName, stream.toByteArray());
            stream.close();
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
        }
    }

    /**
     * Walks one folder tree depth first, queuing M3U files and adding tracks whose name ends in a
     * supported audio extension. It returns true when the folder is done or unreadable, and false
     * when the scan is cancelled, the library is full, or a subfolder returned false. A false
     * result makes every caller up the tree stop as well.
     */
    private boolean scanFolderRecursive(String path)
    {
        // Counts each folder visited, including ones that later fail to open.
        GlobalState.scannedFolderCount++;
        try 
        {
            FileConnection connection = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(path).toString(), Connector.READ);
            Enumeration enumeration;
            try
            {
                // The listing is taken before the connection closes, and the entries are processed
                // afterwards.
                enumeration = connection.list();
            }
            finally
            {
                connection.close();
            }
            // The label lets the inner extension loop move straight on to the next entry.
            scan:
            while (!GlobalState.isScanCancelled) 
            {
                if (!enumeration.hasMoreElements()) 
                {
                    return true;
                }
                String entry = (String) enumeration.nextElement();
                // Entries ending in "/" are subfolders and are scanned recursively. Anything else
                // is treated as a file.
                if (!entry.endsWith("/")) 
                {
                    // An M3U file is queued and still goes through the extension check below.
                    if (entry.endsWith(".m3u")) {
                        this.m3uPaths.addElement(new StringBuffer().append(path).append(entry).toString());
                    }
                    int index = 0;
                    while (true) 
                    {
                        if (index >= this.audioExtensions.length) 
                        {
                            continue scan;
                        }
                        // The check is case-insensitive on the entry name only, so the extensions
                        // in the list are matched as lower case.
                        if (entry.toLowerCase().endsWith(this.audioExtensions[index])) 
                        {
                            System.out.println(new StringBuffer().append("---------------------").append(entry).toString());
                            // A false result from addSong means the size cap was reached, which
                            // ends the whole scan.
                            if (!addSong(new Song(new StringBuffer().append(path).append(entry).toString()))) 
                            {
                                return false;
                            }
                            continue scan;
                        }
                        index++;
                    }
                }
                if (!scanFolderRecursive(new StringBuffer().append(path).append(entry).toString())) 
                {
                    return false;
                }
            }
            // The loop only ends this way when GlobalState.isScanCancelled is set.
            return false;
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            // An unreadable folder counts as done, so one bad folder does not stop the scan.
            return true;
        } 
        catch (SecurityException e)
        {
            return true;
        }
    }

    /**
     * Loads every queued M3U file into the playlist table and then clears the queue, so each path
     * is loaded once per scan or database load.
     */
    private void loadPlaylists() 
    {
        if (this.playlists == null) 
        {
            this.playlists = new Hashtable(5);
        }
        if (this.m3uPaths != null && this.m3uPaths.size() != 0)
        {
            for (int index = 0; index < this.m3uPaths.size(); index++) 
            {
                loadM3u((String) this.m3uPaths.elementAt(index));
            }
            this.m3uPaths.removeAllElements();
        }
    }

    /**
     * Reads an M3U file into a new playlist keyed by its file name. The file must start with
     * "#EXTM3U". Lines starting with '#' are skipped, and paths outside the configured root paths
     * are rejected. A path already in the library reuses that Song object; any other path is first
     * added through addSong.
     */
    private void loadM3u(String fileName)
    {
        if (this.fileStore == null)
        {
            return;
        }
        try 
        {
            int[] remaining = new int[1];
            InputStream stream;
            if ((stream = FileControl.readFile(fileName, remaining)) == null) 
            {
                return;
            }
            // Seven bytes are exactly the ASCII header "#EXTM3U". Files without it are ignored.
            byte[] header = new byte[7];
            remaining[0] -= stream.read(header);
            if (!new String(header, "UTF-8").equals("#EXTM3U"))
            {
                stream.close();
                return;
            }
            // The key is decoded back to display form, matching how savePlaylistFile and
            // deletePlaylist encode it.
            if (!GlobalState.hasUnicodeFileNames)
            {
                fileName = AppUtils.decodeCharCodes(fileName);
            }
            // If a playlist with this key already exists, createPlaylist refuses it and the paths
            // are added to the existing one.
            createPlaylist(fileName);
            // The buffer is one byte larger than the remaining data so that a final newline can be
            // guaranteed.
            byte[] content = new byte[remaining[0] + 1];
            content[remaining[0]] = 10; // a last line without its "\n" ends here too
            stream.read(content);
            stream.close();
            // Starts at 1 to skip the byte right after the header, which is the header line's
            // newline in a normal file.
            int pos = 1;
            while (pos < remaining[0]) 
            {
                // Lines starting with '#' are skipped
                if (content[pos] == 35) 
                {
                    // Skips the '#' and everything up to and including the next newline.
                    pos++;
                    while (content[pos++] != 10) 
                    {
                    }
                    continue;
                }
                // Scans to just past the newline that ends this line.
                int lineStart = pos;
                while (content[pos++] != 10) 
                {
                }
                // The length leaves out the newline. Example: content "\nA.mp3\n" gives lineStart
                // 1, newline at 6 and pos 7, so the length is 7 - 2 - 1 + 1 = 5, which is "A.mp3".
                byte[] lineBytes = new byte[pos - 2 - lineStart + 1];
                System.arraycopy(content, lineStart, lineBytes, 0, lineBytes.length);
                String linePath = new String(lineBytes, "UTF-8");
                // A path is accepted only when it starts with one of GlobalState.rootPaths.
                int allowed = 0;
                for (int k = 0; k < GlobalState.rootPaths.length; k++)
                {
                    if (linePath.startsWith(GlobalState.rootPaths[k])) 
                    {
                        allowed = 1;
                        break;
                    }
                }
                if (allowed == 0) 
                {
                    System.out.println(new StringBuffer().append("非法路径").append(linePath).toString());
                } 
                else 
                {
                    Song song = new Song(linePath);
                    // The playlist gets the library's own instance, so later edits and removals
                    // affect both views.
                    if (this.songs != null && this.songs.contains(song)) 
                    {
                        addToPlaylist((Song) this.songs.elementAt(this.songs.indexOf(song)), fileName);
                    } 
                    else 
                    {
                        // addToPlaylist only accepts songs in the main library, so a track that
                        // addSong files as short, or skips, does not join the playlist.
                        addSong(song);
                        addToPlaylist(song, fileName);
                    }
                    System.out.println(new StringBuffer().append(linePath).append("已添加到列表").append(fileName).toString());
                }
            }
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e) 
        {
        }
    }

    /**
     * Reads a new track's metadata and files it by duration: at least 60 seconds into the library,
     * more than 0 into the short list. A track with zero duration or unreadable metadata is
     * dropped. It returns false only when the relevant list already holds more than 1000 entries,
     * which tells the scan to stop; duplicates and failures return true so the scan goes on.
     */
    private boolean addSong(Song song)
    {
        if (this.songs == null) 
        {
            this.songs = new Vector();
        }
        // The cap is checked before the duplicate test, so a full library ends the scan even for a
        // track it already has.
        if (this.songs.size() > 1000) 
        {
            return false;
        }
        if (this.songs.contains(song)) 
        {
            System.out.println("已存在曲目!");
            return true;
        }
        try 
        {
            // Any exception while reading metadata skips this track but lets the scan continue.
            song.readMetadata(true, false, false, 0);
        }
        catch (Exception e) 
        {
            return true;
        }
        if (AppUtils.microsToSeconds(song.getDuration()) >= 60L) 
        {
            this.songs.addElement(song);
            GlobalState.songCount++;
        }
        else if (AppUtils.microsToSeconds(song.getDuration()) > 0L) 
        {
            if (this.shortSongs == null) 
            {
                this.shortSongs = new Vector();
            }
            if (this.shortSongs.size() > 1000) 
            {
                return false;
            }
            if (this.shortSongs.contains(song)) 
            {
                System.out.println("已存在铃声!");
                return true;
            }
            this.shortSongs.addElement(song);
            GlobalState.ringtoneCount++;
        }
        // Repaints right away so the growing counts show while the scan is running.
        KuGouPlayer.mainScreen.repaint();
        KuGouPlayer.mainScreen.serviceRepaints();
        // Both index tables are rebuilt on their next use to include the new track.
        this.singerIndexStale = true;
        this.folderIndexStale = true;
        return true;
    }

    /**
     * Sorts the whole library in place by title with a shell sort, using the path's base name when
     * there is no title. The current selection is kept across the sort by re-finding it
     * afterwards. Comparison is String.compareTo, which orders by character code, not by locale.
     */
    public final void sortByName()
    {
        Song selected = this.currentSong;
        int gap = 1;
        int size = this.songs.size();
        // Builds the largest gap of the sequence 1, 4, 13, 40, ... that does not exceed size / 3.
        // Example: size 20 gives 13, so the passes use 13, 4 and 1.
        for (; gap <= size / 3; gap = gap * 3 + 1) 
        {
        }
        // (gap - 1) / 3 steps back down the same sequence, ending with the gap-1 pass, which is a
        // plain insertion sort.
        for (; gap > 0; gap = (gap - 1) / 3) 
        {
            for (int index = gap; index < size; index++) 
            {
                Song current = (Song) this.songs.elementAt(index);
                int j;
                for (j = index; j - gap >= 0; j -= gap) 
                {
                    Song previous;
                    String prevName;
                    if ((prevName = (previous = (Song) this.songs.elementAt(j - gap)).getTitle()) == null) 
                    {
                        prevName = AppUtils.getBaseName(previous.getPath());
                    }
                    System.out.println(prevName);
                    String curName;
                    if ((curName = current.getTitle()) == null)
                    {
                        curName = AppUtils.getBaseName(current.getPath());
                    }
                    // Stops at the first neighbour that is not greater, so equal names keep their
                    // order within one pass. Shell sort still does not keep equal names in order
                    // overall.
                    if (prevName.compareTo(curName) <= 0) 
                    {
                        break;
                    }
                    this.songs.setElementAt(previous, j);
                }
                // The held element goes into the hole left by the shifted neighbours.
                this.songs.setElementAt(current, j);
            }
        }
        // Only the library view needs its index fixed. Playlist, singer and folder vectors are not
        // reordered by this sort.
        if (this.currentList == this.songs) 
        {
            GlobalState.currentTrackIndex = this.currentIndex = this.songs.indexOf(selected);
            updateCurrentSong();
        }
    }

    /**
     * Same shell sort as sortByName, keyed on the image value, then the artist tag, then an empty
     * string. Songs with no singer therefore sort before all named ones.
     */
    public final void sortByArtist()
    {
        Song selected = this.currentSong;
        int gap = 1;
        int size = this.songs.size();
        for (; gap <= size / 3; gap = gap * 3 + 1) 
        {
        }
        for (; gap > 0; gap = (gap - 1) / 3) 
        {
            for (int index = gap; index < size; index++) 
            {
                Song current = (Song) this.songs.elementAt(index);
                int j;
                for (j = index; j - gap >= 0; j -= gap) 
                {
                    Song previous;
                    String prevArtist;
                    // The fallback order matches buildSingerIndex, so the sort agrees with how
                    // songs are grouped by singer. One difference: an empty value here sorts first
                    // instead of being filed under the unknown-singer key.
                    if ((prevArtist = (previous = (Song) this.songs.elementAt(j - gap)).getImage()) == null)
                    {
                        prevArtist = previous.getArtist();
                    }
                    if (prevArtist == null)
                    {
                        prevArtist = "";
                    }
                    String curArtist;
                    if ((curArtist = current.getImage()) == null) 
                    {
                        curArtist = current.getArtist();
                    }
                    if (curArtist == null)
                    {
                        curArtist = "";
                    }
                    if (prevArtist.compareTo(curArtist) <= 0) 
                    {
                        break;
                    }
                    this.songs.setElementAt(previous, j);
                }
                this.songs.setElementAt(current, j);
            }
        }
        // The library view's position is re-found after the sort, as in sortByName.
        if (this.currentList == this.songs) 
        {
            GlobalState.currentTrackIndex = this.currentIndex = this.songs.indexOf(selected);
            updateCurrentSong();
        }
    }
}
