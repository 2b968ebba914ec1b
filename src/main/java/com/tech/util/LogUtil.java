/*
 * Wraps android.util.Log so each message is tagged with a shared prefix and the simple class name
 * of the code that called the logging method. Each level method checks its own public static flag,
 * reads the calling frame from the current thread's stack, and builds the tag with generateTag
 * before writing to Log. The prefix and flags are mutable static state shared by all callers, so
 * changing them affects every later message.
 */
package com.tech.util;

import android.util.Log;

/**
 * 日志工具类
 * 
 * 
 */
public class LogUtil
{
	/**
	 * Applies from the next log call onward; a null prefix shows as "null" in tags because
	 * generateTag uses String.valueOf.
	 */
	public static void setCustomTagPrefix(String strPrefix) {
		customTagPrefix = strPrefix;
	}

	/** 自定义日志TAG前缀 */
	public static String customTagPrefix = "";

	/**
	 * 允许定义级V
	 */
	public static boolean isAllowV = true;

	/**
	 * 允许定义级D
	 */
	public static boolean isAllowD = true;

	/**
	 * 允许定义级I
	 */
	public static boolean isAllowI = true;

	/**
	 * 允许定义级W
	 */
	public static boolean isAllowW = true;

	/**
	 * 允许定义级E
	 */
	public static boolean isAllowE = true;

	/**
	 * 允许定义级WTF
	 */
	public static boolean isAllowWtf = true;

	/**
	 * 获取当前的调用栈
	 * 
	 * @return 栈
	 */
	public static StackTraceElement getCallerStackTraceElement() {
		// 0 VMStack.java 1 Thread.java 2 LogUtil.java 3 LogUtil.java 4 调用点
		return Thread.currentThread().getStackTrace()[4];
	}

	/**
	 * Cuts the class name after its last dot, so com.example.Foo with prefix App gives App_Foo. A
	 * name with no dot stays whole because lastIndexOf returns -1, and nested classes keep their $
	 * part, as in Outer$Inner.
	 */
	private static String generateTag(StackTraceElement stackTraceElement) {
		String strTag = "%s";
		String strCallerClazzName = stackTraceElement.getClassName();

		// 获取最后类名的出现位置
		strCallerClazzName = strCallerClazzName.substring(strCallerClazzName
				.lastIndexOf(".") + 1);
		// Formatting through "%s" leaves the name unchanged, and an empty prefix still gives a
		// leading underscore, as in _Foo.
		strTag = String.format(strTag, strCallerClazzName);
		return new StringBuilder(String.valueOf(customTagPrefix)).append("_").append(strTag)
				.toString();

	}

	/**
	 * 显示日志信息，TAG为前缀加调用类的简单类名
	 * 
	 * @param strContent
	 *            要显示的字符串
	 * 
	 */
	public static void d(String strContent) {
		// When the flag is false the method returns without reading the stack, so a disabled level
		// costs only this check.
		if (isAllowD) {
			// The fixed frame depth is only right when the caller calls this level method directly
			// and this method calls the lookup itself. An added wrapper layer would tag the wrong
			// class.
			StackTraceElement stackTraceElement = getCallerStackTraceElement();
			String strTag = generateTag(stackTraceElement);
			Log.d(strTag, strContent);
		}
	}

	/**
	 * 显示错误信息，TAG为前缀加调用类的简单类名
	 * 
	 * @param strContent
	 *            要显示的字符串
	 * 
	 */
	public static void e(String strContent) {
		if (isAllowE) {
			StackTraceElement stackTraceElement = getCallerStackTraceElement();
			String strTag = generateTag(stackTraceElement);
			Log.e(strTag, strContent);
		}
	}

	/**
	 * 显示通知信息，TAG为前缀加调用类的简单类名
	 * 
	 * @param strContent
	 *            要显示的字符串
	 * 
	 */
	public static void i(String strContent) {
		if (isAllowI) {
			StackTraceElement stackTraceElement = getCallerStackTraceElement();
			String strTag = generateTag(stackTraceElement);
			Log.i(strTag, strContent);
		}
	}

	/**
	 * 显示全面信息，TAG为前缀加调用类的简单类名
	 * 
	 * @param strContent
	 *            要显示的字符串
	 * 
	 */
	public static void v(String strContent) {
		if (isAllowV) {
			StackTraceElement stackTraceElement = getCallerStackTraceElement();
			String strTag = generateTag(stackTraceElement);
			Log.v(strTag, strContent);
		}
	}

	/**
	 * 显示警告信息，TAG为前缀加调用类的简单类名
	 * 
	 * @param strContent
	 *            要显示的字符串
	 * 
	 */
	public static void w(String strContent) {
		if (isAllowW) {
			StackTraceElement stackTraceElement = getCallerStackTraceElement();
			String strTag = generateTag(stackTraceElement);
			Log.w(strTag, strContent);
		}
	}
	
	/**
	 * 惊呼信息，TAG为前缀加调用类的简单类名
	 * 
	 * @param strContent
	 *            要显示的字符串
	 * 
	 */
	public static void wtf(String strContent) {
		if (isAllowWtf) {
			StackTraceElement stackTraceElement = getCallerStackTraceElement();
			String strTag = generateTag(stackTraceElement);
	    	Log.wtf(strTag, strContent);
		}
	}

}
