package com.rallelio.sdk.internal.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class ButtonUtil {

    private ButtonUtil() {}

    /** Writes the string as UTF-8; the stream stays open. */
    public static void writeStringToStream(OutputStream outputStream, String string) throws IOException {
        outputStream.write(string.getBytes(StandardCharsets.UTF_8));
        outputStream.flush();
    }
}
