/*
 * Loads PNG and raw .rgb resources, rescales a framed image by stretching its borders and centre
 * separately, tiles an image into 16x20 cells under a temporary clip, and recolours skin images
 * for a theme. applyTheme ties these together: it builds a translucent 16x20 tile from
 * accentColors and works out how many tiles cover the area given by Skin.metrics. It then runs
 * shiftHue over each skin image with that theme's row of hslPresets. shiftHue rewrites pixel
 * arrays in place through an RGB to HSL to RGB round trip, using clamp and hueToChannel.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ThemeUtil {

    //缩放播放器侧面背景琴键图像
    public static Image scaleFrame(ImageBuffer buffer,
            int newWidth, int newHeight, int offset) {

        // Treats the image as a frame with 2-pixel borders: the top and bottom 2 rows are
        // stretched only horizontally, the left and right 2 columns of the middle rows only
        // vertically, and the centre both ways, so the border stays 2 pixels thick. Source and
        // target sizes below 4 make array sizes negative. Example: 20x30 to 40x60 resamples the
        // 20x2 strips to 40x2, the 2x26 side strips to 2x56 and the 16x26 centre to 36x56.
        int width = buffer.getWidth();
        int height = buffer.getHeight();

        int dataLength = width * height;
        int[] dataPixels = buffer.getPixels();

        //修改上下两段部分
        int startLength = width * 2;
        int[] start = new int[startLength];
        System.arraycopy(dataPixels, 0, start, 0, start.length);
        start = ThemeUtil.resample(start, width, 2, newWidth, 2);

        int endLength = width * 2;
        int[] end = new int[endLength];
        System.arraycopy(dataPixels, dataLength - end.length, end, 0, end.length);
        end = ThemeUtil.resample(end, width, 2, newWidth, 2);

        //分割左中右图片
        int leftLength = 2 * (height - 4);
        int[] left = new int[leftLength];
        int leftIndex = 0;
        int rightLength = 2 * (height - 4);
        int[] right = new int[rightLength];
        int rightIndex = 0;
        int centerWidth = width - 4;
        int centerHeight = height - 4;
        int[] center = new int[centerWidth * centerHeight];
        int centerIndex = 0;

        // Walks rows 2 to height-3 in row-major order and routes each pixel by its column, so
        // every strip is filled row by row and stays row-major for resample.
        for (int i = startLength; i < dataLength - endLength; i++) {
            if (i % width < 2) {
                left[leftIndex++] = dataPixels[i];
            } else if (i % width >= width - 2) {
                right[rightIndex++] = dataPixels[i];
            } else {
                center[centerIndex++] = dataPixels[i];
            }
        }

        left = ThemeUtil.resample(left, 2, centerHeight, 2, newHeight - 4);
        right = ThemeUtil.resample(right, 2, centerHeight, 2, newHeight - 4);
        center = ThemeUtil.resample(center, centerWidth, centerHeight, newWidth - 4, newHeight - 4);


        int[] destPixels = new int[newWidth * newHeight];
        int endPos = destPixels.length - end.length;

        //设置上、中、下图片值
        System.arraycopy(start, 0, destPixels, 0, start.length);

        leftIndex = rightIndex = centerIndex = 0;
        // Reassembles in the same row-major order: each middle destination row takes 2 left
        // pixels, newWidth-4 centre pixels and 2 right pixels, using each resampled array once
        // from its start.
        for (int i = start.length; i < endPos; i++) {
            if (i % newWidth < 2) {
                destPixels[i] = left[leftIndex++];
            } else if (i % newWidth >= newWidth - 2) {
                destPixels[i] = right[rightIndex++];
            } else {
                destPixels[i] = center[centerIndex++];
            }
        }

        System.arraycopy(end, 0, destPixels, endPos, end.length);
        return Image.createRGBImage(destPixels, newWidth, newHeight, true);
    }

    /**
     * Nearest-neighbour scaling of a row-major pixel array. The source column is
     * j*srcWidth/destWidth and the source row is (i*srcHeight)/destHeight, both floored by integer
     * division. Example: widening 2 columns to 4 maps j=0..3 to columns 0,0,1,1.
     */
    private static int[] resample(int[] src, int srcWidth, int srcHeight,
            int destWidth, int destHeight) {

        int[] dest = new int[destWidth * destHeight];
        for (int i = 0; i < destHeight; i++) {
            for (int j = 0; j < destWidth; j++) {

                dest[j + i * destWidth] =
                        src[j * srcWidth / destWidth + i * srcHeight / destHeight * srcWidth];
            }
        }

        return dest;
    }

    // 以16x20的格子平铺图片
    public static void drawTiled(Graphics g, Image image,
            int x, int y, int rows, int cols,
            int anchor, int type,
            int sX, int sY, int sw, int sh) {

        // Saves the caller's clip so it can be restored after drawing inside the given rectangle.
        int boxX = g.getClipX();
        int boxY = g.getClipY();
        int boxW = g.getClipWidth();
        int boxH = g.getClipHeight();

        g.setClip(sX, sY, sw, sh);

        int firstX = x;
        // Draws rows by cols copies of the image, always anchored top-left, at 16-pixel horizontal
        // and 20-pixel vertical steps from x,y; parts outside the clip are cut off.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                x += 16;
            }

            x = firstX;
            y += 20;
        }

        g.setClip(boxX, boxY, boxW, boxH);
    }

    //加载主题所用铜钹颜色
    public static final int[] accentColors = {
        0x2BB2DE, 0x373737, 0x6F4A9F, 0x415625,
        0xC96B3F, 0x85271D, 0xC95C80, 0x101C32
    };

    //加载主题
    public final static void applyTheme(int theme) {
        //解决颜色越界问题
        if (theme < 0 || theme > 7) {
            // Themes outside 0..7 have no colour or preset, so nothing changes, including the
            // recorded theme index.
            return;
        }

        // Any exception in this block is swallowed, leaving the previous background tile and
        // counts, and the method goes on to recolouring.
        try {
            int tempColor = ThemeUtil.accentColors[theme];
            int alpha = 100;
            int pixelWidth = 16;
            int pixelHeight = 20;
            Image temp = Image.createImage(pixelWidth, pixelHeight);
            int[] pixels = new int[pixelWidth * pixelHeight];
            temp.getRGB(pixels, 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);
            int colormask = 0xFFFFFF;

            // Keeps only the RGB bits and puts alpha 100 (of 255) in the top byte, making every
            // tile pixel the same translucent accent colour.
            tempColor =
                    (tempColor & colormask) | (alpha << 24);

            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = tempColor;
            }

            GlobalState.backgroundImage =
                    Image.createRGBImage(pixels, pixelWidth, pixelHeight, true);

            // Tile counts are ceiling divisions of Skin.metrics[5] by 20 and Skin.metrics[4] by
            // 16; for example, 330 gives 17 rows and 240 gives 15 columns.
            GlobalState.backgroundTileRows =
                    Skin.metrics[5] / pixelHeight + ((Skin.metrics[5] % pixelHeight == 0) ? 0 : 1);
            GlobalState.backgroundTileColumns =
                    Skin.metrics[4] / pixelWidth + ((Skin.metrics[4] % pixelWidth == 0) ? 0 : 1);
        } catch (Exception e) {
        }

        //皮肤动态变更正在播放歌词着色
        if (GlobalState.appliedThemeIndex != -1 && GlobalState.appliedThemeIndex != 7) {
            // Runs when a theme other than 7 was applied earlier, reloading the themed images from
            // the resource directory before any new shift.
            Skin.reloadThemedImages(GlobalState.resourceDir);
        }

        //皮肤动态变更背景着色（除第8例）
        if (theme != 7) {
            // Preset columns are read out of order: hue from column 0, lightness delta from column
            // 2 divided by 3, and saturation delta from column 1. For theme 0 that gives h=195, l
            // about 0.174 and s=0.73.
            float h = hslPresets[theme][0];
            float l = hslPresets[theme][2] / 3.0f;
            float s = hslPresets[theme][1];

            System.out.println("h:" + h + " l:" + l + " s:" + s);
            //主标题栏
            Skin.titleBar.setPixels(
                    ThemeUtil.shiftHue(Skin.titleBar.getPixels(), h, l, s),
                    Skin.titleBar.getWidth(), Skin.titleBar.getHeight());
            //版本信息栏
            Skin.versionBar.setPixels(
                    ThemeUtil.shiftHue(Skin.versionBar.getPixels(), h, l, s),
                    Skin.versionBar.getWidth(), Skin.versionBar.getHeight());
            //状体信息栏
            Skin.statusBar.setPixels(
                    ThemeUtil.shiftHue(Skin.statusBar.getPixels(), h, l, s),
                    Skin.statusBar.getWidth(), Skin.statusBar.getHeight());
            //侧面注释栏
            Skin.sideBar.setPixels(
                    ThemeUtil.shiftHue(Skin.sideBar.getPixels(), h, l, s),
                    Skin.sideBar.getWidth(), Skin.sideBar.getHeight());
            //底部媒体栏
            for (int i = 0; i < Skin.mediaButtons.length; i++) {
                Skin.mediaButtons[i].setPixels(
                        ThemeUtil.shiftHue(Skin.mediaButtons[i].getPixels(), h, l, s),
                        Skin.mediaButtons[i].getWidth(), Skin.mediaButtons[i].getHeight());
            }
            //节拍
            Skin.beatImage.setPixels(
                    ThemeUtil.shiftHue(Skin.beatImage.getPixels(), h, l, s),
                    Skin.beatImage.getWidth(), Skin.beatImage.getHeight());
            //系统操作
            Skin.systemImage.setPixels(
                    ThemeUtil.shiftHue(Skin.systemImage.getPixels(), h, l, s),
                    Skin.systemImage.getWidth(), Skin.systemImage.getHeight());
            //系统信息图片
            Skin.infoImage.setPixels(
                    ThemeUtil.shiftHue(Skin.infoImage.getPixels(), h, l, s),
                    Skin.infoImage.getWidth(), Skin.infoImage.getHeight());
            //底层图片
            Skin.baseImage.setPixels(
                    ThemeUtil.shiftHue(Skin.baseImage.getPixels(), h, l, s),
                    Skin.baseImage.getWidth(), Skin.baseImage.getHeight());
        }

        //记录主题号
        GlobalState.appliedThemeIndex = GlobalState.themeIndex;
    }

    //铜钹角度偏移
    public static int[] shiftHue(int[] pixels, float h, float l, float s) {
        // Recolours in place, from the last pixel to the first, and returns the same array. Every
        // colour gets the fixed hue h, with its lightness raised by l and its saturation by s,
        // both clamped to 0..1, while alpha is kept. The 999 sentinels force the first pixel to be
        // computed; after that, a pixel equal to the previous one reuses its result.
        int[] channels = new int[3];
        int lastPixel = 999;
        int lastResult = 999;
        for (int i = pixels.length - 1; i >= 0; i--) {
            if (lastPixel != pixels[i] || lastResult == 999) {
                channels[0] = (pixels[i] >> 16) & 0xff;
                channels[1] = (pixels[i] >> 8) & 0xff;
                channels[2] = (pixels[i]) & 0xff;
                lastPixel = pixels[i];

                int r = channels[0];
                int g = channels[1];
                int b = channels[2];
                float[] hsl = new float[3];
                float var_R = (float) (r / 255.0);
                float var_G = (float) (g / 255.0);
                float var_B = (float) (b / 255.0);

                float var_Min;
                float var_Max;
                float del_Max;

                var_Min = Math.min(var_R, Math.min(var_G, var_B));
                var_Max = Math.max(var_R, Math.max(var_G, var_B));
                del_Max = var_Max - var_Min;

                // Index 1 holds lightness and index 2 saturation; greys get hue 0 and saturation
                // 0.
                hsl[1] = (var_Max + var_Min) / 2.0f;

                if (var_Max == var_Min) {
                    hsl[0] = 0;
                    hsl[2] = 0;
                } else {
                    if (hsl[1] < 0.5) {
                        hsl[2] = del_Max / (var_Max + var_Min);
                    } else {
                        hsl[2] = del_Max / (2 - var_Max - var_Min);
                    }

                    if (var_R == var_Max) {
                        hsl[0] = (var_G - var_B) / del_Max;
                    } else if (var_G == var_Max) {
                        hsl[0] = 2.0f + (var_B - var_R) / del_Max;
                    } else if (var_B == var_Max) {
                        hsl[0] = 4.0f + (var_R - var_G) / del_Max;
                    }
                    hsl[0] *= 60.0;
                    if (hsl[0] < 0) {
                        hsl[0] += 360.0;
                    } else if (hsl[0] > 360) {
                        hsl[0] -= 360.0;
                    }
                }
                //设置皮肤数值
                hsl[0] = h;
                // The computed hue is discarded. Example with theme 0 on a grey of lightness 0.5:
                // L becomes about 0.674 and S 0.73, giving var_2 about 0.912 and var_1 about
                // 0.436, so red 111, green 202 and blue 232. Theme 1's saturation delta of -1
                // clamps S to 0, turning every pixel grey.
                hsl[1] += l;
                hsl[2] += s;
                hsl[1] = clamp(hsl[1], 0.0f, 1.0f);
                hsl[2] = clamp(hsl[2], 0.0f, 1.0f);

                float H = hsl[0];
                float L = hsl[1];
                float S = hsl[2];
                int[] rgb = new int[3];
                float var_1, var_2;

                if (L <= 0.5) {
                    var_2 = L * (1 + S);
                } else {
                    var_2 = (L + S) - (S * L);
                }

                var_1 = 2 * L - var_2;

                float red = hueToChannel(var_1, var_2, H + 120);
                float green = hueToChannel(var_1, var_2, H);
                float blue = hueToChannel(var_1, var_2, H - 120);
                int iR = (int) (red * 255.0);
                int iG = (int) (green * 255.0);
                int iB = (int) (blue * 255.0);

                rgb[0] = (int) clamp(iR, 0, 255);
                rgb[1] = (int) clamp(iG, 0, 255);
                rgb[2] = (int) clamp(iB, 0, 255);
                channels = rgb;
                pixels[i] =
                        (pixels[i] & 0xFF000000) |
                        ((channels[0] & 0xff) << 16) |
                        ((channels[1] & 0xff) << 8) |
                        ((channels[2]) & 0xff);
                lastResult = pixels[i];
            } else {
                pixels[i] = lastResult;
            }
        }
        return pixels;
    }

    /**
     * Returns 0 for negative input, max for input above max, and otherwise the input; every call
     * here passes 0 as min, and int arguments are widened to float and cast back.
     */
    private final static float clamp(float a, float min, float max) {
        if (a < 0) {
            return 0;
        } else if (a > max) {
            return max;
        } else {
            return a;
        }
    }

    /**
     * Takes hue in degrees and wraps it once into 0..360. It then rises from v1 to v2 over 0..60,
     * holds v2 up to 180, falls back to v1 over 180..240 and returns v1 beyond that. Red, green
     * and blue use hue+120, hue and hue-120.
     */
    private final static float hueToChannel(float v1, float v2, float vh) {
        if (vh > 360) {
            vh -= 360;
        } else if (vh < 0) {
            vh += 360;
        }

        if ((vh) < 60) {
            return v1 + (v2 - v1) * ((vh) / 60);
        } else if ((vh) < 180) {
            return v2;
        } else if ((vh) < 240) {
            return v1 + (v2 - v1) * ((240 - (vh)) / 60);
        }

        return v1;
    }

    // 各主题的色相、饱和度、亮度预设
    public final static float[][] hslPresets = {
        { 195, 0.73f, 0.5210f }, //2BB2DE,0
        { 240f, -1f, 0.2375f }, //373737,1
        { 265.5f, 0.37f, 0.4580f }, //6F4A9F,2
        { 85.5f, 0.4f, 0.2420f }, //415625,3
        { 19.5f, 0.5625f, 0.5170f }, //C96B3F,4
        { 6f, 0.6420f, 0.3170f }, //85271D,5
        { 340.5f, 0.5040f, 0.5750f }, //C95C80,6
        { 219f, 0.5170f, 0.1290f } //101C32,7
    };

    //PNG图片加载
    public static Image loadPng(String name) {
        // Loads "/name.png" from the classpath; an IOException yields null, which callers must
        // handle.
        Image ret = null;
        try {
            ret = Image.createImage(ThemeUtil.class.getResourceAsStream("/" + name + ".png"));
        } catch (IOException e) {
        }
        return ret;
    }

    //RGB图片加载
    public static ImageBuffer loadRgb(String name) {
        // Reads a raw resource "/name.rgb": two big-endian ints for width and height, then one int
        // per ARGB pixel.
        ImageBuffer buf = new ImageBuffer();
        int[] data;
        DataInputStream dis = new DataInputStream(
                ThemeUtil.class.getResourceAsStream("/" + name + ".rgb"));
        try {

            int width = dis.readInt();
            int height = dis.readInt();
            // The pixel count is the remaining byte count reported by available() divided by 4,
            // not width*height.
            data = new int[dis.available() >> 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = dis.readInt();
            }

            buf.setPixels(data, width, height);
        } catch (IOException e) {
            // On a read failure the trace is printed and the buffer is returned without pixels set
            // by this method.
            e.printStackTrace();
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
            }
        }
        return buf;
    }
}
