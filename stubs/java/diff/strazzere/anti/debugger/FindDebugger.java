// Stand-in for the anti-debugger library (diff.strazzere.anti), not served here:
// TracerPid check on /proc/self/status and the platform's debugger flag.
package diff.strazzere.anti.debugger;

import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class FindDebugger {

    private static final String TRACER_PID = "TracerPid:";

    private FindDebugger() {
    }

    /** True when /proc/self/status names a tracer (TracerPid other than 0). */
    public static boolean hasTracerPid() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(TRACER_PID)) {
                    String value = line.substring(TRACER_PID.length()).trim();
                    return value.length() > 0 && !"0".equals(value);
                }
            }
            return false;
        } finally {
            reader.close();
        }
    }

    public static boolean isBeingDebugged() {
        return Debug.isDebuggerConnected();
    }
}
