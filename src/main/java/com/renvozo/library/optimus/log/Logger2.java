/*
 * Formats messages and hands them to a replaceable Sink. The three-argument info, debug, warn and
 * error methods do the work: a null message becomes "noMsg", a Throwable's stack trace is appended
 * after a newline, and the call is dropped when no sink is set. The shorter overloads fill in the
 * default tag "Meitu", or the one given to setTag, and a null Throwable before reaching one of
 * them.
 */
package com.renvozo.library.optimus.log;

import com.renvozo.library.optimus.log.sink.Sink;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger2 {
    /**
     * 默认TAG
     */
    private String tag = "Meitu";

    /**
     * 日志输出目标
     */
    private Sink sink = null;

    public Logger2() {
    }

    public Logger2(Sink sink) {
        setSink(sink);
    }

    /**
     * 格式化异常堆栈
     */
    private String formatStackTrace(Throwable t) {
        // printStackTrace writes the whole trace, including any cause chain, into this in-memory
        // buffer, which grows past 256 chars as needed and is returned as one string.
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }


    /**
     * Null is accepted and makes every later call a no-op until a sink is set again.
     */
    public void setSink(Sink sink) {
        this.sink = sink;
    }

    /**
     * 设置Tag
     */
    public void setTag(String tag) {
        // Only the overloads that take no tag argument use it; a null tag is passed on to the sink
        // unchanged.
        this.tag = tag;
    }

    /**
     * 输出INFO信息
     */
    public void info(String info) {
        info(tag, info);
    }

    /**
     * 输出INFO信息
     */
    public void info(String tag, String info) {
        info(tag, info, null);
    }

    /**
     * 输出INFO信息，附带异常堆栈
     */
    public void info(String tag, String info, Throwable throwable) {
        // The substitution keeps null away from the sink and out of the concatenation below; for
        // example, info(tag, null, e) sends "noMsg", a newline and then the trace.
        String tmpInfo = info;
        if (tmpInfo == null) {
            tmpInfo = "noMsg";
        }
        if (sink != null) {
            // The trace is only formatted once a sink is known to exist, so logging with no sink
            // does no stack-trace rendering.
            if (throwable != null) {
                sink.info(tag, tmpInfo + "\n" + formatStackTrace(throwable));
            } else {
                sink.info(tag, tmpInfo);
            }
        }
    }

    /**
     * 以默认TAG作为信息，输出ERROR信息及异常堆栈
     */
    public void info(Throwable tr) {
        debug(tag, tr);
    }

    /**
     * 输出DEBUG信息及异常堆栈
     */
    public void info(String info, Throwable tr) {
        debug(tag, info, tr);
    }

    /**
     * 输出INFO信息
     */
    public void debug(String info) {
        info(tag, info);
    }


    /**
     * 输出DEBUG信息
     */
    public void debug(String tag, String info) {
        debug(tag, info, null);
    }

    /**
     * 输出DEBUG信息，附带异常堆栈
     */
    public void debug(String tag, String info, Throwable throwable) {
        String tmpInfo = info;
        if (tmpInfo == null) {
            tmpInfo = "noMsg";
        }
        if (sink != null) {
            if (throwable != null) {
                sink.debug(tag, tmpInfo + "\n" + formatStackTrace(throwable));
            } else {
                sink.debug(tag, tmpInfo);
            }
        }
    }

    /**
     * 以默认TAG作为信息，输出ERROR信息及异常堆栈
     */
    public void debug(Throwable tr) {
        warn(tag, tr);
    }

    /**
     * 输出WARN信息及异常堆栈
     */
    public void debug(String info, Throwable tr) {
        warn(tag, info, tr);
    }


    /**
     * 输出DEBUG信息
     */
    public void warn(String info) {
        debug(tag, info);
    }

    /**
     * 输出WARN信息
     */
    public void warn(String tag, String info) {
        warn(tag, info, null);
    }

    /**
     * 输出WARN信息，附带异常堆栈
     */
    public void warn(String tag, String info, Throwable throwable) {
        String tmpInfo = info;
        if (tmpInfo == null) {
            tmpInfo = "noMsg";
        }
        if (sink != null) {
            if (throwable != null) {
                sink.warn(tag, tmpInfo + "\n" + formatStackTrace(throwable));
            } else {
                sink.warn(tag, tmpInfo);
            }
        }
    }

    /**
     * 输出ERROR信息及异常堆栈
     */
    public void warn(String info, Throwable tr) {
        error(tag, info, tr);
    }

    /**
     * 输出ERROR信息
     */
    public void error(String info) {
        error(tag, info);
    }

    /**
     * 输出ERROR信息
     */
    public void error(String tag, String info) {
        error(tag, info, null);
    }

    /**
     * 输出ERROR信息，附带异常堆栈
     */
    public void error(String tag, String info, Throwable throwable) {
        String tmpInfo = info;
        if (tmpInfo == null) {
            tmpInfo = "noMsg";
        }
        if (sink != null) {
            if (throwable != null) {
                sink.error(tag, tmpInfo + "\n" + formatStackTrace(throwable));
            } else {
                sink.error(tag, tmpInfo);
            }
        }
    }
}
