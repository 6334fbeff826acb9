package jp.renlarix.ndk;

import java.io.IOException;
import net.pelvitec.sevenfw.AppStart;

/** The lines the engine stand-in appended to SEVENPORTAL_LOG since this mark was taken (AppStart's engine log). */
public final class EngineLog {

    private final long start = AppStart.engineMark();

    public String lines() throws IOException {
        return String.join("\n", AppStart.engineCalls(start)) + "\n";
    }
}
