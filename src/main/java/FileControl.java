import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 *此类是文件属性操作类（文件读取、写入、删除、查询）
 *读取文件为InputSteam，如果路径为不存在或为目录，则返回null
 */
public final class FileControl {

	/**
	 * Scratch list shared by collectFiles, which appends full paths, and listFiles, which drains
	 * it; it is empty between calls to listFiles.
	 */
	private Vector entries = new Vector(0, 1);

	public FileControl() {
	}

	/**
	 * 列出指定目录下的文件
	 * 如果路径不存在或不是一个目录，则返回一个元素个数为0的String[]。
	 * 否则返回获得的文件列表（包括子目录）。
	 * level 未被使用，总是只读取一层。
	 * @param  path String
	 * @param  suffixes String[]
	 * @param  level int
	 * @return String[]
	 */
	public final String[] listFiles(String path, String[] suffixes, int level) {

		// Depth 1 means collectFiles never descends: subdirectories, whose names end in '/', go
		// through the same suffix filter as files and are added as plain entries.
		collectFiles(path, suffixes, 1);
		int count = entries.size();
		String[] list = new String[count];
		for (int i = 0; i < entries.size(); i++) {
			list[i] = (String) entries.elementAt(i);
		}
		if (entries != null)
			entries.removeAllElements();
		return list;
	}


