package org.joda;

import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class Utils {

  static private final String TAG = SQLiteAssetHelper.class.getSimpleName();

  /**
   * Reads all content of input stream and returns it as a String
   */
  public static String convertStreamToString(InputStream input){
    Scanner scn = new Scanner(input);
    // "\\A" matches only at the input start, so next() returns the whole stream. Empty input
    // throws NoSuchElementException. Closing the scanner also closes the stream, even then.
    try {
      return scn.useDelimiter("\\A").next();
    } finally {
      scn.close();
    }
  }

  /**
   * Splits string using a char as a delimiter, not used inside quotes.
   */
  public static List<String> splitSqlScript(String input, char separator){
    // A quote toggles quote mode and stays in the token. Empty fields are dropped and tokens are
    // trimmed. For example, a,,"b,c" gives [a, "b,c"].
    List<String> result = new ArrayList<String>();
    StringBuilder sb = new StringBuilder();
    char[] arr = input.toCharArray();
    boolean inQuotes = false;

    for(int i = 0; i < input.length(); i++){
      if(arr[i] =='"') inQuotes = !inQuotes;
      if(arr[i] == separator && !inQuotes){
        if(sb.length() > 0){
          result.add(sb.toString().trim());
          sb = new StringBuilder();
        }
      } else sb.append(arr[i]);
    }

    if(sb.length() > 0) result.add(sb.toString().trim());
    return result;
  }

  /**
   * Opens zip input stream and returns it positioned at its first entry,
   * or null if there is no entry.
   */
  public static ZipInputStream getFileFromZip(InputStream input){
    try {
      ZipInputStream zip = new ZipInputStream(input);
      ZipEntry ze = zip.getNextEntry();
      if(null == ze) return null;
      Log.w(TAG, "extracting file: '" + ze.getName() + "'...");
      return zip;
    } catch (Throwable t) {
      throw rethrow(t); 
    }
  }

  /**
   * Takes two streams and pumps data from first to second stream
   */
  public static void writeExtractedFileToDisk(InputStream input, OutputStream output){
    try {
      final byte[] buffer = new byte[1024];
      int read;
  
      while((read = input.read(buffer)) > 0) output.write(buffer, 0, read);
      output.flush();
      output.close();
      input.close();
    } catch (Throwable t) {
      // Both streams are closed before the failure is passed on.
      try { output.close(); } catch (Throwable ignored) { }
      try { input.close(); } catch (Throwable ignored) { }
      throw rethrow(t); 
    }
  }

  /**
   * The unchecked cast lets a checked exception escape undeclared. It never returns, so callers
   * can write "throw rethrow(t)".
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T)t;
  }
}
