// 代替 android_extend 库的字节输出流：可取出已写入的字节。
package com.guo.android_extend.java;

import java.io.ByteArrayOutputStream;

public class ExtByteArrayOutputStream extends ByteArrayOutputStream {

    public synchronized byte[] getByteArray() {
        return toByteArray();
    }
}
