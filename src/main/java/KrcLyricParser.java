import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import com.jcraft.jzlib.Inflater;
import com.jcraft.jzlib.JZlib;

public final class KrcLyricParser
{
    //-----------变量组:
  
    private static String[] headerValues;//存储信息

    static String[][] lineText;//歌词内容
    
    static long[] lineTimes;//每行开始时间
    
    static long[][] wordTimes;//每字歌词时间刻

    static int[] wrappedLineCounts;//每行歌词分割数量

    static int[][] lineWidths;//每行歌词各段长度

    static int[][] breakIndexes;//每行歌词的分割点索引值

	//--------辅助变量组[ID,AR,TI,BY,HASH,TOTAL,SIGN]
    private static final char[] xorKey = new char[]{'K', 'E', 'Y', '-', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '!'};//密钥
    private static int parseState;

    public static boolean loadFile(String fileName)//从流获取歌词数据
    {
        FileHandle file_ = new FileHandle(fileName);
        file_.open();
        InputStream inStream_; 
        if((inStream_ = file_.openInputStream())==null || file_.size() < 4)
        {
            log("文件为空!!");
            file_.close();
            try
            {
                if(inStream_ != null)
                    inStream_.close();
            }
            catch(IOException exc_)
            {
            }
            return false;
        } else
        {
            log("获取数据流...");
            byte[] decryptData_ = null;
            try
            {
                byte[] head_ = new byte[4];
				inStream_.read(head_);
                if(!(new String(head_)).equals("krc1"))
                {
                    log("文件格式不正确!!");
                    file_.close();
                    inStream_.close();
                    return false;
                }
				decryptData_ = new byte[file_.size() - 4];
                new DataInputStream(inStream_).readFully(decryptData_);
                file_.close();
                inStream_.close();
            }
            catch(IOException exc_)
            {
                try
                {
                    inStream_.close();
                    file_.close();
                }
                catch(IOException ioexc_)
                {
                    return false;
                }
                log((new StringBuffer()).append("读取失败!").append(exc_.toString()).toString());
                return false;
            }
            log("获取成功!");
            return parseDecrypted(decryptData_);
        }
    }

