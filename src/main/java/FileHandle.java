/*
 * Wraps a read-write file connection for one path. The constructor splits the path into a name and
 * an extension. open() makes the connection and records whether the file exists, and the other
 * operations work through that connection. Callers must call open() before create(),
 * openInputStream(), write() or rename(). Each of these checks the opened and exists flags that
 * open() sets, and returns false or null, or does nothing, when they don't match. Failures are
 * logged to standard output and reported through return values rather than thrown.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * 文件类
 */
public final class FileHandle {

    private String path;

    private String name;

    private String extension;

    private FileConnection connection;

    /**
     * Set by a successful open() and cleared only by a successful close(); create,
     * openInputStream, write and rename all require it.
     */
    private boolean opened;

    /**
     * Existence as reported when open() ran, set to true by create(), and not refreshed otherwise.
     */
    private boolean exists;

    public FileHandle(String path) {
        this.path = path;
        // Name is the text after the last '/' up to the last '.', and the extension runs from that
        // '.' on: "music/a/song.mp3" gives name "song" and extension ".mp3", while a path with no
        // '/' or ending in '/' gets an empty name and extension.
        int sep = this.path.lastIndexOf(0x2f);
        if ((sep != -1) && (sep != this.path.length() - 1)) {
            int dot = this.path.lastIndexOf(0x2e);
            // a dot before the last '/' belongs to a folder, not to the file
            if (dot == -1 || dot < sep) {
                // With no usable dot the name runs to the end of the path, e.g. "a.b/song" gives
                // name "song" and an empty extension.
                dot = this.path.length();
                this.extension = "";
            } else {
                this.extension = this.path.substring(dot);
            }
            this.name = this.path.substring(sep + 1, dot);
        } else {
            this.name = "";
            this.extension = "";
        }
    }

    public final String getPath() {
        return this.path;
    }

    public final String getName() {
        return this.name;
    }

    public final String getExtension() {
        return this.extension;
    }

    /**
     * 打开文件
     */
    public final boolean open() {
        // Both flags are reset first, so a failed open leaves the handle unopened and
        // non-existing; since opened is cleared here, only a null path skips the connection
        // attempt.
        this.opened = false;
        this.exists = false;

        // 如果连接不存在或没有打开则打开这个文件
        if ((this.path != null) && ((this.connection == null) || (!this.opened))) {
            try {
                this.connection = (FileConnection) Connector.open("file:///" + this.path, Connector.READ_WRITE);
                this.opened = true;
                this.exists = this.connection.exists();
                return true;
            } catch (IOException ioex) {
                this.connection = null;
                log(path + " open failed");
                return false;
            }
        }
        return false;
    }

    /**
     * 创建文件
     */
    public final boolean create() {
        // Creates the file only when the handle is open and the file was absent at open time;
        // otherwise it returns false without touching storage.
        if ((this.opened) && (!this.exists)) {
            try {
                this.connection.create();
                this.exists = true;
            } catch (IOException ioex) {
                log("create failed" + ioex.toString());
                return false;
            }
            log("文件" + this.path + "被创建!");
            return true;
        }
        return false;
    }

    /**
     * 打开文件的输入流
     */
    public final InputStream openInputStream() {
        InputStream inStream = null;
        // Returns null both when the handle isn't open or the file is absent and when opening the
        // stream fails; the caller must close a returned stream.
        if ((this.connection != null) && (this.opened) && (this.exists)) {
            try {
                inStream = this.connection.openInputStream();
            } catch (IOException ioex) {
                log(this.path + " open in stream failed");
                return null;
            }
        }
        return inStream;
    }

    /**
     * 打开文件的输出流
     */
    private OutputStream openOutput() {
        if ((this.connection != null) && (this.opened) && (this.exists)) {
            try {
                return this.connection.openOutputStream();
            } catch (IOException ioex) {
                log(this.path + " open out stream failed");
                return null;
            }
        }
        return null;
    }

    /**
     * 把字节数组当成一个文件全部写进去
     *
     * @param byteData 字节内容数组
     */
    public final void write(byte[] byteData) {
        OutputStream outStream;
        // Does nothing when openOutput returns null, e.g. before open() or for an absent file;
        // write errors are only logged, and the stream is closed in every case.
        if ((outStream = openOutput()) != null) {
            try {
                outStream.write(byteData);
                outStream.flush();
            } catch (IOException ioex) {
                log("writeAll" + ioex.toString());
            } finally {
                try {
                    outStream.close();
                } catch (IOException ioex) {
                }
            }
        }
    }

    /**
     * 对文件重命名
     */
    public final boolean rename(String newName) {
        if ((this.opened) && (this.exists)) {
            try {
                // The connection is renamed to newName plus the old extension, then the path is
                // rebuilt: "a/old.mp3" renamed to "new" becomes "a/new.mp3", and with no '/' the
                // prefix is empty.
                this.connection.rename(newName + this.extension);
                this.path = this.path.substring(0, this.path.lastIndexOf(0x2f) + 1) + newName + this.extension;
                this.name = newName;
                return true;
            } catch (IOException ex) {
                log("rename failed" + ex.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * 关闭文件
     */
    public final boolean close() {
        // Returns true when nothing is open; on a close failure opened stays true and false is
        // returned.
        if (this.opened) {
            try {
                this.connection.close();
                this.opened = false;
            } catch (IOException e) {
                log(path + " close failed");
                return false;
            }
        }
        return true;
    }

    /**
     * 文件是否存在
     */
    public final boolean exists() {
        return this.exists;
    }

    /**
     * 文件的大小
     */
    public final int size() {
        try {
            // The long size is narrowed to int; -1 signals an IOException.
            return (int) this.connection.fileSize();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Prefixes every message with "File@" and prints it to standard output.
     */
    private static void log(String msg) {
        System.out.println("File@" + msg);
    }
}
