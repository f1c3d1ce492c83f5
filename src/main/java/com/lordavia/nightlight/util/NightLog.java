/*
 * Debug logger that prints nothing unless the static enabled flag is set. Each message is logged
 * at verbose level under the "NightLight" tag, with an optional sub-tag suffix, and is followed by
 * a short trace of the calling methods. buildCallerTrace reads the current thread's stack and uses
 * findCallerIndex to skip this class's own frames.
 */
package com.lordavia.nightlight.util;

import android.util.Log;

/**
 * 用于调试的Log
 */
public final class NightLog {
    private static boolean enabled = false;
    private static String tag = "NightLight";

    /**
     * 查找log方法的调用方的StackTraceElement下标
     *
     * @param ste StackTraceElement数组
     * @return log方法调用方的StackTraceElement下标，如果对象在数组中未找到，则返回-1
     */
    private static int findCallerIndex(StackTraceElement[] ste) {
        int index = -1;
        for (int i = 3, length = ste.length; i < length; i++) {//第3个是调用log方法的方法调用方
            if (!ste[i].getClassName().equals(NightLog.class.getName())) {
                // Returns the frame just before the first frame outside NightLog, so the trace
                // loop's i + index starts at the caller.
                index = i - 1;
                break;
            }
        }
        return index;
    }

    /**
     * 私有方法，用于打印标志信息
     *
     * @return 最终调用log方法的Caller的信息
     */
    private static String buildCallerTrace() {
        String traceInfo;
        try {
            int deep = 2;//用于指定打印的调用层数
            StackTraceElement[] stes = Thread.currentThread().getStackTrace();
            int index = findCallerIndex(stes);
            // Shrinks deep so k stays inside the array when the caller sits near the bottom of the
            // stack.
            if (deep + index > stes.length) {
                deep = stes.length - index - 1;
            }
            StringBuilder sb = new StringBuilder();
            String space = "    ";// 调用栈空格递增
            // With deep 2, k runs index + 2 then index + 1: the caller's caller is printed first,
            // then the caller, indented one step further.
            for (int i = deep; i > 0; i--) {
                int k = i + index;
                if (k < stes.length) {
                    sb.append("\n").append(space).append(simpleName(stes[k].getClassName())).append(".").append(stes[k].getMethodName())
                            .append(" ").append("(").append(stes[k].getFileName()).append(":").append(stes[k].getLineNumber()).append(")");
                    space += "    ";
                }
            }
            traceInfo = sb.toString();
        } catch (Exception e) {
            traceInfo = "";
            Log.w(tag, e);
        }
        return traceInfo;
    }

    /**
     * 打印对象的debug信息至Log
     *
     * @param object 需要进行打印的对象
     * @param msg    需要打印的信息
     */
    public static void logForObject(Object object, String msg) {
        logWithTag(object.getClass().getSimpleName(), msg);
    }

    public static void log(String msg) {
        logWithTag("", msg);
    }

    /**
     * 按指定子标识符打印调试信息
     *
     * @param subTag tag的扩充
     * @param msg    需要打印的信息
     */
    public static void logWithTag(String subTag, String msg) {
        if (enabled) {
            // A blank sub-tag adds no hyphen, so log() uses the bare tag; e.g. sub-tag "Main"
            // gives the tag "NightLight-Main".
            Log.v(tag + (subTag == null || subTag.trim().length() == 0 ? "" : "-") + subTag, msg + buildCallerTrace());
        }
    }

    private static String simpleName(String fqn) {
        return fqn.substring(fqn.lastIndexOf(".") + 1);
    }
}
