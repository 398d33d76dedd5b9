package com.duapps.ad;

public abstract class BaseCodec {

    /**
     * 存放处理结果的缓冲区
     */
    protected byte[] buffer;
    /*
     * buffer的写入指针 起始为0
     */
    protected int writePos;

    /**
     * buffer的读取指针 起始为0
     */
    private int readPos;

    /**
     * 填充字节 '='
     */
    protected final byte padByte = (byte) '=';

    /**
     * 样板内容解码后的字节数
     */
    private final int unencodedBlockSize;

    /**
     * 解码内容编码后的字节数
     */
    private final int encodedBlockSize;

    /**
     *解码后每行的最大字节数 大于0时才会有换行
     */
    protected final int lineLength;

    /*
     * 换行符占用的字节数
     */
    private final int lineSeparatorSize;

    /*
    * 子类处理时使用的状态，reset时清零
    */
    protected int workPos;

    /*
    * 子类处理时使用的状态，reset时清零
    */
    protected int workMod;

    /*
    * 是否已到达输入末尾
    */
    protected boolean eof;

    /**
     * 必须知道如何解码和编码一块字节
     * @param unencodedSize 解码后的字节数
     * @param encodedSize 编码后的字节数
     * @param lineLength 解码后每行的大小 大于0换行
     * @param lineSeparatorLength 换行符占用几个字节 大于0换行
     */
    protected BaseCodec(int unencodedSize, int encodedSize, int lineLength, int lineSeparatorLength) {

        this.unencodedBlockSize = unencodedSize;
        this.encodedBlockSize = encodedSize;
        // Line length is rounded down to a whole number of encoded blocks, e.g. 76 with blocks of
        // 4 stays 76, 78 becomes 76; it drops to 0 (no line breaks) unless both length and
        // separator size are positive.
        int useLength = lineLength > 0 && lineSeparatorLength > 0 ? (lineLength / encodedSize) * encodedSize
                : 0;
        this.lineLength = useLength;
        this.lineSeparatorSize = lineSeparatorLength;
    }

