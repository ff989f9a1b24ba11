/*
 * Reader extensions that stream every character into a Writer in fixed-size chunks, or collect a
 * whole Reader into a String.
 */
package textutil

import java.io.IOException
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

@Throws(IOException::class)
fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    val buffer = CharArray(bufferSize)
    var charsCopied = 0L
    // Only a negative count ends the loop, and neither the Reader nor the Writer is closed here.
    var chars = read(buffer)
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars
        chars = read(buffer)
    }
    return charsCopied
}

@Throws(IOException::class)
fun Reader.readText(): String {
    // Holds the whole stream in memory until the end is reached.
    val buffer = StringWriter()
    this.copyTo(buffer)
    return buffer.toString()
}
