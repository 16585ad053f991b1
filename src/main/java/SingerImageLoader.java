/*
 * Finds a singer picture for a song and publishes it through singerImage and GlobalState flags
 * that drive repainting. loadSingerImage searches local storage by artist tag or by file-name
 * prefix, trying four extensions and passing all but the first through EncryptedFileReader before
 * decoding. startLoad instead runs a SingerImageTask thread, and fetchSingerInfo queries the
 * network with the shared connector and parses the XML reply; being synchronized, at most one
 * query per loader runs at a time. The static package-level methods take a loader and read or set
 * its private fields.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Image;

public final class SingerImageLoader
{

    public SingerImageLoader()
    {
        singerParser = new XmlResponseParser();
        new XmlResponseParser();
        // Seeded from the clock; getRandom hands this source to other classes.
        random = new Random(System.currentTimeMillis());
        connector = new HttpConnector();
        spareConnector = new HttpConnector();
        decryptor = new EncryptedFileReader();
    }

    public final Image getImage()
    {
        return singerImage;
    }

    public final boolean isImageLoaded()
    {
        return imageLoaded;
    }

    /**
     * Drops the current image and singer name so the next load searches again. Passing true also
     * restores the background images.
     */
    public final void resetState(boolean rescan)
    {
        imageLoaded = false;
        GlobalState.isSingerImageShown = false;
        currentSinger = "";
        singerImage = null;
        System.gc();
        if(rescan)
            Resources.restoreBackgrounds(rescan);
    }

    /**
     * Returns true only when a picture file was found and decoded.
     */
    public final boolean loadSingerImage(Song song)
    {
        if(song == null)
            return false;
        new FileControl();
        String singer;
        if((singer = song.getArtist()) != null)
        {
            logMessage((new StringBuffer()).append("\u5DF2\u5B58\u5728\u6B4C\u624B\u4FE1\u606F:").append(singer).toString());
            // For the same singer with an image already loaded, only the flags are refreshed and
            // the kept image is reused.
            if(imageLoaded && singer.equals(currentSinger))
            {
                GlobalState.isSingerLoadDone = true;
                imageLoaded = true;
                GlobalState.isSingerImageShown = true;
                GlobalState.needsFullRepaint = true;
                return true;
            }
            imageLoaded = false;
            GlobalState.isSingerImageShown = false;
            GlobalState.needsFullRepaint = true;
            singerImage = null;
            // The two skin background fields are released before the search, whether or not a
            // picture is found.
            clearStatics();
            // Extensions are tried as .jpg, .kpg, .JPG, .KPG, and the first existing file wins.
            // Without Unicode file-name support, the name goes through AppUtils.encodeCharCodes.
            for(int i = 0; i < imageExtensions.length; i++)
            {
                if(GlobalState.hasUnicodeFileNames)
                    imagePath = (new StringBuffer()).append(GlobalState.defaultRoot).append("KuGou/singerres/").append(singer).append(imageExtensions[i]).toString();
                else
                    imagePath = (new StringBuffer()).append(GlobalState.defaultRoot).append("KuGou/singerres/").append(AppUtils.encodeCharCodes(singer)).append(imageExtensions[i]).toString();
                if(FileControl.fileExists(imagePath))
                {
                    logMessage("\u627E\u5230\u6B4C\u624B\u5934\u50CF!");
                    try
                    {
                        // Only index 0 is decoded directly. The other three, including .JPG, are
                        // read in full and decrypted first.
                        if(i == 0)
                        {
                            InputStream in = FileControl.readFile(imagePath, null);
                            try
                            {
                                singerImage = Image.createImage(in);
                            }
                            finally
                            {
                                in.close();
                            }
                        } else
                        {
                            int size[] = new int[1];
                            InputStream in = FileControl.readFile(imagePath, size);
                            // The buffer is sized from size[0] after readFile has been called with
                            // the array.
                            byte data[] = new byte[size[0]];
                            new DataInputStream(in).readFully(data);
                            in.close();
                            byte plain[] = decryptor.decrypt(data);
                            singerImage = Image.createImage(plain, 0, plain.length);
                        }
                        imageLoaded = true;
                        GlobalState.isSingerImageShown = true;
                        GlobalState.needsContentRepaint = true;
                        currentSinger = singer;
                        GlobalState.needsFullRepaint = true;
                        GlobalState.isSingerLoadDone = true;
                        return true;
                    }
                    catch(Exception e)
                    {
                        // Any failure, including a decryption or decode error, restores the
                        // backgrounds, shows tip 7 and returns false. The remaining extensions are
                        // not tried.
                        Resources.restoreBackgrounds(true);
                        AppUtils.startTipTimer(GlobalState.tipTexts[7], 50);
                    }
                    return false;
                }
                logMessage("\u6CA1\u627E\u5230\u6B4C\u624B\u5934\u50CF!");
            }

        } else
        {
            singerImage = null;
            clearStatics();
            logMessage("\u901A\u8FC7\u6587\u4EF6\u540D\u83B7\u53D6\u6B4C\u624B\u540D");
            int dash;
            // With no artist tag, the singer is the base file name up to the first dash, trimmed,
            // so Artist - Song gives Artist. A name without a dash is not searched.
            if((dash = (singer = AppUtils.getBaseName(song.getPath())).indexOf('-')) != -1)
            {
                singer = singer.substring(0, dash).trim();
                for(int i = 0; i < imageExtensions.length; i++)
                {
                    if(GlobalState.hasUnicodeFileNames)
                        imagePath = (new StringBuffer()).append(GlobalState.defaultRoot).append("KuGou/singerres/").append(singer).append(imageExtensions[i]).toString();
                    else
                        imagePath = (new StringBuffer()).append(GlobalState.defaultRoot).append("KuGou/singerres/").append(AppUtils.encodeCharCodes(singer)).append(imageExtensions[i]).toString();
                    if(FileControl.fileExists(imagePath))
                    {
                        logMessage("\u627E\u5230\u6B4C\u624B\u5934\u50CF!");
                        try
                        {
                            if(i == 0)
                            {
                                InputStream in = FileControl.readFile(imagePath, null);
                                try
                                {
                                    singerImage = Image.createImage(in);
                                }
                                finally
                                {
                                    in.close();
                                }
                            } else
                            {
                                int size[] = new int[1];
                                InputStream in = FileControl.readFile(imagePath, size);
                                byte data[] = new byte[size[0]];
                                new DataInputStream(in).readFully(data);
                                in.close();
                                byte plain[] = decryptor.decrypt(data);
                                singerImage = Image.createImage(plain, 0, plain.length);
                            }
                            imageLoaded = true;
                            GlobalState.isSingerImageShown = true;
                            GlobalState.needsContentRepaint = true;
                            currentSinger = singer;
                            GlobalState.needsFullRepaint = true;
                            GlobalState.isSingerLoadDone = true;
                            return true;
                        }
                        catch(Exception e)
                        {
                            Resources.restoreBackgrounds(true);
                            AppUtils.startTipTimer(GlobalState.tipTexts[7], 50);
                        }
                        return false;
                    }
                }

            }
        }
        // Reached when nothing was found. A changed name is recorded and the backgrounds restored,
        // so repeated misses for one singer restore them only once.
        if(!currentSinger.equals(singer))
        {
            currentSinger = singer;
            Resources.restoreBackgrounds(true);
        }
        GlobalState.needsFullRepaint = true;
        return false;
    }

    public final void startLoad(PlaylistManager playlist, Song song, boolean manual)
    {
        if(song == null)
            return;
        imageLoaded = false;
        GlobalState.isSingerImageShown = false;
        GlobalState.needsFullRepaint = true;
        // Unless network use is allowed or the request is manual, only the done and shown flags
        // are set and no thread starts.
        if(!GlobalState.isNetworkAllowed && !manual)
        {
            GlobalState.isSingerLoadDone = true;
            GlobalState.isSingerImageShown = true;
            GlobalState.needsFullRepaint = true;
            return;
        }
        // While an update is required, the request only shows a tip and leaves isSingerLoadDone
        // unset.
        if(GlobalState.isUpdateRequired)
        {
            AppUtils.startTipTimer("\u8BF7\u53CA\u65F6\u66F4\u65B0\u8F6F\u4EF6", 50);
            return;
        }
        loadThread = new Thread(new SingerImageTask(this, song, playlist, manual));
        if(loadThread != null)
        {
            // A manual request runs at maximum thread priority.
            if(manual)
                loadThread.setPriority(Thread.MAX_PRIORITY);
            else
                loadThread.setPriority(Thread.NORM_PRIORITY);
            loadThread.start();
        }
    }

    /**
     * Returns null on any exception or when no stream opens. onTimeout is called on the connector
     * after every attempt, whether or not it succeeded.
     */
    private synchronized SingerInfo fetchSingerInfo(Song song)
    {
        SingerInfo info = null;
        String fileName = AppUtils.getBaseName(song.getPath());
        String url;
        logMessage(url = StatsReporter.buildSingerImageUrl(fileName, song.getArtist(), song.getTitle(), 204, GlobalState.screenWidth, GlobalState.screenHeight));
        try
        {
            InputStream in;
            if((in = connector.openStream(url, GlobalState.connectionMode)) != null)
            {
                logMessage("\u89E3\u6790XML");
                singerParser.parse(in);
                info = singerParser.getInfo();
                in.close();
            } else
            {
                logMessage("\u8FDE\u63A5\u5931\u8D25");
            }
        }
        catch(Exception e)
        {
        }
        if(connector != null)
            connector.onTimeout();
        return info;
    }

    /**
     * Only the thread reference is dropped, so isIdle reports true right after this even if the
     * task is still running. isSingerLoadDone and isNetworkActive are cleared.
     */
    public final void cancel()
    {
        AppUtils.clearTip();
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if(connector != null)
            connector.onTimeout();
        if(loadThread != null)
            loadThread = null;
        GlobalState.isNetworkActive = false;
        GlobalState.isSingerLoadDone = false;
    }

    /**
     * Acts on spareConnector only; the connector used by fetchSingerInfo is handled in cancel.
     */
    public final void closeConnection()
    {
        if(spareConnector != null)
            spareConnector.onTimeout();
    }

    // Returns true when no load thread is running
    public final boolean isIdle()
    {
        if(loadThread != null && loadThread.isAlive())
            return false;
        return true;
    }

    /**
     * Nulls the two shared skin background fields.
     */
    private static void clearStatics()
    {
        Skin.defaultBackground = null;
        Skin.fallbackBackground = null;
    }

    private static void logMessage(String s)
    {
        System.out.println((new StringBuffer()).append("@Singer - ").append(s).toString());
    }

    /**
     * These static methods are package-level accessors for a loader's private fields. The setters
     * return the value they store.
     */
    static Thread getLoadThread(SingerImageLoader loader)
    {
        return loader.loadThread;
    }

    static SingerInfo requestSingerInfo(SingerImageLoader loader, Song song)
    {
        return loader.fetchSingerInfo(song);
    }

    static void logLine(String s)
    {
        logMessage(s);
    }

    static Random getRandom(SingerImageLoader loader)
    {
        return loader.random;
    }

    static String[] getExtensions()
    {
        return imageExtensions;
    }

    static String setImagePath(SingerImageLoader loader, String path)
    {
        loader.imagePath = path;
        return path;
    }

    static String getImagePath(SingerImageLoader loader)
    {
        return loader.imagePath;
    }

    static void clearImage(SingerImageLoader loader)
    {
        loader.singerImage = null;
    }

    static Image setImage(SingerImageLoader loader, Image image)
    {
        loader.singerImage = image;
        return image;
    }

    static EncryptedFileReader getDecryptor(SingerImageLoader loader)
    {
        return loader.decryptor;
    }

    /**
     * Ignores loader and clears the shared skin backgrounds.
     */
    static void resetStatics(SingerImageLoader loader)
    {
        clearStatics();
    }

    /**
     * Sets imageLoaded to true whatever flag is.
     */
    static boolean markImageLoaded(SingerImageLoader loader, boolean flag)
    {
        loader.imageLoaded = true;
        return true;
    }

    static String setCurrentSinger(SingerImageLoader loader, String singer)
    {
        loader.currentSinger = singer;
        return singer;
    }

    static HttpConnector getConnector(SingerImageLoader loader)
    {
        return loader.connector;
    }

    static Timer setTimer(SingerImageLoader loader, Timer t)
    {
        loader.timer = t;
        return t;
    }

    static Timer getTimer(SingerImageLoader loader)
    {
        return loader.timer;
    }

    private Random random;
    private Image singerImage;
    private Thread loadThread;
    private Timer timer;
    private HttpConnector connector;
    private XmlResponseParser singerParser;
    /**
     * Empty until a lookup records a name; compared with the song's singer to skip reloading and
     * repeated background restores.
     */
    private String currentSinger = "";
    private String imagePath;
    /**
     * Set by a successful local load or markImageLoaded. Cleared by resetState, startLoad and each
     * new lookup.
     */
    private boolean imageLoaded;
    private HttpConnector spareConnector;
    private EncryptedFileReader decryptor;
    /**
     * .jpg at index 0 is the only extension decoded without decryption.
     */
    private static final String imageExtensions[] = {
        ".jpg", ".kpg", ".JPG", ".KPG"
    };


}
