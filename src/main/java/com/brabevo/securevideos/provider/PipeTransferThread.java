/*
 * Copies an input stream into an output stream on its own thread in 1 KB chunks until the input
 * ends, then closes both; on an I/O error it logs and tries to close both.
 */
package com.brabevo.securevideos.provider;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class PipeTransferThread extends Thread {
    InputStream input;
    OutputStream output;

    PipeTransferThread(InputStream in, OutputStream out) {
        this.input = in;
        this.output = out;
    }

    @Override
    public void run() {
        byte buffer[] = new byte[1024];
        int size;

        try {
            while ((size = input.read(buffer)) >= 0) {
                output.write(buffer, 0, size);
            }
            input.close();

            output.flush();
            // Closing the output signals end of data to whoever reads the other side, such as the
            // read end of a pipe.
            output.close();
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Exception transferring file", e);
            try {
                input.close();
                output.close();
            } catch (IOException ignored) {
            }
        }
    }
}
