/*
 * Draws a menu entry as an optional icon followed by its label text, and holds static dispatchers
 * that turn numeric action codes into changes of shared GlobalState fields and calls on the
 * playlist engine. dispatchAction handles singer-image and lyric settings, and dispatchMenuAction
 * handles playback, volume, play mode, dialogs and pickers. Several branches only raise flags such
 * as needsFullRepaint or needsAboutImages instead of drawing. updateSelection leaves a given node
 * as the only checked item among its checkable siblings and mirrors that into
 * GlobalState.selectionFlags, and searchRingbackTone derives a title and artist from a song before
 * opening a search.
 */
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
	
	/**
	 * Label text uses the font picked by Resources.fontIndex[0] and color 0, which is black in
	 * 0xRRGGBB; selected starts false.
	 */
	public ImageLabel(ChoiceMenu owner, String label, Image image) {
		this.label = label;
		this.icon = image;
		this.font = Resources.fonts[Resources.fontIndex[0]];
		this.color = 0;
		this.selected = false;
	}
	
	/**
	 * (x, y) is the top-left corner of the item, and the text starts after the icon, so a
	 * 16-pixel-wide icon at x=4 puts the text at x=20. The text drawn is what AppUtils.getBaseName
	 * returns for label, not label itself.
	 */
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
	
	/**
	 * Codes not listed in the switch have no effect. Each lyric-format case (49, 37, 54) fetches
	 * again only when the format actually changes and currentTrackIndex is not -1, so choosing the
	 * current format again causes no reload.
	 */
	public static void dispatchAction(int actionCode, PlaylistManager engine) {
		
	    	switch(actionCode) {
	    		// needsFullRepaint is raised only when backgroundMode changes, so choosing mode 0
	    		// while already in it does not force a full repaint.
	    		case 35: //刷新
	    			if(GlobalState.backgroundMode !=0)
	    				GlobalState.needsFullRepaint = true;
	    			
	    			GlobalState.backgroundMode = 0;
	    			GlobalState.singerImageLoader.loadSingerImage(engine.getCurrentSong());
	    			break;
	    		case 5: //下一候选
	    			
	    			GlobalState.menuRenderer.setActive(false);
	    			Song current5 = engine.getCurrentSong();
	    			GlobalState.backgroundMode = 0;
        	    	// Takes child 5 of the current menu, then the first entry of its items, and
        	    	// makes that entry the checked choice of its group before loading starts for
        	    	// the song read above.
        	    	TreeNode command5 = GlobalState.menuRenderer.getCurrent().getChild(5).getItems();
	    			ImageLabel.updateSelection(command5.getChild(0));
	    			GlobalState.singerImageLoader.startLoad(engine, current5, true);
	    			
	    			break;
	    		case 8: //上一候选
	    			// As in code 35, the repaint flag is set only when backgroundMode actually
	    			// changes, here to 2, and the loader state is reset instead of an image being
	    			// loaded.
	    			if(GlobalState.backgroundMode !=2)
	    				 GlobalState.needsFullRepaint = true;
	    			
	    			GlobalState.backgroundMode = 2;
	    			GlobalState.singerImageLoader.resetState(true);
	    			break;
	    		case 29: //查看信息
	    			GlobalState.menuRenderer.setActive(false);
	    			
	    			Song current2;
	    			//查看歌曲信息
	    			if((current2 = engine.getCurrentSong()) != null) {
	    				KuGouPlayer.mainScreen.showLyricSearchForm(current2);	
	    			}
	    			break;
	    		case 6: //查看歌词
	    			GlobalState.menuRenderer.setActive(false);
	    			if(engine.getCurrentSong() != null) {
	    				GlobalState.lyricRenderer.fetchLyric(engine.getCurrentSong(), engine.getDuration(),GlobalState.lyricFormat,1);
	    			}
	    			break;
	    		case 49: //缓冲效果0
	    			// For example, with lyricFormat at 1, code 49 sets it to 0 and calls
	    			// fetchLyric again for the current song; with lyricFormat already at 0, code
	    			// 49 does nothing.
	    			if(GlobalState.lyricFormat != 0) {
	    				GlobalState.lyricFormat = 0;
	    				if(GlobalState.currentTrackIndex != -1) {
	    					GlobalState.lyricRenderer.fetchLyric(engine.getCurrentSong(), engine.getDuration(),GlobalState.lyricFormat,1);
	    				}
	    			}
	    			break;
	    		case 37: //缓冲效果1
	    			if(GlobalState.lyricFormat != 1) {
	    				GlobalState.lyricFormat = 1;
	    				if(GlobalState.currentTrackIndex != -1) {
	    					GlobalState.lyricRenderer.fetchLyric(engine.getCurrentSong(), engine.getDuration(),GlobalState.lyricFormat,1);
	    				}
	    			}

	    			break;
	    		case 54: //缓冲效果2
	    			if(GlobalState.lyricFormat != 2) {
	    				GlobalState.lyricFormat = 2;
	    				if(GlobalState.currentTrackIndex != -1) {
	    					GlobalState.lyricRenderer.fetchLyric(engine.getCurrentSong(), engine.getDuration(),GlobalState.lyricFormat,1);
	    				}
	    			}
	    			
	    			break;
	    		case 53: //切换前景/后台
	    			// Each use flips isNetworkAllowed, so two uses restore the previous value.
	    			GlobalState.isNetworkAllowed = !GlobalState.isNetworkAllowed;
	    			break; 
	    
	    	}    		
		}

	/**
	 * Codes not listed do nothing. Codes 17, 64, 10 and 59 pass 0, 1, 2 and 3 to setPlayMode.
	 * Codes 26, 19 and 12 open the about page at index 0, 1 and 2. Codes 13, 44 and 27 set
	 * backlightMode to 2, 0 and 1.
	 */
	public static void dispatchMenuAction(int actionCode, PlaylistManager engine) {
		switch (actionCode) {
		case 30:// 方向键前进播放
			engine.togglePlayPause();
			break;
		case 12:// 打开快速菜单
			GlobalState.menuRenderer.setActive(false);
			GlobalState.isAboutPageOpen = true;
			GlobalState.aboutPageIndex = 2;
			GlobalState.needsAboutImages = true;
			break;
		case 17:// 定义播放为列表循环
			engine.setPlayMode(0);
			break;
		case 64:// 定义播放为单曲循环
			engine.setPlayMode(1);
			break;
		case 10:// 定义播放为随机播放
			engine.setPlayMode(2);
			break;
		case 65:
			GlobalState.menuRenderer.setActive(false);
			// Swatches are loaded before isColorPickerOpen is set, so they are in place by the
			// time the picker flag is raised.
			Resources.loadSwatches();
			GlobalState.isColorPickerOpen = true;
			break;
		case 9:
			GlobalState.menuRenderer.setActive(false);
			try {
				// When the offer flag is set, link type 0 and the link key are stored and dialog
				// 14 is queued; otherwise the link opens at once. A ConnectionNotFoundException
				// from opening it queues dialog 9 instead.
				if(GlobalState.shouldOfferUcBrowser) {
					GlobalState.pendingLinkType = 0;
					GlobalState.pendingLinkUrl = "freecrbt";
					GlobalState.dialogQueue.addEntry(14);
				} else {
					StatsReporter.openAdUrl("freecrbt");
				}
			} catch (ConnectionNotFoundException ex) {
				GlobalState.dialogQueue.addEntry(9);
			}
			
			break;
		case 3:
			GlobalState.menuRenderer.setActive(false);
			try {
				// Same flow as code 9, with a different link key.
				if(GlobalState.shouldOfferUcBrowser) {
					GlobalState.pendingLinkType = 0;
					GlobalState.pendingLinkUrl = "yicha";
					GlobalState.dialogQueue.addEntry(14);
				} else {
					StatsReporter.openAdUrl("yicha");
				}
			} catch (ConnectionNotFoundException ex) {
				GlobalState.dialogQueue.addEntry(9);
			}
			break;

		case 18: // 自动更新最新歌词
			
			if(GlobalState.isAutoPlayOn == false) {
				GlobalState.isAutoPlayOn = true;
			} else 
				GlobalState.isAutoPlayOn = false;
			
			break;

		case 62: // 音量加
			
			// Volume moves in steps of 10 and is clamped to 0–100: 95 + 10 gives 100, and 5 - 10
			// gives 0. The clamped value is passed to the engine, and isVolumeShown and
			// needsVolumeImages are raised.
			GlobalState.volume = Math.min(100, GlobalState.volume + 10);
			engine.setVolume(GlobalState.volume);
			GlobalState.isVolumeShown = true;
			GlobalState.needsVolumeImages = true;
			break;
		case 63: // 音量减
			GlobalState.volume = Math.max(0, GlobalState.volume - 10);
			engine.setVolume(GlobalState.volume);
			GlobalState.isVolumeShown = true;
			GlobalState.needsVolumeImages = true;
			break;
		case 1: // 关闭音量
			
			// Codes 1 and 0 only set connectionMode to 0 and 1; nothing else changes here.
			GlobalState.connectionMode = 0;
			break;
		case 0: // 打开音量
			
			GlobalState.connectionMode = 1;
			break;

		case 26: // 安全退出
			
			GlobalState.menuRenderer.setActive(false);
			GlobalState.isAboutPageOpen = true;
			GlobalState.aboutPageIndex = 0;
			GlobalState.needsAboutImages = true;
			break;
		case 19: // 进入主菜单
			GlobalState.menuRenderer.setActive(false);
			GlobalState.isAboutPageOpen = true;
			GlobalState.aboutPageIndex = 1;
			GlobalState.needsAboutImages = true;
			break;
		case 13:
			// 回到第一行
			GlobalState.backlightMode = 2;
			break;
		case 44:
			// 到最后一行
			GlobalState.backlightMode = 0;
			break;
		case 27:
			GlobalState.backlightMode =1;
			break;
		case 2: // 下一首
			engine.playNext();
			break;
		case 4: // 上一首
			engine.playPrevious();
			break;
		case 25:
			// Only the backward seek records the engine's new position in resumePosition; the
			// forward seek of the same amount at code 24 leaves resumePosition unchanged.
			engine.seekBackward(4000000L);
			GlobalState.resumePosition = engine.getPosition();
			break;
		case 24:
			engine.seekForward(4000000L);
			break;

		case 42: // 打开自定义歌单
			GlobalState.menuRenderer.setActive(false);
			// A new FileBrowserView is built on each use with uiStrings[61] as its argument, and a
			// tip from tipTexts[13] is started with 50 before the picker flag is set.
			GlobalState.lyricFolderPicker = new FileBrowserView(GlobalState.uiStrings[61]);
			AppUtils.startTipTimer(GlobalState.tipTexts[13],50);
			GlobalState.isLyricFolderPickerOpen = true;
			break;
		case 46: // 加入自定义歌单

			// If the timer is on, this turns it off, clears the next-day flag, copies the off
			// state into selectionFlags[16] and refreshes the selection of menu child 4. Otherwise
			// it opens the sleep-timer picker, toggles the mark and closes the menu.
			if (GlobalState.isSleepTimerOn) {
				GlobalState.isSleepTimerOn = false;
				GlobalState.isSleepTimeTomorrow = false;
				GlobalState.selectionFlags[16] = GlobalState.isSleepTimerOn;

				ImageLabel.updateSelection(GlobalState.menuRenderer.getCurrent()
						.getChild(4));
			} else {
				GlobalState.isBrowserMenuOpen = false;
				KuGouPlayer.mainScreen.showSleepTimerPicker();
				GlobalState.menuRenderer.toggleMark();
				GlobalState.menuRenderer.setActive(false);
			}
			break;
		case 50: // 退出系统
			GlobalState.menuRenderer.setActive(false);
			openPortal();
			
			break;
		case 56:
			GlobalState.menuRenderer.setActive(false);
			GlobalState.dialogQueue.addEntry(12);
			break;
		case 59: // 设置循环回放
			engine.setPlayMode(3);
			break;
		}

	}
	
	/**
	 * With a loaded catalog, screen 5 opens at once; otherwise CategoryLoadTask runs on a new
	 * thread, so the caller returns without waiting for the load.
	 */
	public static void openPortal() {
		
		
		if(GlobalState.portalCatalog != null && GlobalState.isPortalLoaded) {			
			KuGouPlayer.mainScreen.setScreen(5);
		} else {
			new Thread(new CategoryLoadTask()).start();
		}
	}

	/**
	 * Uses the slot j whose xorKeyA[j] equals a node's index to mirror check states into
	 * selectionFlags. For example, with checkable siblings A, B and C and node B, the slots of A
	 * and C become false and both are unchecked, then B's slot becomes true and B is checked. A
	 * node without a column is left unchanged.
	 */
	public static void updateSelection(MenuNode node) {
		TreeNode column = null;
		if ((column= node.getColumn()) != null) {
			int nodeFlag = 0;
			int ownFlag = 0;
			int otherCheckable = 0;

			//同一目录下的全部菜单项
			Vector siblings = column.getChildren();
			int count = siblings.size();
			for (int i = 0; i < count; i++) {
				MenuNode menuNode = (MenuNode)(siblings.elementAt(i));
				// nodeFlag is found only inside this loop, so it stays 0 when no xorKeyA slot
				// holds the node's index; when several slots do, the last one wins.
				if ((menuNode != node) && menuNode.isCheckable()) {
					otherCheckable++;
					for (int j = 0; j < GlobalState.xorKeyA.length; j++) {
						if (GlobalState.xorKeyA[j] == menuNode.getIndex())
							GlobalState.selectionFlags[j] = false;
						if (GlobalState.xorKeyA[j] == node.getIndex()) {
							nodeFlag = j; //当前菜单项的位置
						}
						
					}
					//收起其它菜单项
					while (menuNode.isChecked()) {
						menuNode.toggleChecked();
					}
				}
			}

			//同目录下还有其它可展开的菜单项时，选中并展开当前项
			if (otherCheckable != 0) {  
				GlobalState.selectionFlags[nodeFlag] = true;
				while (!node.isChecked()) {
					//展开
					node.toggleChecked();
				}
			} else {
				for (int j = 0; j < GlobalState.xorKeyA.length; j++) {
					if (GlobalState.xorKeyA[j] == node.getIndex()) {
						ownFlag = j;
					}
				}													   
				GlobalState.selectionFlags[ownFlag] = node.isChecked();
			}
		}
	}

	/**
	 * Splits the base name at its first '-': "Singer-Song" gives ringtoneArtist "Singer" and
	 * ringtoneTitle "Song", and "A-B-C" gives "A" and "B-C". Without a '-', the song's title is
	 * used (or the base name when the title is null), along with the song's artist. Then either
	 * dialog 14 is queued with link type 3 or the search URL is built at once; a null song does
	 * nothing.
	 */
	public static void searchRingbackTone(Song song) {
		if (song != null) {
			
			try {
				int index;
				String baseName = AppUtils.getBaseName(song.getPath());
				if((index= baseName.indexOf('-')) != -1) {
					
					GlobalState.ringtoneTitle = baseName.substring(index+1);
					GlobalState.ringtoneArtist = baseName.substring(0, index);
				} else {
					GlobalState.ringtoneTitle = song.getTitle();
					if(GlobalState.ringtoneTitle == null)
						GlobalState.ringtoneTitle = baseName;
					GlobalState.ringtoneArtist = song.getArtist();
				}
				System.out.println("设置"+ GlobalState.ringtoneTitle + "为彩铃");
				if(GlobalState.shouldOfferUcBrowser) {
					GlobalState.pendingLinkType = 3;
					GlobalState.dialogQueue.addEntry(14);
				} else {
					StatsReporter.buildSearchUrl(GlobalState.ringtoneTitle, GlobalState.ringtoneArtist);
				}
				
			} catch (ConnectionNotFoundException  ex) {
				GlobalState.dialogQueue.addEntry(9);
			}
			
			
		}
	}
}
