/*
 * Template for tab-separated matrix files. writeFile wraps the stream, prints the headers and then
 * the body through the subclass hooks, and closes the writer, which also closes the caller's
 * stream.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

import java.io.OutputStream;
import java.io.PrintWriter;

import org.tornenex.rnai.poolq.api.PoolQScores;

public abstract class MatrixFileWriter {

    public void writeFile(PoolQScores scores, OutputStream out) {
        PrintWriter writer = new PrintWriter(out);
        printHeaders(scores, writer);
        printBody(scores, writer);
        writer.close();
    }

    protected abstract void printHeaders(PoolQScores scores, PrintWriter writer);

    protected abstract void printBody(PoolQScores scores, PrintWriter writer);

}