	/**
	 *读取文件为InputSteam
	 *如果路径为不存在或为目录，则返回null流
	 *loadSize 不为 null 时，将文件大小写入 loadSize[0]
	 * @param  path String
	 * @param  loadSize loadSize[0]，文件大小
	 * @return InputStream
	 */
	public static InputStream readFile(String path, int[] loadSize) {
		InputStream stream = null;
		FileConnection fc = null;
		try {

			fc = (FileConnection) Connector.open(new StringBuffer("file:///")
					.append(path).toString(), Connector.READ);
			//判断文件是否存在
			if (!fc.exists()) {
				logError(new StringBuffer("文件").append(path).append("不存在!")
						.toString());
				fc.close();
				return null;
			}
			//判断对象是否为一个目录
			if (fc.isDirectory()) {
				logError(new StringBuffer("无法读取目录").append(path).toString());
				fc.close();
				return null;
			}
			stream = fc.openInputStream();
			// fileSize() returns a long, so the cast keeps only the low 32 bits for sizes of 2 GB
			// or more.
			if (loadSize != null)
				loadSize[0] = (int) fc.fileSize();
			// The connection is closed as soon as the stream is open, so the caller holds only the
			// returned stream and is responsible for closing it.
			fc.close();

		} catch (IOException ex1) {
			logError(ex1.toString());
			try{
				if (fc != null)
					fc.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			return null;
		} catch (SecurityException ex2) {

		}
		// A SecurityException also ends up here and returns whatever was set before it, which is
		// null if it came before openInputStream.
		return stream;

	}


	/**
	 * 将指定内容写入指定文件
	 * 如果 path 指向一个已经存在的文件，则该文件内容被清空；如果path
	 * 不存在则根据提供的路径创建一个文件。
	 * 写入成功返回 true，否则返回 false。
	 * @param  path 文件路径
	 * @param  text 要写入的内容，为 null 时只清空或创建文件
	 * @return 是否成功
	 */
	public static boolean writeFile(String path, byte[] text) {
		FileConnection fc = null;
		OutputStream fw = null;
		try {

			fc = (FileConnection) Connector.open(new StringBuffer("file:///")
					.append(path).toString(), Connector.READ_WRITE);

			// truncate(0) is needed because the output stream writes from the start of the file;
			// without it, old bytes beyond the end of the new content would remain.
			if (fc.exists()) {
				//用于在写入新的内容之前清空文件的内容
				fc.truncate(0);
			} else {
				//不存在的时候需要创建一个文件，并打开以便写入
				fc.create();
			}
			// When text is null the file is left empty, either newly created or just truncated.
			if (text != null) {
				//打开输出流写入内容
				fw = fc.openOutputStream();

				fw.write(text);
				fw.flush();
				fw.close();
			}
			fc.close();

		} catch (IOException ex1) {
			logError(ex1.toString());
			try{
				if (fw != null)
					fw.close();
				if (fc != null)
					fc.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			return false;
		} catch (SecurityException ex2) {
			logError(ex2.toString());
			return false;
		}
		return true;
	}


	/**
	 * 删除指定路径下文件
	 */
	public static boolean deleteFile(String path) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(new StringBuffer("file:///")
					.append(path).toString(), Connector.READ_WRITE);
			// A missing path is only logged and the method still returns true, so true means that
			// no I/O error occurred, not that anything was deleted.
			if (!fc.exists()) {
				logError(new StringBuffer("指定路径").append(path)
						.append(" 不存在!").toString());
			} else {
				//删除一个文件或目录
				fc.delete();
			}
			fc.close();

		} catch (IOException ex1) {
			logError(ex1.toString());
			try{
				if (fc != null)
					fc.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			return false;
		} catch (SecurityException e) {
			return false;
		}
		return true;

	}


	/**
	 * 新建目录
	 */
	public static boolean createDirectory(String path) {
		boolean flagCreation = false;
		FileConnection fc = null;
		try {
			// No mode is passed here, so Connector.open uses its default READ_WRITE mode, which
			// mkdir requires.
			fc = (FileConnection) Connector.open(new StringBuffer(
					"file:///").append(path).toString());
			if (!fc.exists())
				fc.mkdir();
			fc.close();
			// The result is also true when the directory already existed, because mkdir is skipped
			// in that case.
			flagCreation = true;
		} catch (IOException ex1) {
			flagCreation = false;
			ex1.printStackTrace();
			try{
				if (fc != null)
					fc.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			return flagCreation;
		} catch (SecurityException ex2) {
			flagCreation = false;
			ex2.printStackTrace();
			return flagCreation;
		}
		return flagCreation;
	}


	/**
	 * 判断文件是否存在
	 */
	public static boolean fileExists(String path) {
		boolean isFileExists = false;
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(new StringBuffer("file:///")
					.append(path).toString(), Connector.READ);
			if (fc.exists()) {
				isFileExists = true;
			} else {
				isFileExists = false;

			}
			fc.close();

		} catch (IOException ex1) {
			logError(ex1.toString());
			// If close throws after exists() succeeded, the true result is still returned; a
			// SecurityException leaves the result false.
			return isFileExists;
		} catch (SecurityException ex2) {

		}
		return isFileExists;

	}


	/**
	 * Appends to entries the full path of each child of dir whose name ends in one of suffixes, or
	 * of every child when suffixes is null; a level of 0 adds nothing. Paths are joined by plain
	 * concatenation, so dir must end in '/', as in "e:/music/" plus "a.mp3".
	 */
	private void collectFiles(String dir, String suffixes[], int level) {

		if (level == 0) {
			return;
		}
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(new StringBuffer("file:///").
					append(dir).toString(), Connector.READ);
			if (fc != null) {
				if (!fc.exists()) {
					logError(new StringBuffer("文件").append(dir).append("不存在!")
							.toString());
					//返回的是一个元素个数为0的字符串列表
					fc.close();
					return;
				}
			}
			
			if(fc != null ) {
				if (fc.isDirectory()) {
					// fc.list() yields child names, with directories carrying a trailing '/'; the
					// connection is closed before the names are walked.
					Enumeration childs = fc.list();
					fc.close();
					while (childs.hasMoreElements()) {

						String name = (String) childs.nextElement();
						//名称含'/'的是子目录，level 大于1时递归读取
						if ((name.indexOf('/') != -1) && (level != 1)) {
							collectFiles(new StringBuffer(dir).append(name)
									.toString(), suffixes, level - 1);
						} else {
							if (suffixes == null) {
								entries.addElement(new StringBuffer(dir).append(
										name).toString());
								continue;
							}
							// endsWith makes matching case-sensitive, and the break stops at the
							// first matching suffix, so a name is added once even when several
							// suffixes fit it, such as ".mp3" and "3".
							for (int i = 0; i < suffixes.length; i++) {
								if (name.endsWith(suffixes[i])) {
									//如果该类型文件是应该的文件，则将该文件的路径列出
									entries.addElement(new StringBuffer(dir).append(
											name).toString());
									break;
								}
							}
						}

					}
				}
			}
			if (fc != null)
				fc.close();
		} catch (IOException ex1) {
			logError(ex1.toString());
			return;
		} catch (SecurityException ex2) {
			logError(ex2.toString()); 
			return;
		} finally {
			try {
				if (fc!= null)
					fc.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

	}


	private static void logError(String cause) {
		System.out.print(new StringBuffer("@FileControl//").append(cause).toString());
	}
}