    /**
     * 申请内存buffer或者将现有的buffer扩展为原来的两倍.
     */
    private void growBuffer() {
        // The first allocation also rewinds both pointers; later growth keeps them and copies the
        // whole old array, so unread bytes stay at the same offsets.
        if (null == buffer) {
            buffer = new byte[getDefaultBufferSize()];
            writePos = 0;
            readPos = 0;
        } else {
            byte[] b = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, b, 0, buffer.length);
            buffer = b;
        }
    }

    /**
     *  辅助参数初始化
     */
    private void reset() {
        buffer = null;
        writePos = 0;
        readPos = 0;
        workPos = 0;
        workMod = 0;
        eof = false;
    }

    /**
     * 返回buffer里能被readOutput读取的字节数
     * @return 字节数大于0 否则返回0
     */
    int available() {
        // Returns 0 after readOutput has drained the buffer, because that sets buffer to null.
        return buffer != null ? writePos - readPos : 0;
    }

    /**
     * 为buffer确定好能存得下 numBytes 数量的字节数，没有就扩大buffer
     * @param numBytes 需要有空间存的字节数
     */
    protected void ensureCapacity(final int numBytes) {
        // Growth doubles only once, so a caller asking for more than the doubled size will still
        // not fit; subclasses must request space in chunks no larger than the current buffer.
        if (null == buffer || buffer.length < writePos + numBytes) {
            growBuffer();
        }
    }

    /**
     *子类必须实现他编码方法
     * @param buf 需要被编码的字节buf
     * @param pos 需要被编码的字节buf的实际有效字节
     * @param len 即length值，需要被编码部分的长度
     */
    abstract void encodeChunk(byte[] buf, int pos, int len);

    /**
     *子类必须实现他判断八位组是否在编码字母表的方法
     * @param octet 要检查的字节
     * @return 在编码表返回true,否则false
     */
    protected abstract boolean isAlphabetByte(byte octet);

    /**
     * 返回buffer初始大小
     * @return buffer初始大小的值
     */
    protected int getDefaultBufferSize() {
        return 8192;
    }

    /**
     *子类必须实现他解码方法
     *
     * @param buf 含有编码内容的字节数组
     * @param pos buf有效位置的偏移量
     * @param len 值为buf的length值，需要解码部分的长度
     */
    abstract void decodeChunk(byte[] buf, int pos, int len);

    /**
     * 从缓冲区buffer复制释放剩余的字节到buf
     *
     * @param dest 接收字节的目标buf
     * @param destPos buf的有效位置偏移量
     * @param maxLen 一次性复制的最大字节数
     * @return 复制的字节数；buffer为空且已到末尾时返回-1，否则返回0
     */
    int readOutput(byte[] dest, int destPos, int maxLen) {
        int bytesRead = 0;
        if (null != buffer) {
            // Never copies more than the caller asked for; remaining bytes stay for the next call.
            bytesRead = Math.min(available(), maxLen);
            System.arraycopy(buffer, this.readPos, dest, destPos, bytesRead);
            this.readPos += bytesRead;
            // Once everything written has been read the buffer is dropped, so the next write
            // allocates a fresh one and available() reports 0.
            if (this.readPos >= this.writePos) { // 没有更多数据可供读取
                buffer = null;
            }
        } else if (eof) {
            // -1 signals end of input only when nothing is buffered; with data pending it returns
            // the count first.
            bytesRead = -1;
        }
        return bytesRead;
    }

    /**
     *  重置状态后用decodeChunk处理整个数组并返回结果，null或空数组原样返回
     *
     *  @param pArray 输入数据
     * @return 处理后的数据
     */
    public byte[] encode(byte[] pArray) {
        // Clears state from any earlier call so one instance can be reused for separate arrays.
        reset();
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        // encode() drives decodeChunk and decode() drives encodeChunk; the subclass methods must
        // match this pairing.
        decodeChunk(pArray, 0, pArray.length);
        // 长度为-1表示输入结束
        decodeChunk(pArray, 0, -1);
        // Sized by writePos alone, which is only correct because reset() made readPos 0.
        byte output[] = new byte[writePos];
        readOutput(output, 0, output.length);
        return output;
    }

    /**
     *  重置状态后用encodeChunk处理整个数组并返回结果，null或空数组原样返回
     *
     *  @param pArray 输入数据
     * @return 处理后的数据
     */
    public byte[] decode(byte[] pArray) {
        reset();
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        encodeChunk(pArray, 0, pArray.length);
        // 长度为-1表示输入结束
        encodeChunk(pArray, 0, -1);
        // Sized by the unread span, so the result holds exactly what readOutput can copy.
        byte output[] = new byte[writePos - readPos];
        readOutput(output, 0, output.length);
        return output;
    }

    /**
     * 检查八位组数组中是否有任一字节在字母表里或是填充字节。
     * @param arrayOctet 被检查的字节数组
     * @return 任一字节是填充字节或在字母表中时返回true
     */
    protected boolean containsAlphabetOrPad(byte[] arrayOctet) {
        boolean result = false;
        if (arrayOctet == null) {
            return result;
        }
        for (int i = 0; i < arrayOctet.length; i++) {
            // Stops at the first match; null or empty input gives false.
            if (padByte == arrayOctet[i] || isAlphabetByte(arrayOctet[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     *  计算编码后的长度，按块大小向上取整，有换行时加上换行符占用的字节数
     *
     *  @param encodedData 需要计算的数据
     * @return 编码后的长度
     */
    public long getEncodedLength(byte[] encodedData) {
        // Calculate non-chunked src length
        long encodedLength = (long) ((encodedData.length + unencodedBlockSize - 1) / unencodedBlockSize)
                * encodedBlockSize;

        // Example with 3-byte input blocks, 4-byte output blocks, line length 76 and a 2-byte
        // separator: 100 bytes gives 34 blocks, 136 bytes, plus 2 lines times 2, so 140. The block
        // product is computed in int before widening to long.
        return lineLength > 0 ?
        // Round up to nearest multiple
                encodedLength + ((encodedLength + lineLength - 1) / lineLength) * lineSeparatorSize
                : encodedLength;

    }
}
