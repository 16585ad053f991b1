/*
 * Stands in for MicroEmulator's J2SEDisplayGraphics (the MIDP Graphics it hands to Canvas.paint and to
 * mutable images). MicroEmulator's drawRGB writes straight into the BufferedImage with setRGB: it ignores
 * the translation and the clip, never blends alpha, and throws "Coordinate out of bounds!" as soon as the
 * rectangle reaches outside the image, where a phone just clips. This one draws every operation through the
 * Graphics2D, so translation and clip hold for all of them; drawRGB draws the visible part as an image
 * (blended when processAlpha). Fonts come from MicroEmulator's J2SEFontManager. The device is colour, so
 * MicroEmulator's grayscale/black-and-white colour filter is left out; stroke style is ignored as there.
 */
package org.microemu.device.j2se;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import org.microemu.device.DeviceFactory;
import org.microemu.device.DisplayGraphics;
import org.microemu.device.MutableImage;

public class J2SEDisplayGraphics extends Graphics implements DisplayGraphics {

  private final Graphics2D g;
  private final MutableImage image;
  /** The surface's own clip, in the coordinates the Graphics2D had when handed over. */
  private final Rectangle surface;
  /** The MIDP clip, in the current (translated) coordinates. */
  private Rectangle clip;
  private int color;
  private Font font;

  public J2SEDisplayGraphics(Graphics2D g, MutableImage image) {
    this.g = g;
    this.image = image;
    Rectangle r = g.getClipBounds();
    if (r == null) {
      r = new Rectangle(0, 0, image.getWidth(), image.getHeight());
    }
    this.surface = new Rectangle(r);
    this.clip = new Rectangle(r);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, fontManager().getAntialiasing()
        ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    setFont(Font.getDefaultFont());
    setColor(0);
  }

  private static J2SEFontManager fontManager() {
    return (J2SEFontManager) DeviceFactory.getDevice().getFontManager();
  }

  public MutableImage getImage() {
    return image;
  }

  public Graphics2D getGraphics() {
    return g;
  }

  public int getColor() {
    return color;
  }

  public void setColor(int rgb) {
    color = rgb & 0xFFFFFF;
    g.setColor(new java.awt.Color(color));
  }

  public Font getFont() {
    return font;
  }

  public void setFont(Font f) {
    font = f == null ? Font.getDefaultFont() : f;
    g.setFont(((J2SEFont) fontManager().getFont(font)).getFont());
  }

  public void translate(int x, int y) {
    super.translate(x, y);
    g.translate(x, y);
    clip.translate(-x, -y);
  }

  public void setClip(int x, int y, int w, int h) {
    Rectangle s = new Rectangle(surface);
    s.translate(-getTranslateX(), -getTranslateY());
    clip = s.intersection(new Rectangle(x, y, Math.max(w, 0), Math.max(h, 0)));
    applyClip();
  }

  public void clipRect(int x, int y, int w, int h) {
    clip = clip.intersection(new Rectangle(x, y, Math.max(w, 0), Math.max(h, 0)));
    applyClip();
  }

  private void applyClip() {
    if (clip.width < 0 || clip.height < 0) {
      clip = new Rectangle(clip.x, clip.y, 0, 0);
    }
    g.setClip(clip.x, clip.y, clip.width, clip.height);
  }

  public int getClipX() {
    return clip.x;
  }

  public int getClipY() {
    return clip.y;
  }

  public int getClipWidth() {
    return clip.width;
  }

  public int getClipHeight() {
    return clip.height;
  }

  public void drawLine(int x1, int y1, int x2, int y2) {
    g.drawLine(x1, y1, x2, y2);
  }

  public void drawRect(int x, int y, int w, int h) {
    if (w >= 0 && h >= 0) {
      g.drawRect(x, y, w, h);
    }
  }

  public void fillRect(int x, int y, int w, int h) {
    g.fillRect(x, y, w, h);
  }