    private static boolean parseDecrypted(byte[] data)
    {
        for(int i_ = 0, j_ = data.length; i_ < j_; i_++)
        {
            data[i_] ^= xorKey[i_ % 16];
        }

		String lyricText_;
        try
        {
			lyricText_ = new String(inflate(data), "utf-8");
        }
        catch(IOException exc_)
        {
            log((new StringBuffer()).append("编码格式错误!").append(exc_.toString()).toString());
            return false;
        }
        log("数据解密成功!");
		
       
        headerValues = new String[7];// //歌词信息标签数组预加载 
		
        int fieldStart_ = 0;
        int headerEnd_ = -1;
        int headerPos_ = 0;
        int tagCount_ = 0;
        int len_ = headerValues.length;
        while(tagCount_ < len_)
        {
			char c_ = lyricText_.charAt(headerPos_);
            if(c_ == '[')
            {
				int colon_ = lyricText_.indexOf(58, headerPos_);
                int close_ = lyricText_.indexOf(93, headerPos_);
                if(colon_ != -1 && colon_ <= close_)
                {
                    fieldStart_ = headerPos_ + 1;
                } else
                {
                    break;
                }
            }
            if(c_ == ':')
            {
                String tag_;
                if(!(tag_ = lyricText_.substring(fieldStart_, headerPos_).toLowerCase()).equals("id") && 
					!tag_.equals("ar") && 
					!tag_.equals("ti") && 
					!tag_.equals("by") && 
					!tag_.equals("hash") && 
					!tag_.equals("total") && 
					!tag_.equals("sign"))
                    break;
                headerEnd_ = lyricText_.indexOf(93, headerPos_);
                headerValues[tagCount_] = lyricText_.substring(headerPos_ + 1, headerEnd_);
                headerPos_ = headerEnd_ + 1;
                tagCount_++;
            }
            headerPos_++;
        }

		//歌词分割的排列组合初始化
        String[][] lineContents = new String[300][];
        long[] lineStartTimes = new long[300];
        long[][] wordTimestamps = new long[300][];
        Vector wordTimeCounts = new Vector();//节奏
        Vector segmentCounts = new Vector();
        int segmentCount = 0;
        int lineCount = 0;
        int wordTimeCount = 0;
        long lastWordDuration = 0L;
        int isEndLine = 0;
        
        int textLength_ = lyricText_.length();
        for(int pos_ = headerEnd_ + 1; pos_ < textLength_; pos_++)
        {
			char c_;
            switch(c_ = lyricText_.charAt(pos_))
            {
            case 44: // ','
                if(parseState == 1)
                {
                    if(lineCount >= lineStartTimes.length - 1)
                    {
                        pos_ = textLength_;
                        break;
                    }
                    String timeStr_;
                    if((timeStr_ = lyricText_.substring(fieldStart_, pos_)) == null || timeStr_.equals(""))
                        timeStr_ = "0";
                    long time_ = Long.parseLong(timeStr_);
                    if(lineCount > 0)
					{
                        long prevTime_ = wordTimestamps[lineCount - 1][wordTimeCount - 1];
                        wordTimestamps[lineCount - 1][wordTimeCount++] = lastWordDuration + prevTime_;
                    }
                    lineStartTimes[lineCount++] = time_;
                    int last_;
                    if ((last_ = lyricText_.indexOf(']', pos_)) < pos_ && 
						(last_ = lyricText_.indexOf('[', pos_)) < 0) 
					{
                        pos_ = textLength_; 
                        break;
                    }
                    pos_ = last_;
                    break;
                }
				else if(parseState == 2 && lineCount > 0)
				{
                    if(wordTimestamps[lineCount - 1] == null)
					{
                        if(lineCount > 1)
						{
                            wordTimeCounts.addElement(new Integer(wordTimeCount));
                        }
                        wordTimestamps[lineCount - 1] = new long[200];
                        wordTimeCount = 0;
                    }
                    if(wordTimeCount >= wordTimestamps[lineCount - 1].length - 1)
                        break;
                    String startTimeStr_;
                    if((startTimeStr_ = lyricText_.substring(fieldStart_, pos_)) == null || startTimeStr_.equals(""))
                        startTimeStr_ = "0";
                    long startTime_ = Long.parseLong(startTimeStr_);
					
                    int endIndex_;
                    if((endIndex_ = lyricText_.indexOf(',', pos_ + 1)) != -1)
					{
                        String durationStr_;
                        if((durationStr_ = lyricText_.substring(pos_ + 1, lyricText_.indexOf(',', pos_ + 1))) == null || durationStr_.equals(""))
                            durationStr_ = "0";
                        long duration_;
						if((duration_ = Long.parseLong(durationStr_)) < 0L) 
						{
                            if(wordTimeCount > 0) 
                                lastWordDuration /= 2L;
							else  
                                lastWordDuration = startTime_;
                            isEndLine = 1;
                        }else{
                            lastWordDuration = duration_;
                        }
                        if(isEndLine != 0)
						{
                            if(wordTimeCount > 0) 
							{
                                wordTimestamps[lineCount - 1][wordTimeCount] = wordTimestamps[lineCount - 1][wordTimeCount - 1] + lastWordDuration;
                            } else {
                                wordTimestamps[lineCount - 1][wordTimeCount] = 0L;
                            }
                        } else{
                            wordTimestamps[lineCount - 1][wordTimeCount] = startTime_;
                        }
                        isEndLine = 0;
                        wordTimeCount++; 
                        if((pos_ = lyricText_.indexOf(62, pos_)) < 0) 
						{
                            pos_ = textLength_;
                            break;
                        }
                        if(lineContents[lineCount - 1] == null)
						{
                            if(lineCount > 1) 
							{
                                segmentCounts.addElement(new Integer(segmentCount));
                            }
                            lineContents[lineCount - 1] = new String[200];
                            segmentCount = 0;
                        }
                        pos_++; 
                        int textEnd_ = pos_ + 1; 
						if(textEnd_ < textLength_)
						{
                            while (lyricText_.charAt(textEnd_) != '\n' && 
								lyricText_.charAt(textEnd_) != '<') 
							{
                                if(++textEnd_ >= textLength_) 
								{
                                    textEnd_--; 
                                    break;
                                }
                            }
							if(textEnd_ >= textLength_) 
							{
								continue;
							}
                            if(lyricText_.charAt(textEnd_) == '\n') 
                                lineContents[lineCount - 1][segmentCount++] = lyricText_.substring(pos_, textEnd_ - 1);
							else
                                lineContents[lineCount - 1][segmentCount++] = lyricText_.substring(pos_, textEnd_);
                            pos_ = textEnd_ - 1;
                        } 
                    } 
                    break;
                } 
                break;

            case 60: 
                fieldStart_ = pos_ + 1;
                parseState = 2;
                break;

            case 91: // '['
                fieldStart_ = pos_ + 1;
                int close_;
                if((close_ = lyricText_.indexOf(']', fieldStart_)) != -1 && close_ + 1 < textLength_ && lyricText_.charAt(close_ + 1) == '[')
				{
                    fieldStart_ = close_ + 1;
                    pos_ = close_;
                }
                parseState = 1;
                break;
            } 
        }

        if(wordTimestamps[lineCount - 1] != null)
        {
            long timeToLastWord_ = wordTimestamps[lineCount - 1][wordTimeCount - 1] + lastWordDuration;
            wordTimestamps[lineCount - 1][wordTimeCount++] = timeToLastWord_;
            lineStartTimes[lineCount] = lineStartTimes[lineCount - 1] + timeToLastWord_;
            lineCount++;
            wordTimeCounts.addElement(new Integer(wordTimeCount));
            segmentCounts.addElement(new Integer(segmentCount));
        } else
        {
            lineCount--;
        }
        int textLines_ = (lineText = new String[lineCount - 1][]).length;
        for(int line_ = 0; line_ < textLines_; line_++)
        {
            lineText[line_] = new String[((Integer)segmentCounts.elementAt(line_)).intValue()];
            System.arraycopy(lineContents[line_], 0, lineText[line_], 0, lineText[line_].length);
            lineContents[line_] = null;
        }

        lineTimes = new long[lineCount];
        System.arraycopy(lineStartTimes, 0, lineTimes, 0, lineTimes.length);
        int timeLines_ = (wordTimes = new long[lineCount - 1][]).length;
        for(int line_ = 0; line_ < timeLines_; line_++)
        {
            wordTimes[line_] = new long[((Integer)wordTimeCounts.elementAt(line_)).intValue()];
            System.arraycopy(wordTimestamps[line_], 0, wordTimes[line_], 0, wordTimes[line_].length);
            wordTimestamps[line_] = null;
        }

        System.gc();
        return true;
    }

