package th.co.melneren.standard.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Provides a function for checking field existence, value.
 * 
 */
public class CSTD0067StringUtil{
    /**
     * Returns true if the input string is either {@code null} or zero-length.
     * Whitespace will not be trimmed.
     * 
     * @param str input string
     * @return {@code true} if string is {@code null} or zero-length.
     */
   public static boolean isBlank(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a string of "" (zero-length string) rather than null.
     * 
     * @param str input string
     * @return "" if input was null; input string otherwise
     */
    public static String nullToBlank(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     * Returns a string of "-" rather than null or zero-length. Whitespace will
     * not be trimmed.
     * 
     * @param str
     *            The input string
     * @return "-" if input was null or zero-length; input string otherwise
     */
    public static String blankToDash(String str) {
        if (str == null || "".equals(str)) {
            return "-";
        }
        return str;
    }

    /**
     * Split a String containing tokens into an array. Empty tokens will not be
     * included in the returned array. The remaining tokens are returned in the
     * order that they appeared in the input string.
     * 
     * @param str
     *            The String containing the tokens.
     * @param delim
     *            The delimiter (token) separators. If you are specifying more
     *            than one token, you should a String (as in "ABC") otherwise it
     *            will be interpreted as one token).
     * 
     * @return A String[] containing the tokens.
     */
    public static String[] split(String str, String delim) {
        StringTokenizer st = new StringTokenizer(str,
                delim);
        String[] arStr = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            arStr[i] = st.nextToken();
            i++;
        }
        return arStr;
    }
    
    /** Split String with defined length
     * @param input string to split
     * @param length length of each part
     * @return the parts; the last part holds the remainder ("" if input is null)
     */
    public static Object[] splitString (String input, int length) {
        ArrayList arrList = new ArrayList();
        
        int index = 0;
        while (input != null && input.length() > length) {
            String stItem = input.substring(index, index + length);
            arrList.add(stItem);
            
            input = input.substring(index + length);
        }
        
        arrList.add(input == null ? "" : input);
        
        return arrList.toArray();
    }

    /**
     * Replace all occurrences of a string within another string.
     * 
     * @param  input  String to examine
     * @param  toFind  String to search for
     * @param  replacement  String to replace instances of toFind with
     * 
     * @return string with replaced values
     */
     public static String replaceAll(String input, String toFind, String replacement){
      String remain;
      StringBuffer tmp;

      if (input == null){
       return null;
      }
      tmp = new StringBuffer();
      remain = new String(input);
      while (remain.indexOf(toFind) != -1){
       tmp.append(remain.substring(0, remain.indexOf(toFind)));
       tmp.append(replacement);
       remain = remain.substring(remain.indexOf(toFind) +  toFind.length(), remain.length());
      }
      tmp.append(remain);

      return tmp.toString();
     }
}