  public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
    g.drawRoundRect(x, y, w, h, aw, ah);
  }

  public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
    g.fillRoundRect(x, y, w, h, aw, ah);
  }

  public void drawArc(int x, int y, int w, int h, int start, int arc) {
    g.drawArc(x, y, w, h, start, arc);
  }

  public void fillArc(int x, int y, int w, int h, int start, int arc) {
    g.fillArc(x, y, w, h, start, arc);
  }

  public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    g.fillPolygon(new int[] { x1, x2, x3 }, new int[] { y1, y2, y3 }, 3);
  }

  public void drawString(String s, int x, int y, int anchor) {
    if (s == null) {
      throw new NullPointerException();
    }
    if (anchor == 0) {
      anchor = TOP | LEFT;
    }
    int w = font.stringWidth(s);
    if ((anchor & HCENTER) != 0) {
      x -= w / 2;
    } else if ((anchor & RIGHT) != 0) {
      x -= w;
    }
    if ((anchor & TOP) != 0) {
      y += font.getBaselinePosition();
    } else if ((anchor & BOTTOM) != 0) {
      y -= font.getHeight() - font.getBaselinePosition();
    }
    g.drawString(s, x, y);
    if ((font.getStyle() & Font.STYLE_UNDERLINED) != 0) {
      g.drawLine(x, y + 1, x + w, y + 1);
    }
  }

  private static java.awt.Image awtImage(Image img) {
    return img.isMutable() ? ((J2SEMutableImage) img).getImage() : ((J2SEImmutableImage) img).getImage();
  }

  public void drawImage(Image img, int x, int y, int anchor) {
    if (img == null) {
      throw new NullPointerException();
    }
    drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
  }

  public void drawRegion(Image src, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
    if (src == null) {
      throw new NullPointerException();
    }
    if (sx < 0 || sy < 0 || w < 0 || h < 0 || sx + w > src.getWidth() || sy + h > src.getHeight()) {
      throw new IllegalArgumentException("Area out of Image");
    }
    if (src.isMutable() && src == image) {
      throw new IllegalArgumentException("Image is source and target");
    }
    // where the region's pixel (p, q) lands, relative to the transformed region's top-left corner
    AffineTransform t;
    switch (transform) {
      case Sprite.TRANS_NONE: t = new AffineTransform(1, 0, 0, 1, 0, 0); break;
      case Sprite.TRANS_MIRROR_ROT180: t = new AffineTransform(1, 0, 0, -1, 0, h); break;
      case Sprite.TRANS_MIRROR: t = new AffineTransform(-1, 0, 0, 1, w, 0); break;
      case Sprite.TRANS_ROT180: t = new AffineTransform(-1, 0, 0, -1, w, h); break;
      case Sprite.TRANS_MIRROR_ROT270: t = new AffineTransform(0, 1, 1, 0, 0, 0); break;
      case Sprite.TRANS_ROT90: t = new AffineTransform(0, 1, -1, 0, h, 0); break;
      case Sprite.TRANS_ROT270: t = new AffineTransform(0, -1, 1, 0, 0, w); break;
      case Sprite.TRANS_MIRROR_ROT90: t = new AffineTransform(0, -1, -1, 0, h, w); break;
      default: throw new IllegalArgumentException("Bad transform");
    }
    int dw = transform >= 4 ? h : w;
    int dh = transform >= 4 ? w : h;
    if (anchor == 0) {
      anchor = TOP | LEFT;
    }
    if ((anchor & HCENTER) != 0) {
      x -= dw / 2;
    } else if ((anchor & RIGHT) != 0) {
      x -= dw;
    }
    if ((anchor & VCENTER) != 0) {
      y -= dh / 2;
    } else if ((anchor & BOTTOM) != 0) {
      y -= dh;
    }
    AffineTransform saved = g.getTransform();
    g.translate(x, y);
    g.transform(t);
    g.drawImage(awtImage(src), 0, 0, w, h, sx, sy, sx + w, sy + h, null);
    g.setTransform(saved);
  }

  public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean processAlpha) {
    if (rgb == null) {
      throw new NullPointerException();
    }
    if (w <= 0 || h <= 0) {
      return;
    }
    long first = offset + Math.min(0L, (long) scan * (h - 1));
    long last = offset + Math.max(0L, (long) scan * (h - 1)) + w - 1;
    if (first < 0 || last >= rgb.length) {
      throw new ArrayIndexOutOfBoundsException();
    }
    Rectangle v = clip.intersection(new Rectangle(x, y, w, h));
    if (v.width <= 0 || v.height <= 0) {
      return;
    }
    BufferedImage part = new BufferedImage(v.width, v.height,
        processAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    part.setRGB(0, 0, v.width, v.height, rgb, offset + (v.y - y) * scan + (v.x - x), scan);
    g.drawImage(part, v.x, v.y, null);
  }

  public void copyArea(int sx, int sy, int w, int h, int x, int y, int anchor) {
    if (sx < -getTranslateX() || sy < -getTranslateY() || w < 0 || h < 0
        || sx + getTranslateX() + w > image.getWidth() || sy + getTranslateY() + h > image.getHeight()) {
      throw new IllegalArgumentException("Area out of Image");
    }
    if (w == 0 || h == 0) {
      return;
    }
    if (anchor == 0) {
      anchor = TOP | LEFT;
    }
    if ((anchor & HCENTER) != 0) {
      x -= w / 2;
    } else if ((anchor & RIGHT) != 0) {
      x -= w;
    }
    if ((anchor & VCENTER) != 0) {
      y -= h / 2;
    } else if ((anchor & BOTTOM) != 0) {
      y -= h;
    }
    g.copyArea(sx, sy, w, h, x - sx, y - sy);
  }
}
