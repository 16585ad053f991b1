import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageLabel {

	public ImageLabel() {
	}
	
	private Image icon;
	Font font;
	String label;
	int color;
	boolean selected;
	
	public ImageLabel(ChoiceMenu owner, String label, Image image) {
		this.label = label;
		this.icon = image;
		this.font = Resources.fonts[Resources.fontIndex[0]];
		this.color = 0;
		this.selected = false;
	}
	
	public final void paint(int x,int y,Graphics g) {
		if(this.icon != null) {
			g.drawImage(this.icon,x, y, g.LEFT | g.TOP);
			x += this.icon.getWidth();
		}
		
		if(this.label != null) {
			g.setFont(this.font);
			g.setColor(this.color);
			String s = AppUtils.getBaseName(this.label);
			
			g.drawString(s,x, y, g.LEFT | g.TOP);
		}
	}
	
	public static void dispatchAction(int actionCode, PlaylistManager playlist) {
		
	    	switch(actionCode) {
	    		case 35: //刷新
	    			if(GlobalState.retryCount !=0)
	    				GlobalState.isBusy = true;
	    			
	    			GlobalState.retryCount = 0;
	    			GlobalState.secondaryStream.loadSingerImage(playlist.getCurrentSong());
	    			break;
	    		case 5: //下一候选
	    			
	    			GlobalState.displayView.setActive(false);
	    			Song current5 = playlist.getCurrentSong();
	    			GlobalState.retryCount = 0;
        	    	TreeNode command5 = GlobalState.displayView.getCurrent().getChild(5).getItems();
	    			ImageLabel.updateSelection(command5.getChild(0));
	    			GlobalState.secondaryStream.startLoad(playlist, current5, true);
	    			
	    			break;
	    		case 8: //上一候选
	    			if(GlobalState.retryCount !=2)
	    				 GlobalState.isBusy = true;
	    			
	    			GlobalState.retryCount = 2;
	    			GlobalState.secondaryStream.resetState(true);
	    			break;
	    		case 29: //查看信息
	    			GlobalState.displayView.setActive(false);
	    			
	    			Song current2;
	    			//查看歌曲信息
	    			if((current2 = playlist.getCurrentSong()) != null) {
	    				KuGouPlayer.mainScreen.showSongInfoForm(current2);	
	    			}
	    			break;
	    		case 6: //查看歌词
	    			GlobalState.displayView.setActive(false);
	    			if(playlist.getCurrentSong() != null) {
	    				GlobalState.primaryStream.fetchLyric(playlist.getCurrentSong(), playlist.getDuration(),GlobalState.bufferSize,1);
	    			}
	    			break;
	    		case 49: //缓冲效果0
	    			if(GlobalState.bufferSize != 0) {
	    				GlobalState.bufferSize = 0;
	    				if(GlobalState.downloadPercent != -1) {
	    					GlobalState.primaryStream.fetchLyric(playlist.getCurrentSong(), playlist.getDuration(),GlobalState.bufferSize,1);
	    				}
	    			}
	    			break;
	    		case 37: //缓冲效果1
	    			if(GlobalState.bufferSize != 1) {
	    				GlobalState.bufferSize = 1;
	    				if(GlobalState.downloadPercent != -1) {
	    					GlobalState.primaryStream.fetchLyric(playlist.getCurrentSong(), playlist.getDuration(),GlobalState.bufferSize,1);
	    				}
	    			}

	    			break;
	    		case 54: //缓冲效果2
	    			if(GlobalState.bufferSize != 2) {
	    				GlobalState.bufferSize = 2;
	    				if(GlobalState.downloadPercent != -1) {
	    					GlobalState.primaryStream.fetchLyric(playlist.getCurrentSong(), playlist.getDuration(),GlobalState.bufferSize,1);
	    				}
	    			}
	    			
	    			break;
	    		case 53: //切换前景/后台
	    			GlobalState.isStarted = !GlobalState.isStarted;
	    			break; 
	    
	    	}    		
		}

	public static void dispatchMenuAction(int actionCode, PlaylistManager playlist) {
		switch (actionCode) {
		case 30:// 方向键前进播放
			playlist.togglePlayPause();
			break;
		case 12:// 打开快速菜单
			GlobalState.displayView.setActive(false);
			GlobalState.isExiting = true;
			GlobalState.lyricLineIndex = 2;
			GlobalState.isPausedByCall = true;
			break;
		case 17:// 定义播放为列表循环
			playlist.setPlayMode(0);
			break;
		case 64:// 定义播放为单曲循环
			playlist.setPlayMode(1);
			break;
		case 10:// 定义播放为随机播放
			playlist.setPlayMode(2);
			break;
		case 65:
			GlobalState.displayView.setActive(false);
			Resources.load();
			GlobalState.isShuffle = true;
			break;
		case 9:
			GlobalState.displayView.setActive(false);
			try {
				if(GlobalState.isInitialized) {
					GlobalState.sampleRate = 0;
					GlobalState.cachePath = "freecrbt";
					GlobalState.songList.addEntry(14);
				} else {
					StatsReporter.openAdUrl("freecrbt");
				}
			} catch (ConnectionNotFoundException ex) {
				GlobalState.songList.addEntry(9);
			}
			
			break;
		case 3:
			GlobalState.displayView.setActive(false);
			try {
				if(GlobalState.isInitialized) {
					GlobalState.sampleRate = 0;
					GlobalState.cachePath = "yicha";
					GlobalState.songList.addEntry(14);
				} else {
					StatsReporter.openAdUrl("yicha");
				}
			} catch (ConnectionNotFoundException ex) {
				GlobalState.songList.addEntry(9);
			}
			break;

		case 18: // 自动更新最新歌词
			
			if(GlobalState.isRefreshing == false) {
				GlobalState.isRefreshing = true;
			} else 
				GlobalState.isRefreshing = false;
			
			break;

		case 62: // 音量加
			
			GlobalState.maxItems = Math.min(100, GlobalState.maxItems + 10);
			playlist.setVolume(GlobalState.maxItems);
			GlobalState.isFullScreen = true;
			GlobalState.isEnabled = true;
			break;
		case 63: // 音量减
			GlobalState.maxItems = Math.max(0, GlobalState.maxItems - 10);
			playlist.setVolume(GlobalState.maxItems);
			GlobalState.isFullScreen = true;
			GlobalState.isEnabled = true;
			break;
		case 1: // 关闭音量
			
			GlobalState.volumeLevel = 0;
			break;
		case 0: // 打开音量
			
			GlobalState.volumeLevel = 1;
			break;

		case 26: // 安全退出
			
			GlobalState.displayView.setActive(false);
			GlobalState.isExiting = true;
			GlobalState.lyricLineIndex = 0;
			GlobalState.isPausedByCall = true;
			break;
		case 19: // 进入主菜单
			GlobalState.displayView.setActive(false);
			GlobalState.isExiting = true;
			GlobalState.lyricLineIndex = 1;
			GlobalState.isPausedByCall = true;
			break;
		case 13:
			// 回到第一行
			GlobalState.lastKey = 2;
			break;
		case 44:
			// 到最后一行
			GlobalState.lastKey = 0;
			break;
		case 27:
			GlobalState.lastKey =1;
			break;
		case 2: // 下一首
			playlist.playNext();
			break;
		case 4: // 上一首
			playlist.playPrevious();
			break;
		case 25:
			playlist.seekBackward(4000000L);
			GlobalState.elapsedMillis = playlist.getPosition();
			break;
		case 24:
			playlist.seekForward(4000000L);
			break;

		case 42: // 打开自定义歌单
			GlobalState.displayView.setActive(false);
			GlobalState.menuScreen = new FileBrowserView(GlobalState.uiStrings[61]);
			AppUtils.startTipTimer(GlobalState.songTitles[13],50);
			GlobalState.isSelected = true;
			break;
		case 46: // 加入自定义歌单

			if (GlobalState.isConnected) {
				GlobalState.isConnected = false;
				GlobalState.isDownloading = false;
				GlobalState.selectionFlags[16] = GlobalState.isConnected;

				ImageLabel.updateSelection(GlobalState.displayView.getCurrent()
						.getChild(4));
			} else {
				GlobalState.isLooping = false;
				KuGouPlayer.mainScreen.updateClock();
				GlobalState.displayView.toggleMark();
				GlobalState.displayView.setActive(false);
			}
			break;
		case 50: // 退出系统
			GlobalState.displayView.setActive(false);
			startWorker();
			
			break;
		case 56:
			GlobalState.displayView.setActive(false);
			GlobalState.songList.addEntry(12);
			break;
		case 59: // 设置循环回放
			playlist.setPlayMode(3);
			break;
		}

	}
	
	public static void startWorker() {
		
		
		if(GlobalState.settingsStore != null && GlobalState.isPreview) {			
			KuGouPlayer.mainScreen.setScreen(5);
		} else {
			Runnable gateway = new CategoryLoadTask();			
			new Thread(gateway).start();
		}
	}

	public static void updateSelection(MenuNode node) {
		TreeNode directory = null;
		if ((directory= node.getSecondary()) != null) {
			int anotherChoiced = 0;
			int isChoiced = 0;
			int selectedCount = 0;

			//同一目录下的全部菜单项
			Vector targets = directory.getChildren();
			int count = targets.size();
			for (int i = 0; i < count; i++) {
				MenuNode menuNode = (MenuNode)(targets.elementAt(i));
				if ((menuNode != node) && menuNode.isExpandable()) {
					selectedCount++;
					for (int j = 0; j < GlobalState.xorKeyA.length; j++) {
						if (GlobalState.xorKeyA[j] == menuNode.getIndex())
							GlobalState.selectionFlags[j] = false;
						if (GlobalState.xorKeyA[j] == node.getIndex()) {
							anotherChoiced = j; //当前菜单项的位置
						}
						
					}
					//收起其它菜单项
					while (menuNode.isExpanded()) {
						menuNode.toggleExpanded();
					}
				}
			}

			//同目录下还有其它可展开的菜单项时，选中并展开当前项
			if (selectedCount != 0) {  
				GlobalState.selectionFlags[anotherChoiced] = true;
				while (!node.isExpanded()) {
					//展开
					node.toggleExpanded();
				}
			} else {
				for (int j = 0; j < GlobalState.xorKeyA.length; j++) {
					if (GlobalState.xorKeyA[j] == node.getIndex()) {
						isChoiced = j;
					}
				}													   
				GlobalState.selectionFlags[isChoiced] = node.isExpanded();
			}
		}
	}

	public static void playTrack(Song song) {
		if (song != null) {
			
			try {
				int index;
				String origPath = AppUtils.getBaseName(song.getPath());
				if((index= origPath.indexOf('-')) != -1) {
					
					GlobalState.savePath = origPath.substring(index+1);
					GlobalState.tempPath = origPath.substring(0, index);
				} else {
					GlobalState.savePath = song.getTitle();
					if(GlobalState.savePath == null)
						GlobalState.savePath = origPath;
					GlobalState.tempPath = song.getArtist();
				}
				System.out.println("设置"+ GlobalState.savePath + "为彩铃");
				if(GlobalState.isInitialized) {
					GlobalState.sampleRate = 3;
					GlobalState.songList.addEntry(14);
				} else {
					StatsReporter.buildSearchUrl(GlobalState.savePath, GlobalState.tempPath);
				}
				
			} catch (ConnectionNotFoundException  ex) {
				GlobalState.songList.addEntry(9);
			}
			
			
		}
	}
}
