import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu {
    private Vector items;
    private int listHeight;
    private int itemWidth;
    private int itemHeight;
    private int visibleCount;
    private int itemGap;
    private int selectionOffset;
    private int scrollOffset;
    private int halfWindow=2;
    private boolean marqueeEnabled;
    private int marqueeDelay;
    private int marqueeSpeed;
    private boolean marqueeForward;
    private boolean subForward;
    private int marqueeTicks;
    private int subTicks;
    private int textShift;
    private int subShift;
    private Image[] arrowImages;
    private Image backImage;
    private boolean showIndex;
    private ListItem currentItem=null;
    private String currentText=null;
    private String currentSubText=null;
    private Image currentImage=null;
    private LrcReader currentIcon=null;
    private LrcReader currentIcon2=null;
    private String indexLabel=null;

    public ListMenu(int listHeight, int softKeyHeight, int itemSpacing) {
        items= new Vector();
        this.listHeight =listHeight;
        itemGap =itemSpacing;
        visibleCount=(listHeight-softKeyHeight)/Resources.fontHeights[Resources.styleIndices[1]];
        halfWindow=visibleCount/2;
        selectionOffset= 0;
        scrollOffset= 0;
        loadResources();
        resetScroll();
    }

    private void loadResources() {
        itemWidth= Resources.listBar.getWidth();
        itemHeight= Resources.listBar.getHeight();
        arrowImages= Resources.arrowImages;
        backImage= Resources.backImage;
    }

    public ListMenu(ListMenu menu) {
        Vector buffer= new Vector();
        for(int i=0; i<menu.items.size(); i++) {
            buffer.addElement(menu.items.elementAt(i));
        }
        items=buffer;
        listHeight=menu.listHeight;
        itemWidth=menu.itemWidth;
        itemHeight=menu.itemHeight;
        visibleCount=menu.visibleCount;
        halfWindow=menu.halfWindow;
        itemGap=menu.itemGap;
        selectionOffset=menu.selectionOffset;
        scrollOffset=menu.scrollOffset;
        marqueeEnabled=menu.marqueeEnabled;
        marqueeDelay=menu.marqueeDelay;
        marqueeSpeed=menu.marqueeSpeed;
        showIndex=menu.showIndex;
        loadResources();
    }

    public final void addItem(ListItem item) {
        items.addElement(item);
    }

    // the item always goes to the front of the list
    public final void insertItem(ListItem item,int index) {
        if(0>=items.size()) {
            addItem(item);
            return;
        }
        items.insertElementAt(item,0);
    }

    public final void moveDown() {
        int prevIndex=getSelectedIndex();
        if(selectionOffset>=halfWindow&&scrollOffset+visibleCount<items.size())
            scrollOffset++;
        else
            selectionOffset++;
        if(scrollOffset+selectionOffset>=items.size()) {
            selectionOffset=0;
            scrollOffset=0;
        }
        if(prevIndex!=getSelectedIndex())
            GlobalState.needsContentRepaint=true;
        resetScroll();
    }

    public final void moveUp() {
        int prevIndex=getSelectedIndex();
        if(selectionOffset<=halfWindow) {
            if(scrollOffset>0) {
                scrollOffset--;
            } else {
                selectionOffset--;
            }
        } else
            selectionOffset--;
        if(selectionOffset<0) {
            selectionOffset=Math.min(visibleCount,items.size())-1;
            scrollOffset=items.size()-selectionOffset-1;
        }
        if(prevIndex!=getSelectedIndex())
            GlobalState.needsContentRepaint=true;
        resetScroll();
    }

    public final void enableMarquee(int i, int j) {
        marqueeDelay=10;
        marqueeSpeed=2;
        marqueeEnabled=true;
    }

    public final int getSelectedIndex() {
        return scrollOffset+selectionOffset;
    }

    public final void setSelectedIndex(int index) {
        if(index<0||index>=items.size())
            return;
        if(index<=halfWindow||items.size()<=visibleCount) {
            scrollOffset= 0;
            selectionOffset=index;
        } else if(index>=items.size()-halfWindow) {
            scrollOffset=items.size()-visibleCount;
            selectionOffset=index-scrollOffset;
        } else {
            selectionOffset=halfWindow;
            scrollOffset=index-selectionOffset;
        }
        GlobalState.needsContentRepaint=true;
        resetScroll();
    }

    public final ListItem getSelectedItem() {
        return (ListItem)items.elementAt(getSelectedIndex());
    }

    public final int getItemCount() {
        return items.size();
    }

    public final void removeItem(int index) {
        if(index<0||index>=items.size())
            return;
        items.removeElementAt(index);
        if(getSelectedIndex()>=items.size()&&items.size()>0)
            moveUp();
        resetScroll();
    }

    public final void clear() {
        items.removeAllElements();
        scrollOffset=0;
        selectionOffset=0;
        resetScroll();
    }

    public final void paint(Graphics graphics, int x, int y, int w, int h, boolean allRows) {
        int clipX=graphics.getClipX();
        int clipY=graphics.getClipY();
        int clipW=graphics.getClipWidth();
        int clipH=graphics.getClipHeight();
        int originalColor=graphics.getColor();
        Font originalFont=graphics.getFont();
        graphics.setClip(x, y, w, h);
        int rowY = y;
        int endIndex;
        int startIndex;
        if(allRows) {
            startIndex=scrollOffset;
            endIndex=Math.min(visibleCount+scrollOffset+1,items.size());
        } else {
            startIndex=getSelectedIndex();
            endIndex=startIndex+1;
            rowY=y+(startIndex-scrollOffset)*(Resources.fontHeights[Resources.styleIndices[1]]+itemGap);
        }
        for(int index=startIndex; index<endIndex; index++) {
            currentItem=(ListItem)items.elementAt(index);
            currentText=currentItem.getText();
            currentSubText=currentItem.getSubText();
            currentImage=currentItem.getImage();
            currentIcon=currentItem.getIcon();
            currentIcon2=currentItem.getIcon2();
            indexLabel=(index<10?"0"+index:""+index)+".";
            graphics.setClip(x, y, w, h);
            graphics.clipRect(x, rowY, itemWidth,itemHeight);
            Font.getDefaultFont();
            if(index==getSelectedIndex()) {
                int imageX = x+10;
                int rightX = x+itemWidth-10;
                if(Resources.listBar!=null) {
                    AppUtils.drawImage( Resources.listBar, x, rowY, graphics);
                }
                if(currentIcon!=null) {
                    currentIcon.resetClip(graphics,imageX,rowY+itemHeight/2);
                }
                if(currentIcon2!=null) {
                    currentIcon2.resetClip(graphics,rightX,rowY+itemHeight/2);
                }
                if(currentImage!=null) {
                    graphics.drawImage(currentImage, imageX, rowY+(itemHeight-currentImage.getHeight())/2, Graphics.TOP|Graphics.LEFT);
                    imageX+=currentImage.getWidth();
                }
                Font font1= Resources.fonts[Resources.styleIndices[0]];
                int foreground= Resources.styleIndices[3];
                int fontHeight1= Resources.fontHeights[Resources.styleIndices[0]];
                graphics.setFont(font1);
                graphics.setColor(foreground);
                int remainingWidth=rightX-imageX;
                int yPadding=(itemHeight-(fontHeight1*2))/3;
                int textY=rowY+yPadding+1;
                graphics.setClip(x, y, w, h);
                graphics.clipRect(imageX, rowY, remainingWidth,itemHeight);
                if(currentText!=null) {
                    graphics.setClip(x, y, w, h);
                    if(currentText.indexOf(':')!=-1)
                        currentText= AppUtils.getBaseName(currentText);
                    graphics.setColor(foreground);
                    graphics.clipRect(imageX, rowY, remainingWidth,itemHeight);
                    int textWidth=font1.stringWidth(currentText)+4;
                    if(marqueeEnabled&&index==getSelectedIndex()&&textWidth>remainingWidth) {
                        if(marqueeTicks++>marqueeDelay)
                            if(marqueeForward) {
                                textShift-=marqueeSpeed;
                                if(-textShift>=textWidth-remainingWidth) {
                                    textShift=-(textWidth-remainingWidth);
                                    marqueeForward=!marqueeForward;
                                    marqueeTicks=0;
                                }
                            } else {
                                textShift+=marqueeSpeed;
                                if(textShift>=0) {
                                    textShift=0;
                                    marqueeForward=!marqueeForward;
                                    marqueeTicks=0;
                                }
                            }
                        graphics.drawString(currentText, imageX+2+textShift, textY, Graphics.TOP|Graphics.LEFT);
                    } else {
                        graphics.drawString(currentText, imageX+2+remainingWidth/2, textY+fontHeight1, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                int subTextTopY=textY+fontHeight1+yPadding;
                if(currentSubText!=null) {
                    graphics.setClip(x, y, w, h);
                    graphics.clipRect(imageX, rowY, remainingWidth,itemHeight);
                    graphics.setColor(Resources.styleIndices[4]);
                    int subTextWidth=font1.stringWidth(currentSubText);
                    if(marqueeEnabled&&index==getSelectedIndex()&&subTextWidth>remainingWidth) {
                        if(subTicks++>marqueeDelay)
                            if(subForward) {
                                subShift-=marqueeSpeed;
                                if(-subShift>=subTextWidth-remainingWidth) {
                                    subShift=-(subTextWidth-remainingWidth);
                                    subForward=!subForward;
                                    subTicks=0;
                                }
                            } else {
                                subShift+=marqueeSpeed;
                                if(subShift>=0) {
                                    subShift=0;
                                    subForward=!subForward;
                                    subTicks=0;
                                }
                            }
                        graphics.drawString(currentSubText, imageX+2+subShift, subTextTopY, Graphics.TOP|Graphics.LEFT);
                    } else {
                        graphics.drawString(currentSubText, imageX+2+remainingWidth/2, subTextTopY+fontHeight1, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                rowY+=itemHeight+itemGap;
            } else {
                Font font1= Resources.fonts[Resources.styleIndices[1]];
                int itemColor= Resources.styleIndices[2];
                graphics.setFont(font1);
                int fontHeight= Resources.fontHeights[Resources.styleIndices[1]];
                int itemTextX = x+10;
                int itemTextY=rowY+((itemHeight>>1)-fontHeight>>1);
                graphics.clipRect(itemTextX, itemTextY, itemWidth-20, fontHeight);
                if(index==0&&currentText.equals("\u8fd4\u56de")) {
                    graphics.drawImage(backImage, itemTextX, itemTextY, Graphics.TOP|Graphics.LEFT);
                    itemTextX+=backImage.getWidth()+10;
                } else if(showIndex) {
                    graphics.setColor(Resources.styleIndices[2]);
                    graphics.drawString(indexLabel, itemTextX, itemTextY, Graphics.TOP|Graphics.LEFT);
                    itemTextX+=font1.stringWidth(indexLabel)+5;
                }
                if(currentText.indexOf(':')!=-1)
                    currentText= AppUtils.getBaseName(currentText);
                graphics.setColor(itemColor);
                graphics.drawString(currentText, itemTextX, itemTextY, Graphics.TOP|Graphics.LEFT);
                rowY+=fontHeight+itemGap;
            }
        }
        graphics.setFont(originalFont);
        graphics.setColor(originalColor);
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public final void paintWithSelector(Graphics graphics, int x, int y, int w, int h, boolean allRows, PlaylistManager manager) {
        int clipX=graphics.getClipX();
        int clipY=graphics.getClipY();
        int clipW=graphics.getClipWidth();
        int clipH=graphics.getClipHeight();
        int originalColor=graphics.getColor();
        Font originalFont=graphics.getFont();
        graphics.setClip(x, y, w, h);
        int rowY = y;
        int endIndex;
        int startIndex;
        if(allRows) {
            startIndex=scrollOffset;
            endIndex=Math.min(visibleCount+scrollOffset+1,items.size());
        } else {
            startIndex=getSelectedIndex();
            endIndex=startIndex+1;
            rowY=y+(startIndex-scrollOffset)*(Resources.fontHeights[Resources.styleIndices[1]]+itemGap);
        }
        for(int index=startIndex; index<endIndex; index++) {
            currentItem=(ListItem)items.elementAt(index);
            currentText=currentItem.getText();
            currentSubText=currentItem.getSubText();
            currentImage=currentItem.getImage();
            currentIcon=currentItem.getIcon();
            currentIcon2=currentItem.getIcon2();
            indexLabel=(index<10?"0"+index:""+index)+".";
            graphics.setClip(x, y, w, h);
            graphics.clipRect(x, rowY, itemWidth,itemHeight);
            Font.getDefaultFont();
            if(index==getSelectedIndex()) {
                int imageX = x+10;
                int rightX = x+itemWidth-10;
                if(Resources.listBar!=null) {
                    graphics.drawRGB(Resources.listBar.getPixels(), 0, Resources.listBar.getWidth(), x, rowY, Resources.listBar.getWidth(), Resources.listBar.getHeight(), true);
                }
                if(currentIcon!=null) {
                    currentIcon.resetClip(graphics,imageX,rowY+itemHeight/2);
                }
                if(currentIcon2!=null) {
                    currentIcon2.resetClip(graphics,rightX,rowY+itemHeight/2);
                }
                if(currentImage!=null) {
                    graphics.drawImage(currentImage, imageX, rowY+(itemHeight-currentImage.getHeight())/2, Graphics.TOP|Graphics.LEFT);
                    imageX+=currentImage.getWidth();
                }
                Font font1= Resources.fonts[Resources.styleIndices[0]];
                int foreground= Resources.styleIndices[3];
                int fontHeight1= Resources.fontHeights[Resources.styleIndices[0]];
                graphics.setFont(font1);
                graphics.setColor(foreground);
                int remainingWidth=rightX-imageX;
                int yPadding=(itemHeight-(fontHeight1*2))/3;
                int textY=rowY+yPadding+1;
                graphics.setClip(x, y, w, h);
                graphics.clipRect(imageX, rowY, remainingWidth,itemHeight);
                if(manager!=null) {
                    graphics.setClip(x, y, w, h);
                    Song currentSong;
                    if((currentSong=manager.getCurrentSong())!=null&&currentText.equals(currentSong.getPath())) {
                        if(manager.isPlaying()) {
                            graphics.drawImage(arrowImages[0],imageX+2,textY+fontHeight1+yPadding+(fontHeight1-arrowImages[0].getHeight()>>1),Graphics.TOP|Graphics.LEFT);
                        } else
                            graphics.drawImage(arrowImages[1],imageX+2,textY+fontHeight1+yPadding+(fontHeight1-arrowImages[1].getHeight()>>1),Graphics.TOP|Graphics.LEFT);
                    }
                }
                if(currentText!=null) {
                    graphics.setClip(x, y, w, h);
                    if(currentText.indexOf(':')!=-1)
                        currentText= AppUtils.getBaseName(currentText);
                    graphics.setColor(foreground);
                    graphics.clipRect(imageX, rowY, remainingWidth,itemHeight);
                    int textWidth=font1.stringWidth(currentText)+4;
                    if(marqueeEnabled&&index==getSelectedIndex()&&textWidth>remainingWidth) {
                        if(marqueeTicks++>marqueeDelay)
                            if(marqueeForward) {
                                textShift-=marqueeSpeed;
                                if(-textShift>=textWidth-remainingWidth) {
                                    textShift=-(textWidth-remainingWidth);
                                    marqueeForward=!marqueeForward;
                                    marqueeTicks=0;
                                }
                            } else {
                                textShift+=marqueeSpeed;
                                if(textShift>=0) {
                                    textShift=0;
                                    marqueeForward=!marqueeForward;
                                    marqueeTicks=0;
                                }
                            }
                        graphics.drawString(currentText, imageX+2+textShift, textY, Graphics.TOP|Graphics.LEFT);
                    } else {
                        graphics.drawString(currentText, imageX+2+remainingWidth/2, textY+fontHeight1, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                int subTextTopY=textY+fontHeight1+yPadding;
                if(currentSubText!=null) {
                    graphics.setClip(x, y, w, h);
                    graphics.clipRect(imageX, rowY, remainingWidth,itemHeight);
                    graphics.setColor(Resources.styleIndices[4]);
                    int subTextWidth=font1.stringWidth(currentSubText);
                    if(marqueeEnabled&&index==getSelectedIndex()&&subTextWidth>remainingWidth) {
                        if(subTicks++>marqueeDelay)
                            if(subForward) {
                                subShift-=marqueeSpeed;
                                if(-subShift>=subTextWidth-remainingWidth) {
                                    subShift=-(subTextWidth-remainingWidth);
                                    subForward=!subForward;
                                    subTicks=0;
                                }
                            } else {
                                subShift+=marqueeSpeed;
                                if(subShift>=0) {
                                    subShift=0;
                                    subForward=!subForward;
                                    subTicks=0;
                                }
                            }
                        graphics.drawString(currentSubText, imageX+2+subShift, subTextTopY, Graphics.TOP|Graphics.LEFT);
                    } else {
                        graphics.drawString(currentSubText, imageX+2+remainingWidth/2, subTextTopY+fontHeight1, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                rowY+=itemHeight+itemGap;
            } else {
                Font font1= Resources.fonts[Resources.styleIndices[1]];
                int itemColor= Resources.styleIndices[2];
                graphics.setFont(font1);
                int fontHeight= Resources.fontHeights[Resources.styleIndices[1]];
                int itemTextX = x+10;
                int itemTextY=rowY+((itemHeight>>1)-fontHeight>>1);
                graphics.clipRect(itemTextX, itemTextY, itemWidth-20, fontHeight);
                Song currentSong;
                if(index==0&&currentText.equals("\u8fd4\u56de")) {
                    graphics.drawImage(backImage, itemTextX, itemTextY, Graphics.TOP|Graphics.LEFT);
                    itemTextX+=backImage.getWidth()+10;
                } else if(manager!=null) {
                    if((currentSong=manager.getCurrentSong())!=null&&currentText.equals(currentSong.getPath())) {
                        if(manager.isPlaying()) {
                            itemTextX+=2;
                            graphics.drawImage(arrowImages[0],itemTextX,itemTextY+(fontHeight-arrowImages[0].getHeight()>>1),Graphics.TOP|Graphics.LEFT);
                            itemTextX+=arrowImages[0].getWidth()+10+2;
                        } else {
                            itemTextX+=2;
                            graphics.drawImage(arrowImages[1],itemTextX,itemTextY+(fontHeight-arrowImages[1].getHeight()>>1),Graphics.TOP|Graphics.LEFT);
                            itemTextX+=arrowImages[1].getWidth()+10+2;
                        }
                    } else if(showIndex) {
                        graphics.setColor(Resources.styleIndices[2]);
                        graphics.drawString(indexLabel, itemTextX, itemTextY, Graphics.TOP|Graphics.LEFT);
                        itemTextX+=font1.stringWidth(indexLabel)+5;
                    }
                }
                if(currentText.indexOf(':')!=-1)
                    currentText= AppUtils.getBaseName(currentText);
                graphics.setColor(itemColor);
                graphics.drawString(currentText, itemTextX, itemTextY, Graphics.TOP|Graphics.LEFT);
                rowY+=fontHeight+itemGap;
            }
        }
        graphics.setFont(originalFont);
        graphics.setColor(originalColor);
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public final int getVisibleCount() {
        return visibleCount;
    }

    private void resetScroll() {
        marqueeTicks=0;
        marqueeForward=true;
        textShift=0;
        subTicks=0;
        subForward=true;
        subShift=0;
    }

    public final void setShowIndex(boolean flag) {
        showIndex=flag;
    }

    public final int[] getItemBounds(int index, int x, int y) {
        if(index<0||index>=items.size())
            return null;
        int rowHeight=Resources.fontHeights[Resources.styleIndices[1]]+itemGap;
        int[] bounds=new int[4];
        bounds[0]=x;
        bounds[1]=y+(index-scrollOffset)*rowHeight;
        bounds[2]= Resources.listBar.getWidth();
        bounds[3]= Resources.listBar.getHeight();
        return bounds;
    }

}
