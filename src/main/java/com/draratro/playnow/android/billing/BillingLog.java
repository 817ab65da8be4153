/*
 * Static logger that appends timestamped lines to a file, but only in debug mode. The static
 * initializer calls init, which reads a log tag, a check-file path, a write-file path and a debug
 * flag from PropertyLoader. Debug mode turns on only when the flag is "1" and the check file
 * exists; a PrintStream is then opened in append mode on the write file. Otherwise every log call
 * does nothing. close flushes and drops the stream and resets both flags, so a later init can
 * reopen the file.
 */
package com.draratro.playnow.android.billing;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 计费日志处理器。 提供日志功能。处理日志时，通过流写入文件。
 */
final class BillingLog {
    /**
     * 计费日志文件输出流。
     */
    private static PrintStream logStream = null;

    /**
     * 记录调试模式标识变量。
     */
    private static String debugFlag;

    /**
     * 指示当前是否是调试模式。
     */
    private static  boolean debugMode = false;
  
    /**
     * Log显示标记。
     */
    private static String logTag = "Sony";
    
    /**
     * 调试判断依据。
     */
    private static String logCheckFile;

    /**
     * 调试日志存放使用。
     */
    private static String logWriteFile;

    /**
     * 记录日志产生时间。
     */
    private static DateFormat dateFormat = new SimpleDateFormat("");

    /**
     * 是否被初始化了。
     */
    private static boolean initialized = false;
    
    static {
    	init();
    }
    /**
     * 构造方法。
     * 私有构造器，保证不可以被实例化。
     */
    private BillingLog() {}

    /**
     * 初始化所有参数。
     */
    static void init(){
    	// The initialized flag makes repeated calls do nothing until close resets it. Calls come
    	// from this class's static block and from Specification's.
    	if(!initialized){
		    try {
		    	String log_tag = PropertyLoader.getValue("log_tag");
		    	if(log_tag != null && log_tag.length() > 0){
		    		logTag = log_tag;
		    	}
	        	logCheckFile = PropertyLoader.getValue("log_file_for_check");
	        	logWriteFile = PropertyLoader.getValue("log_file_for_write");
	        	
	        	// If getValue returns null here, trim throws. The catch below then leaves
	        	// debugFlag unset, which keeps debug mode off.
	        	debugFlag = PropertyLoader.getValue("debug_flag").trim();
		        Log.d(logTag, "debug_flag:" + debugFlag);
		    } catch (Exception e) {
		    	Log.e(logTag, e.getMessage(), e);
		    }
		
		    if ("1".equals(debugFlag)) {
		      Log.d(logTag, "Log.debug_flag=1");
		      try {
		          // The check file acts as a switch: with the flag at 1 but no check file present,
		          // debugMode stays false and no write file is created.
		          BillingLog.debugMode = new File(BillingLog.logCheckFile).exists();
		          Log.d(logTag, "debugging=" + BillingLog.debugMode);
		          if (BillingLog.debugMode) {
		            File f = new File(BillingLog.logWriteFile);
		            if (!f.exists()) { // 文件不存在，建立文件。
		              f.createNewFile();
		            }
		            // Opening in append mode keeps lines from earlier sessions. Any failure before
		            // or here resets debugMode to false, so writeLine never uses a null stream.
		            BillingLog.logStream = new PrintStream(new FileOutputStream(f, true));
		          }
		      } catch (Exception e) {
		        BillingLog.debugMode = false; // no log file to write to
		        Log.w(logTag, e.getMessage(), e);
		      }
		    }
		    if (BillingLog.debugMode) {
		      Log.d(logTag, "Log in debug mode");
		    } else {
		      Log.d(logTag, "Log not in debug mode");
		    }
		    // This is set even when reading the properties failed, so init is not retried until
		    // close.
		    initialized = true;
    	}
	}
    
    /**
     * 写出一条记录。
     * @param msg 日志信息。非调试模式时，不做任何写出处理。
     */
    private static void writeLine(Object msg) {
      // logStream is opened only in debug mode, so this guard is what keeps writes away from a
      // null stream.
      if (!BillingLog.debugMode) {
        return;
      }
      // Each line is a formatted timestamp, two tabs and the message's string form.
      BillingLog.logStream.println(BillingLog.dateFormat.format(new Date())
          + "\t\t" + msg);
    }

    /**
     * 写出一条记录。
     * @param msg 必须提供。
     */
    static void log(String msg) {
      BillingLog.writeLine(msg);
    }

    /**
     * 处理一个异常的日志。 把Throwable本身及其调用栈依次通过writeLine()记录到日志文件。
     * @param e 非法异常。
     */
    static void logException(Throwable e) {
      // Checked here too, to skip walking the stack when nothing would be written.
      if (!BillingLog.debugMode) {
        return;
      }
      // The Throwable's own string comes first, then one line per stack frame of this Throwable
      // only.
      BillingLog.writeLine(e);
      StackTraceElement[] traces = e.getStackTrace();
      for (int i = 0, len = traces.length; i < len; i++) {
        BillingLog.writeLine("" + traces[i]);
      }
    }

    /**
     * 记录当前是否是调试模式。
     * @return 如果在调试模式下则返回true，非调试模式则返回false。
     */
    static boolean isDebugMode() {
      return BillingLog.debugMode;
    }

    /**
     * 关闭流连接。保证日志的写出及输出流的释放。
     */
    static void close(){
    	if (BillingLog.logStream != null) {
            try {
                BillingLog.logStream.flush();
                BillingLog.logStream.close();
            } catch (Exception e) {
                Log.e(logTag, e.getMessage(), e);
            }
        }
    	logStream = null;
    	// After close, log calls write nothing until init runs again. The static block will not
    	// rerun it; Specification's static block runs once per class load.
    	initialized = false;  //说明写入数据被关闭，需要重新打开才可以写。
    	debugMode = false;
    }
    
    @Override
    protected final void finalize() {
      close();
    }
}
