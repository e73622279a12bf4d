/*
 * Static text helpers: blank and empty checks, in-place sorting through two shared comparators,
 * trimming, matching 11-digit mobile numbers by fixed prefixes, random alphanumeric strings, and
 * conversion of Chinese characters to toneless lowercase pinyin. getPingYin feeds compareString,
 * which orders strings by their pinyin. The two nested comparators keep no state, so each is
 * created once as a static field and reused by the sort methods. The sort methods change the given
 * list or array and return the same reference so calls can be chained.
 */
package com.huawei.itv.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ItvTextUtil {

	/**
	 * 基础字符集
	 */
	private static final String RAN_STR_RANGE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	/**
	 * Splitting the 62-character set (10 digits, 26 upper, 26 lower) once lets getRandString index
	 * it directly; the array length is the bound passed to nextInt.
	 */
	private static final char[] RAN_STR_RANGE_ARR = RAN_STR_RANGE.toCharArray();
	
	/**
	 * Compares by String.compareTo, i.e. UTF-16 code unit order, so every uppercase ASCII letter
	 * sorts before every lowercase one.
	 */
	private static StringComparator stringComparator = new StringComparator();//仅可用于向比较字符串中不包含null的情况
	/**
	 * Case-insensitive counterpart for both sortIgnoreCase overloads; "b" and "B" compare equal
	 * and keep their input order because both library sorts used here are stable.
	 */
	private static StringComparatorIgnoreCase stringComparatorIgnoreCase = new StringComparatorIgnoreCase();//仅可用于向比较字符串中不包含null的情况
	
	/**
	 * <p>方法名称: isBlankButNotEmpty</p>
	 * <p>功能说明: 是否为空白字符串，空字符序列以及null起传入将会抛出异常</p>
	 * @param text
	 * @return
	 */
	public static boolean isBlankButNotEmpty(CharSequence text){
		// Null and zero-length input are rejected rather than answered, so callers must screen
		// with isEmpty first.
		if (text == null || text.length() == 0) {
			throw new IllegalArgumentException();
		}else {
			// Pattern.matches requires the whole sequence to match, so " \t" gives true and " a"
			// gives false; \s here covers only ASCII whitespace.
			return Pattern.matches("\\s*", text);
		}
	}
	
	/**
	 * <p>方法名称: isEmpty</p>
	 * <p>功能说明: 是否为空字符串,null的情况将被当做空字符串</p>
	 * @param text
	 * @return
	 */
	public static boolean isEmpty(CharSequence text){
		return text == null || text.toString().length() == 0;
	}
	
	/**
	 * <p>方法名称: isEmptyOrBlank</p>
	 * <p>功能说明: 是否为空字符串或者null以及仅含空格字符和空格字符串</p>
	 * @param text
	 * @return
	 */
	public static boolean isEmptyOrBlank(CharSequence text){
		// trim strips every char up to U+0020, so control characters also count as blank here,
		// unlike the \s test in isBlankButNotEmpty; isEmpty runs first so null never reaches
		// toString.
		return isEmpty(text) || text.toString().trim().length() == 0;
	}
	
	/**
	 * <p>方法名称: isOnlyNumbers</p>
	 * <p>功能说明: 去掉前后空白后是否仅含数字</p>
	 * @param text
	 * @return
	 */
	public static boolean isOnlyNumbers(CharSequence text){
		// The whole input must be digits with optional surrounding whitespace: " 42 " matches,
		// while "4 2" and "" do not; \d covers ASCII 0-9 only.
		return Pattern.matches("\\s*\\d+\\s*", text);
	}
	
	/**
	 * <p>方法名称：sort</p>
	 * <p>功能说明：按照字符串的自然顺序进行排序</p>
	 * @param list 待排序列表
	 * @return 用于支持连续操作
	 */
	public static List<String> sort(List<String> list){
		// Collections.sort is stable and sorts in place, so the returned list is the argument
		// itself.
		Collections.sort(list, stringComparator);
		return list;
	}
	
	/**
	 * <p>方法名称：sort</p>
	 * <p>功能说明：按照字符串的自然顺序进行排序
	 * @param array 待排序数组
	 * @return 用于支持连续操作
	 */
	public static String[] sort(String[] array){
		Arrays.sort(array, stringComparator);
		return array;
	}
	
	/**
	 * <p>方法名称：sortIgnoreCase</p>
	 * <p>功能说明：忽略大小写的排序方式</p>
	 * @param list
	 * @return
	 */
	public static List<String> sortIgnoreCase(List<String> list){
		Collections.sort(list, stringComparatorIgnoreCase);
		return list;
	}
	
	/**
	 * <p>方法名称：sortIgnoreCase</p>
	 * <p>功能说明：忽略大小写的排序方式</p>
	 * @param array
	 * @return
	 */
	public static String[] sortIgnoreCase(String[] array){
		Arrays.sort(array, stringComparatorIgnoreCase);
		return array;
	}
	
	/**
	 * <p>方法名称：trimIgnoreNull</p>
	 * <p>功能说明：去掉前后空格，对null参数不排斥</p>
	 * @param text
	 * @return
	 */
	public static String trimIgnoreNull(CharSequence text){
		String trimedText;
		// Null and blank input both map to "", so callers always get a non-null result.
		if (isEmptyOrBlank(text)) {
			trimedText = "";
		}else{
			trimedText = text.toString().trim();
		}
		return trimedText;
	}
	
	/**
	 * @Description 是否为有效手机号
	 */
	public static boolean isAvalibleMobile(String mobile){
		boolean isAvalable = false;
		if(mobile == null) return isAvalable;
		// Both patterns must span the whole input and both add up to 11 digits (1+2+8 and 4+7), so
		// surrounding spaces or a country prefix make the check fail.
		String expression1 = "^1(89|33|53|80|81)\\d{8}$";//^ 表示开头；$ 表示结尾；{8} 表示出现8次  
		String expression2 = "^1349\\d{7}$";//^ 表示开头；$ 表示结尾；{7} 表示出现7次  
		Pattern pattern1 = Pattern.compile(expression1);  
		Matcher matcher1 = pattern1.matcher(mobile);  
		Pattern pattern2 = Pattern.compile(expression2);  
		Matcher matcher2 = pattern2.matcher(mobile);  
		// find on an anchored pattern amounts to a full match; the second matcher is only tried
		// when the first fails.
		isAvalable = matcher1.find() || matcher2.find();
		return isAvalable;
	}
	/**
	 * @Description 获取有效手机号
	 */
	public static String getAvalibleMobile(String mobile){
		if(mobile == null) return null;
		// Unlike isAvalibleMobile these patterns are unanchored, so a qualifying 11-digit run is
		// pulled out of longer text, and a match of the first pattern wins even if a 1349 number
		// appears earlier in the input.
		String expression1 = "1(89|33|53|80|81)\\d{8}";//{8} 表示出现8次  
		String expression2 = "1349\\d{7}";//{7} 表示出现7次  
		Pattern pattern1 = Pattern.compile(expression1);  
		Matcher matcher1 = pattern1.matcher(mobile);  
		Pattern pattern2 = Pattern.compile(expression2);  
		Matcher matcher2 = pattern2.matcher(mobile);  
		String avalibleMobile=null;
		if(matcher1.find()){
			avalibleMobile = matcher1.group();
		}else if(matcher2.find()){
			avalibleMobile = matcher2.group();
		}
		// Null when neither pattern occurs anywhere in the input.
		return avalibleMobile;
	}
	
	/**
	 * 获取一个指定长度的随机字符串
	 * @param length 字符串长度
	 * @return 随机字符串
	 */
	public static final String getRandString(int length){
		// A length of 0 gives "" and a negative length throws NegativeArraySizeException from the
		// array allocation.
		char[] ch = new char[length];
		for (int i = 0; i < length; i++) {
			Random ran = new Random();
			// nextInt(62) yields 0..61, so each position is drawn independently and uniformly from
			// the character set.
			int nextInt = ran.nextInt(RAN_STR_RANGE_ARR.length);
			ch[i] = RAN_STR_RANGE_ARR[nextInt];
		}
		return new String(ch);
	}
	
	/**
	 * <p>方法名称：getPingYin</p>
	 * <p>功能说明：取得字符串中所有汉字的拼音</p>
	 * @param inputString 
	 * @return
	 */
	public static String getPingYin(String inputString) {  
        // Null or empty gives ""; other input is trimmed first, so leading and trailing whitespace
        // never reach the result.
        if (inputString == null || inputString.length() < 1)
        	return "";
		// Lowercase, toneless output with ü written as v, e.g. 北京 becomes beijing.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();  
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);  
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
        format.setVCharType(HanyuPinyinVCharType.WITH_V);  
          
        char[] input = inputString.trim().toCharArray();  
        String output = "";  
        try {  
            for (int i = 0; i < input.length; i++) {  
                // Only chars in U+4E00 to U+9FA5 are converted; letters, digits, punctuation and
                // other CJK characters are copied unchanged, so "A中" becomes "Azhong".
                if (java.lang.Character.toString(input[i]).matches(  
                        "[\\u4E00-\\u9FA5]+")) {  
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(  
                            input[i], format);  
                    // For a character with several readings the first one returned is used.
                    output += temp[0];  
                } else  
                    output += java.lang.Character.toString(input[i]);  
            }  
        } catch (BadHanyuPinyinOutputFormatCombination e) {  
            // On a format error the pinyin built so far is returned instead of an error.
            e.printStackTrace();  
        }  
        return output;  
    }
	
	/**
	 * <p>方法名称：getPingYinForShort</p>
	 * <p>功能说明：取得字符串中所有汉字拼音的首字母</p>
	 * @param inputString
	 * @return
	 */
	public static String getPingYinForShort(String inputString) {  
        // Same scan as getPingYin, but each converted character contributes only the first letter
        // of its first reading, so 北京 becomes bj while other characters pass through whole.
        if (inputString == null || inputString.length() < 1)
        	return "";
        
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();  
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);  
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
        format.setVCharType(HanyuPinyinVCharType.WITH_V);  
          
        char[] input = inputString.trim().toCharArray();  
        String output = "";  
        try {  
            for (int i = 0; i < input.length; i++) {  
                if (java.lang.Character.toString(input[i]).matches(  
                        "[\\u4E00-\\u9FA5]+")) {  
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(  
                            input[i], format);  
                    output += temp[0].toCharArray()[0];  
                } else  
                    output += java.lang.Character.toString(input[i]);  
            }  
        } catch (BadHanyuPinyinOutputFormatCombination e) {  
            e.printStackTrace();  
        }  
        return output;  
    }
	
	
	/**
	 * <p>方法名称：compareString</p>
	 * <p>功能说明：比较中文字符串时先按拼音排序，如果一个拼音是另一个的前缀，那么长的在前</p>
	 * @param s1
	 * @param s2
	 * @return
	 */
	public static int compareString(String s1, String s2) {  
        // Both strings go through getPingYin, so Chinese characters compare by pinyin letters and
        // other characters by their own code units.
        String p1 = getPingYin(s1);
        String p2 = getPingYin(s2);
        
        boolean empty1, empty2;
        
        empty1 = (p1 == null || p1.length() < 1);
        empty2 = (p2 == null || p2.length() < 1);
        
        // Empty pinyin sorts last: an empty s1 against a non-empty s2 gives 1, and two empties
        // give 0.
        if (empty1){
        	return empty2 ? 0 : 1;
        }else if (empty2){
        	return -1;
        }else {
        	final int l1 = p1.length();
        	final int l2 = p2.length();
        	final int min = Math.min(l1, l2);
        	
        	for (int i1=0; i1<min; i1++) {  
                char c1 = p1.charAt(i1);
                char c2 = p2.charAt(i1);
                
                if (c1 != c2) {
                    // The first differing char decides, by its code unit difference.
                    return c1 - c2;
                }else if (i1 == min - 1){
                	// Reached only when the shorter string is a prefix of the longer; l2 - l1 puts
                	// the longer first, e.g. "ab" vs "abc" gives 3 - 2 = 1, so "abc" sorts before
                	// "ab".
                	return l2 - l1;
                }
            }  
        }
        return 0;  
    }
	

	/****** 以下内部类 *********************************************************************************************************************************************************************************************************************/
	
	static class StringComparator implements Comparator<String>, Serializable{

		private static final long serialVersionUID = -6152876283638761877L;

		@Override
		public int compare(String s1, String s2) {
			return s1.compareTo(s2);
		}
	}
	
	static class StringComparatorIgnoreCase implements Comparator<String>, Serializable{

		private static final long serialVersionUID = -7165957221415838702L;

		@Override
		public int compare(String s1, String s2) {
			return s1.compareToIgnoreCase(s2);
		}
	}
}
