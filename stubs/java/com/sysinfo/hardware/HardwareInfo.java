// Stand-in for the outside hardware helper: reads /proc for CPU and memory, the kernel version.
package com.sysinfo.hardware;

import java.io.BufferedReader;
import java.io.FileReader;

public final class HardwareInfo {

    /**
     * {cpu type, cpu firm} from /proc/cpuinfo, or null when it cannot be read.
     */
    public static String[] getCpuInfo() {
        String type = readField("/proc/cpuinfo", "model name", "Processor");
        String firm = readField("/proc/cpuinfo", "vendor_id", "Hardware");
        if (type == null && firm == null) {
            return null;
        }
        return new String[] { type, firm };
    }

    public static String getKernelVersion() {
        return System.getProperty("os.version");
    }

    /**
     * Total memory as /proc/meminfo gives it, e.g. "2048000 kB".
     */
    public static String getRamSize() {
        return readField("/proc/meminfo", "MemTotal", "MemTotal");
    }

    private static String readField(String file, String name, String altName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String key = line.substring(0, colon).trim();
                    if (key.equals(name) || key.equals(altName)) {
                        return line.substring(colon + 1).trim();
                    }
                }
            }
        } catch (Exception e) {
            // unreadable
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return null;
    }
}
