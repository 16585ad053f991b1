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
        random = new Random(System.currentTimeMillis());
        connector = new HttpConnector();
        imageConnector = new HttpConnector();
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

    public final void resetState(boolean flag)
    {
        imageLoaded = false;
        GlobalState.isHelpShown = false;
        currentSinger = "";
        singerImage = null;
        System.gc();
        if(flag)
            Resources.setError(flag);
    }

    public final boolean loadSingerImage(Song song)
    {
        if(song == null)
            return false;
        new FileControl();
        String s;
        if((s = song.getArtist()) != null)
        {
            logMessage((new StringBuffer()).append("\u5DF2\u5B58\u5728\u6B4C\u624B\u4FE1\u606F:").append(s).toString());
            if(imageLoaded && s.equals(currentSinger))
            {
                GlobalState.isAboutShown = true;
                imageLoaded = true;
                GlobalState.isHelpShown = true;
                GlobalState.isBusy = true;
                return true;
            }
            imageLoaded = false;
            GlobalState.isHelpShown = false;
            GlobalState.isBusy = true;
            SingerImageLoader singerimageloader = this;
            singerImage = null;
            clearStatics();
            int i = imageExtensions.length;
            for(int l = 0; l < i; l++)
            {
                if(GlobalState.isRepeat)
                    imagePath = (new StringBuffer()).append(GlobalState.defaultRoot).append("KuGou/singerres/").append(s).append(imageExtensions[l]).toString();
                else
                    imagePath = (new StringBuffer()).append(GlobalState.defaultRoot).append("KuGou/singerres/").append(AppUtils.encodeCharCodes(s)).append(imageExtensions[l]).toString();
                if(FileControl.fileExists(imagePath))
                {
                    logMessage("\u627E\u5230\u6B4C\u624B\u5934\u50CF!");
                    try
                    {
                        if(l == 0)
                        {
                            InputStream inputstream2 = FileControl.readFile(imagePath, null);
                            try
                            {
                                singerImage = Image.createImage(inputstream2);
                            }
                            finally
                            {
                                inputstream2.close();
                            }
                        } else
                        {
                            int ai[] = new int[1];
                            InputStream inputstream = FileControl.readFile(imagePath, ai);
                            byte abyte1[] = new byte[ai[0]];
                            new DataInputStream(inputstream).readFully(abyte1);
                            inputstream.close();
                            byte abyte0[] = decryptor.decrypt(abyte1);
                            singerImage = Image.createImage(abyte0, 0, abyte0.length);
                        }
                        imageLoaded = true;
                        GlobalState.isHelpShown = true;
                        GlobalState.isMuteOn = true;
                        currentSinger = s;
                        GlobalState.isBusy = true;
                        GlobalState.isAboutShown = true;
                        return true;
                    }
                    catch(Exception exception)
                    {
                        Resources.setError(true);
                        AppUtils.startTipTimer(GlobalState.songTitles[7], 50);
                    }
                    return false;
                }
                logMessage("\u6CA1\u627E\u5230\u6B4C\u624B\u5934\u50CF!");
            }

        } else
        {
            SingerImageLoader singerimageloader1 = this;
            singerImage = null;
            clearStatics();
            logMessage("\u901A\u8FC7\u6587\u4EF6\u540D\u83B7\u53D6\u6B4C\u624B\u540D");
            int j;
            if((j = (s = AppUtils.getBaseName(song.getPath())).indexOf('-')) != -1)
            {
                s = s.substring(0, j).trim();
                int k = imageExtensions.length;
                for(int i1 = 0; i1 < k; i1++)
                {
                    if(GlobalState.isRepeat)
                        imagePath = (new StringBuffer()).append(GlobalState.defaultRoot).append("KuGou/singerres/").append(s).append(imageExtensions[i1]).toString();
                    else
                        imagePath = (new StringBuffer()).append(GlobalState.defaultRoot).append("KuGou/singerres/").append(AppUtils.encodeCharCodes(s)).append(imageExtensions[i1]).toString();
                    if(FileControl.fileExists(imagePath))
                    {
                        logMessage("\u627E\u5230\u6B4C\u624B\u5934\u50CF!");
                        try
                        {
                            if(i1 == 0)
                            {
                                InputStream inputstream3 = FileControl.readFile(imagePath, null);
                                try
                                {
                                    singerImage = Image.createImage(inputstream3);
                                }
                                finally
                                {
                                    inputstream3.close();
                                }
                            } else
                            {
                                int ai1[] = new int[1];
                                InputStream inputstream1 = FileControl.readFile(imagePath, ai1);
                                byte abyte3[] = new byte[ai1[0]];
                                new DataInputStream(inputstream1).readFully(abyte3);
                                inputstream1.close();
                                byte abyte2[] = decryptor.decrypt(abyte3);
                                singerImage = Image.createImage(abyte2, 0, abyte2.length);
                            }
                            imageLoaded = true;
                            GlobalState.isHelpShown = true;
                            GlobalState.isMuteOn = true;
                            currentSinger = s;
                            GlobalState.isBusy = true;
                            GlobalState.isAboutShown = true;
                            return true;
                        }
                        catch(Exception exception1)
                        {
                            Resources.setError(true);
                            AppUtils.startTipTimer(GlobalState.songTitles[7], 50);
                        }
                        return false;
                    }
                }

            }
        }
        if(!currentSinger.equals(s))
        {
            currentSinger = s;
            Resources.setError(true);
        }
        GlobalState.isBusy = true;
        return false;
    }

    public final void startLoad(PlaylistManager playlist, Song song, boolean manual)
    {
        if(song == null)
            return;
        imageLoaded = false;
        GlobalState.isHelpShown = false;
        GlobalState.isBusy = true;
        if(!GlobalState.isStarted && !manual)
        {
            GlobalState.isAboutShown = true;
            GlobalState.isHelpShown = true;
            GlobalState.isBusy = true;
            return;
        }
        if(GlobalState.isSeeking)
        {
            AppUtils.startTipTimer("\u8BF7\u53CA\u65F6\u66F4\u65B0\u8F6F\u4EF6", 50);
            return;
        }
        loadThread = new Thread(new SingerImageTask(this, song, playlist, manual));
        if(loadThread != null)
        {
            if(manual)
                loadThread.setPriority(10);
            else
                loadThread.setPriority(5);
            loadThread.start();
        }
    }

    private synchronized SingerInfo fetchSingerInfo(Song song)
    {
        Object obj = null;
        String s = AppUtils.getBaseName(song.getPath());
        String s1;
        logMessage(s1 = StatsReporter.buildSingerImageUrl(s, song.getArtist(), song.getTitle(), 204, GlobalState.currentIndex, GlobalState.totalCount));
        try
        {
            InputStream inputstream;
            if((inputstream = connector.openStream(s1, GlobalState.volumeLevel)) != null)
            {
                logMessage("\u89E3\u6790XML");
                singerParser.parse(inputstream);
                obj = singerParser.getInfo();
                inputstream.close();
            } else
            {
                logMessage("\u8FDE\u63A5\u5931\u8D25");
            }
        }
        catch(Exception exception)
        {
        }
        if(connector != null)
            connector.onTimeout();
        return ((SingerInfo) (obj));
    }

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
        GlobalState.isShowingLyric = false;
        GlobalState.isAboutShown = false;
    }

    public final void closeConnection()
    {
        if(imageConnector != null)
            imageConnector.onTimeout();
    }

    // Returns true when no load thread is running
    public final boolean isLoading()
    {
        if(loadThread != null && loadThread.isAlive())
            return false;
        return true;
    }

    private static void clearStatics()
    {
        Skin.singerFrame = null;
        Skin.singerPhoto = null;
    }

    private static void logMessage(String s)
    {
        System.out.println((new StringBuffer()).append("@Singer - ").append(s).toString());
    }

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

    static void resetStatics(SingerImageLoader loader)
    {
        clearStatics();
    }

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
    private String currentSinger = "";
    private String imagePath;
    private boolean imageLoaded;
    private HttpConnector imageConnector;
    private EncryptedFileReader decryptor;
    private static final String imageExtensions[] = {
        ".jpg", ".kpg", ".JPG", ".KPG"
    };


}
