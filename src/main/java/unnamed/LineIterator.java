/*
 * Splits a string into lines lazily. It accepts "\n", "\r" and "\r\n" as terminators and leaves
 * them out of each line. hasNext finds the next line end and caches it in lineEnd, and next
 * returns that line and moves position past its terminator.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LineIterator implements Iterator {
    public final String text;
    /**
     * 0 means the next line is not located yet, 1 means it is located and cached, and 2 means
     * iteration has ended.
     */
    public int state;
    public int position;
    /**
     * Length of the terminator after the current line, or -1 when the line runs to the end of the
     * text.
     */
    public int terminatorLength;
    public int lineEnd;

    public LineIterator(String text) {
        this.text = text;
    }

    public boolean hasNext() {
        int state = this.state;

        if (state == 0) {
            int nextPos;
            int len;

            // 上一行已经到达末尾，没有下一项
            if (this.terminatorLength < 0) {
                this.state = 2;
                return false;
            }

            nextPos = this.position;
            len = this.text.length();

        locateEOL:
            {

                int lastCharPos;
                for (lastCharPos = nextPos; lastCharPos < len; ++lastCharPos) {
                    char c = this.text.charAt(lastCharPos);
                    // 找到行终止符
                    if (c == '\n' || c == '\r') {

                        // 检查两种行终止符并设置终止符长度
                        char firstChar = this.text.charAt(lastCharPos);

                        if (firstChar == '\r' && // 如果是回车 后面又跟着换行
                                lastCharPos + 1 < this.text.length() &&
                                this.text.charAt(lastCharPos + 1) == '\n') {
                            this.terminatorLength = 2; // 说明是Windows行终止符
                        } else {
                            this.terminatorLength = 1; // 单个字符的行终止符
                        }
                        nextPos = lastCharPos; // 让位置指针指向当前行尾
                        break locateEOL;
                    }
                }
                // For example, "a\r\nb" yields "a" with terminator length 2, then "b" with -1, and
                // then hasNext returns false. "a\n" ends with an empty last line, and "" yields
                // one empty line.
                this.terminatorLength = -1;
                nextPos = lastCharPos; // 这时候代表整个字符序列到尾部了
            }

            this.state = 1;
            this.lineEnd = nextPos;
            return true;
        } else {
            // A repeated hasNext without a call to next returns the cached answer and does not
            // scan again.
            return state == 1;
        }
    }

    public Object next() {
        // 保证已经找到了下一项
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        } else {
            // 重置状态
            this.state = 0;

            // lineEnd 指向当前行的终止符（不含在行内），而 this.position 指向当前行的起始字符。
            int lineEnd = this.lineEnd;
            int lineStart = this.position;
            // this.position 指向下一行的起始字符，也就是说跳过行终止符
            this.position = this.terminatorLength + lineEnd;
            // 截取当前行
            return this.text.subSequence(lineStart, lineEnd).toString();
        }
    }

    /**
     * 不支持此操作
     */
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