	public static boolean splitLines(int pixelWidth, Font font)
    {
		CharWidthCache measurer_ = new CharWidthCache(font);
        int lineCount_ = lineText.length;//时用变量

        try
        {
            breakIndexes = new int[lineCount_][5];
            wrappedLineCounts = new int[lineCount_];
			//计算每行要断开的(文字)索引值
            for(int line_ = 0; line_ < lineCount_; line_++)
            {
                int layouWidth_ = 0;
                int row_ = 0;
                wrappedLineCounts[line_] = 1;
                int wordCount_ = lineText[line_].length;
                for(int pos_ = 0; pos_ < wordCount_; pos_++)
                {
                    if((layouWidth_ += measurer_.stringWidth(lineText[line_][pos_])) >= pixelWidth)
                    {
                        if(layouWidth_ > pixelWidth)
                        {
                            wrappedLineCounts[line_]++;
                            breakIndexes[line_][row_] = pos_ - 1;
                            pos_--;
                        } else
                        {
                            if(pos_ < wordCount_ - 1)
                                wrappedLineCounts[line_]++;
                            breakIndexes[line_][row_] = pos_;
                        }
                        layouWidth_ = 0; row_++;
                    }
                }
                if(layouWidth_ <= pixelWidth)
                    breakIndexes[line_][row_] = wordCount_ - 1; 
            }
			
            lineWidths = new int[lineCount_][5];
            for(int lineIdx_ = 0;lineIdx_ < lineCount_; lineIdx_++)
            {
                int rowCount_ = wrappedLineCounts[lineIdx_];
				for(int wordLineIdx_ = 0; wordLineIdx_ < rowCount_; wordLineIdx_++)
                {
                    int layoutSegment_ = wordLineIdx_ == 0?0:breakIndexes[lineIdx_][wordLineIdx_ - 1] + 1;
					int layoutEnd_ = breakIndexes[lineIdx_][wordLineIdx_] + 1;
					
                    for(int charInLine_ = layoutSegment_; charInLine_ < layoutEnd_; charInLine_++)
                        lineWidths[lineIdx_][wordLineIdx_] += measurer_.stringWidth(lineText[lineIdx_][charInLine_]);

                }
            }
            measurer_.clear();
            System.gc();
			System.out.println("切割完毕~~~~~~~");
            return true;
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            return false;
        }
    }
    
    public static void clear()
    {
        if(headerValues != null)
        {
            for(int j_ = headerValues.length - 1; j_ >= 0; j_--)
                headerValues[j_] = null;

            headerValues = null;
        }
        if(lineText != null)
        {
            for(int i_ = lineText.length - 1; i_ >= 0; i_--)
            {
                for(int l_ = lineText[i_].length - 1; l_ >= 0; l_--)
                    lineText[i_][l_] = null;

                lineText[i_] = null;
            }

            lineText = null;
        }
        lineTimes = null;
        if(wordTimes != null)
        {
            for(int j_ = wordTimes.length - 1; j_ >= 0; j_--)
                wordTimes[j_] = null;

            wordTimes = null;
        }
        wrappedLineCounts = null;
        if(lineWidths != null)
        {
            for(int j_ = lineWidths.length - 1; j_ >= 0; j_--)
                lineWidths[j_] = null;

            lineWidths = null;
        }
        if(breakIndexes != null)
        {
            for(int j_ = breakIndexes.length - 1; j_ >= 0; j_--){
                breakIndexes[j_] = null;
            }
            breakIndexes = null;
			//解体完全
        }
        System.gc();
    }
    //zlib解压,数据流结束后的多余字节不用
    private static byte[] inflate(byte[] data) throws IOException
    {
        Inflater inflater_ = new Inflater();
        inflater_.setInput(data);
        ByteArrayOutputStream out_ = new ByteArrayOutputStream();
        byte[] buf_ = new byte[4096];
        int err_;
        do
        {
            inflater_.setOutput(buf_);
            err_ = inflater_.inflate(JZlib.Z_NO_FLUSH);
            out_.write(buf_, 0, inflater_.next_out_index);
        } while(err_ == JZlib.Z_OK);
        inflater_.end();
        if(err_ != JZlib.Z_STREAM_END)
            throw new IOException("zlib " + err_);
        return out_.toByteArray();
    }

    private static void log(String msg)
    {
        System.out.println((new StringBuffer()).append("KRCreader@ ").append(msg).toString());
    }
}
