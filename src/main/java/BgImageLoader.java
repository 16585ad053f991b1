/*
 * Fetches a background image only when the background folder under defaultRoot has no .jpg or .kpg
 * file and networking is allowed. If an update is required, a tip is shown instead of downloading.
 * Otherwise load starts a BgImageTask on a minimum-priority thread. The static accessors let that
 * task reach the private thread, timer, fetcher and save path and call fetchXml. cancel resets the
 * tip, the singer-load flag, the timer and the connection.
 */
import java.io.InputStream;
import java.util.Timer;

public final class BgImageLoader {
	
	private XmlParser xmlParser = new XmlParser(); // XML解析器
	private Thread loaderThread;
	private Timer timer;
	private HttpConnector fetcher = new HttpConnector();
	private String savePath;
	
	// 本地没有背景图时启动下载
	public final void load() {
		// load starts with cancel, so a repeated call drops the earlier timer and connection
		// before searching again.
		cancel();
		
		//搜索背景图目录
		FileControl fileControl = new FileControl();
		String[] bgFiles = fileControl.listFiles(GlobalState.defaultRoot + GlobalState.backgroundDir
				,new String[] {".jpg",".kpg"}
				,1);
		if(bgFiles.length <= 0 && GlobalState.isNetworkAllowed) {
			if(GlobalState.isUpdateRequired) {
				AppUtils.startTipTimer(GlobalState.tipTexts[11],50);
				return;
			}
			
			// 启动下载
			loaderThread = new Thread(new BgImageTask(this));
			if(loaderThread != null) {
				//低优先级，不要影响帧率
				loaderThread.setPriority(Thread.MIN_PRIORITY);
				loaderThread.start();
			}
			
		}
	}
	
	// 解析下载的XML
	private synchronized BgImageResult fetchXml() {
		// Stays null if the stream cannot be opened or parsing throws.
		BgImageResult playlist = null;
		
		String url = StatsReporter.buildSubjectImageUrl(204, GlobalState.screenWidth, GlobalState.screenHeight);
		// The URL carries request code 204 and the screen size.
		logMessage(url);
		
		try {
			InputStream stream = fetcher.openStream(url,GlobalState.connectionMode);
			if(stream != null) {
				logMessage("解析XML");
				xmlParser.parse(stream); // 解析数据包
				playlist = xmlParser.getResult();
				stream.close();
			} else {
				logMessage("连接失败");
			}
		} catch(Exception e) {
			// onTimeout runs on both the error path and the normal path, as in cancel, so the
			// fetcher is reset after every attempt.
			if(fetcher != null) {
				fetcher.onTimeout();
			}
			return playlist;
		}
		
		if(fetcher != null) {
			fetcher.onTimeout();
		}
		
		return playlist;
	}
	
	//取消下载
	public final void cancel() {
		AppUtils.clearTip();
		GlobalState.isSingerLoadDone = false;
		
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		
		//关闭连接
		if(fetcher != null) {
			fetcher.onTimeout();
		}
		
		// Clearing the reference does not stop a running thread; it only drops what
		// getLoaderThread returns.
		if(loaderThread != null) {
			loaderThread = null;
		}
	}
	
	// 调试输出
	private static void logMessage(String s) {
		System.out.println("@BgImage - " + s);
	}
	
	// 供下载任务访问的方法
	static Thread getLoaderThread(BgImageLoader loader) {
		return loader.loaderThread;
	}
	
	static BgImageResult fetchPlaylist(BgImageLoader loader) {
		return loader.fetchXml();
	}
	
	static void log(String s) {
		logMessage(s);
	}
	
	static Timer getTimer(BgImageLoader loader) {
		return loader.timer;
	}
	
	static Timer setTimer(BgImageLoader loader,Timer timer) {
		loader.timer = timer;
		return timer;
	}
	
	static HttpConnector getFetcher(BgImageLoader loader) {
		return loader.fetcher;
	}
	
	static String setSavePath(BgImageLoader loader,String savePath) {
		loader.savePath = savePath;
		return savePath;
	}
	
	static String getSavePath(BgImageLoader loader) {
		return loader.savePath;
	}
	
}
