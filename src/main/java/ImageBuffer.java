// ARGB 像素图：宽、高与像素数组（ThemeUtil.loadRgb 读入，AppUtils.drawImage 用 drawRGB 画出）
public final class ImageBuffer {
    private int[] pixels;
    private int width;
    private int height;

    public final void setPixels(int[] argb, int w, int h) {
        this.pixels = argb;
        this.width = w;
        this.height = h;
    }

    // 返回像素数组本身，着色时就地修改
    public final int[] getPixels() {
        return this.pixels;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
