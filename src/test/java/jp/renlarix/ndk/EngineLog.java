package jp.renlarix.ndk;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The lines the engine stand-in appended to SEVENPORTAL_LOG since this mark was taken. */
public final class EngineLog {

    private final Path file = Paths.get(System.getenv("SEVENPORTAL_LOG"));
    private final long start;

    public EngineLog() throws IOException {
        start = Files.exists(file) ? Files.size(file) : 0;
    }

    public String lines() throws IOException {
        byte[] all = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
        return new String(all, (int) start, all.length - (int) start, StandardCharsets.UTF_8);
    }
}
