/*
 * Collects text printed through the JspWriter print and println methods in an in-memory
 * StringBuffer, which toString returns and reset replaces with an empty one. The println variants
 * append the value followed by the platform line separator read at construction. No underlying
 * stream is involved: flush and close do nothing, getRemaining reports 0, and clear and
 * clearBuffer always throw IllegalStateException.
 */
package org.welnetra.services.wgui.full.lw;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.jsp.JspWriter;

/**
 * JSP writes into this buffer any texts.
 */

public class LWJspWriter extends JspWriter
{
    private StringBuffer buff = new StringBuffer();
    
    /**
     * Platform line separator, captured once per instance and appended by every println.
     */
    private String separator = System.getProperty("line.separator");

    protected LWJspWriter(int bufferSize, boolean autoFlush, PrintWriter pw) {
        super(bufferSize, autoFlush);
    }

    public String toString()
    {
        return buff.toString();
    }

    /**
     * Replaces the buffer, so text printed before the call no longer appears in toString.
     */
    public void reset()
    {
        buff = new StringBuffer();
    }

    public void write(char[] chars, int off, int len) throws IOException {
    }

    public void newLine() throws IOException {
    }

    public void print(boolean b) throws IOException {
        buff.append(b);
    }

    public void print(char c) throws IOException {
        buff.append(c);
    }

    public void print(int i) throws IOException {
        buff.append(i);
    }

    public void print(long l) throws IOException {
        buff.append(l);
    }

    public void print(float f) throws IOException {
        buff.append(f);
    }

    public void print(double d) throws IOException {
        buff.append(d);
    }

    public void print(char[] s) throws IOException {
        buff.append(s);
    }

    public void print(String s) throws IOException {
        buff.append(s);
    }

    public void print(Object obj) throws IOException {
        buff.append(obj);
    }

    /**
     * Appends only the separator, like println(x) without the value.
     */
    public void println() throws IOException {
        buff.append(separator);
    }

    public void println(boolean x) throws IOException {
        buff.append(x);
        buff.append(separator);
    }

    public void println(char x) throws IOException {
        buff.append(x);
        buff.append(separator);
    }

    public void println(int x) throws IOException {
        buff.append(x);
        buff.append(separator);
    }

    public void println(long x) throws IOException {
        buff.append(x);
        buff.append(separator);
    }

    public void println(float x) throws IOException {
        buff.append(x);
        buff.append(separator);
    }

    public void println(double x) throws IOException {
        buff.append(x);
        buff.append(separator);
    }

    public void println(char[] x) throws IOException {
        buff.append(x);
        buff.append(separator);
    }

    public void println(String x) throws IOException {
        buff.append(x);
        buff.append(separator);
    }

    public void println(Object x) throws IOException {
        buff.append(x);
        buff.append(separator);
    }

    /**
     * Both clear methods throw IllegalStateException unconditionally; reset is the way to discard
     * collected text.
     */
    public void clear() throws IOException {
        throw new IllegalStateException("Page is not buffered - there's nothing to clear!"); //$NON-NLS-1$
    }

    public void clearBuffer() throws IOException {
        throw new IllegalStateException("Page is not buffered - there's nothing to clear!"); //$NON-NLS-1$
    }

    public void flush() throws IOException {}

    public void close() throws IOException {}

    public int getRemaining()
    {
        return 0;
    }
}
