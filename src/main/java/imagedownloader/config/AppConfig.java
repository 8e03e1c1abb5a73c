/*
 * Holds application settings as strings in an ordered map keyed "section.key", seeded with
 * defaults and then overlaid from an INI-style file. Typed getters parse or clamp these strings on
 * read, while setters only store sanitized strings in memory. save rewrites the file in a fixed
 * layout, and both load and save finish by pushing the proxy flag and list to ProxyRotator, so
 * proxy changes take effect only after one of them runs.
 */
package imagedownloader.config;

import imagedownloader.net.ProxyRotator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppConfig {

    /**
     * Relative path, resolved against the process working directory.
     */
    private static final File CONFIG_FILE = new File("config.ini");
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    /**
     * Defaults go in first so a key missing from the file keeps its default value.
     */
    public AppConfig() {
        setDefaults();
        load();
    }

    private void setDefaults() {
        values.put("api.unsplash", "");
        values.put("api.pixabay", "");
        values.put("api.pexels", "");
        values.put("download.folder", System.getProperty("user.home") + File.separator + "Images_Telechargees");
        values.put("download.threads", "4");
        values.put("proxy.enabled", "false");
        values.put("proxy.list", "");
    }

    public void load() {
        // Without a file the defaults stand, but the proxy settings are still pushed.
        if (!CONFIG_FILE.isFile()) {
            applyProxyConfiguration();
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(CONFIG_FILE), "UTF-8"));
            String line;
            String section = "";
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                // Keys above any header get an empty section, so "x=1" is stored as ".x".
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim().toLowerCase();
                    continue;
                }
                // Lines with no '=' or starting with it are skipped; only the key is lowercased,
                // so "[API]" then "Unsplash = Ab" stores "api.unsplash" as "Ab". Unknown keys stay
                // in memory but save never writes them.
                int equals = line.indexOf('=');
                if (equals <= 0) {
                    continue;
                }
                String key = line.substring(0, equals).trim().toLowerCase();
                String value = line.substring(equals + 1).trim();
                values.put(section + "." + key, value);
            }
        } catch (IOException e) {
            System.err.println("Impossible de charger config.ini : " + e.getMessage());
        } finally {
            close(reader);
        }
        applyProxyConfiguration();
    }

    public void save() {
        BufferedWriter writer = null;
        try {
            // Rewrites the whole file with seven fixed keys; enabled goes through isProxyEnabled
            // so it is always written as true or false.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(CONFIG_FILE), "UTF-8"));
            writer.write("; Configuration de Image Downloader App\n\n");
            writer.write("[api]\n");
            writer.write("unsplash=" + safe(values.get("api.unsplash")) + "\n");
            writer.write("pixabay=" + safe(values.get("api.pixabay")) + "\n");
            writer.write("pexels=" + safe(values.get("api.pexels")) + "\n\n");
            writer.write("[download]\n");
            writer.write("folder=" + safe(values.get("download.folder")) + "\n");
            writer.write("threads=" + safe(values.get("download.threads")) + "\n");
            writer.write("\n[proxy]\n");
            writer.write("enabled=" + isProxyEnabled() + "\n");
            writer.write("list=" + safe(values.get("proxy.list")) + "\n");
        } catch (IOException e) {
            System.err.println("Impossible d'enregistrer config.ini : " + e.getMessage());
        } finally {
            close(writer);
        }
        // Runs even if writing failed, so setter changes still reach the rotator.
        applyProxyConfiguration();
    }

    public String getApiKey(String engineName) {
        String value = values.get("api." + engineName.toLowerCase());
        return value == null ? "" : value;
    }

    public void setApiKey(String engineName, String value) {
        values.put("api." + engineName.toLowerCase(), safe(value));
    }

    public String getDownloadFolder() {
        return values.get("download.folder");
    }

    public void setDownloadFolder(String path) {
        values.put("download.folder", safe(path));
    }

    public int getThreadCount() {
        try {
            // Clamped on read since setThreadCount stores any int: "32" gives 16, "0" gives 1, a
            // non-number gives 4.
            return Math.max(1, Math.min(16, Integer.parseInt(values.get("download.threads"))));
        } catch (Exception e) {
            return 4;
        }
    }

    public void setThreadCount(int n) {
        values.put("download.threads", String.valueOf(n));
    }

    public boolean isProxyEnabled() {
        // Only "true", ignoring case, enables the proxy; "yes" reads as false.
        return Boolean.parseBoolean(values.get("proxy.enabled"));
    }

    public void setProxyEnabled(boolean enabled) {
        values.put("proxy.enabled", String.valueOf(enabled));
    }

    public String getProxyList() {
        return values.get("proxy.list");
    }

    public void setProxyList(String list) {
        values.put("proxy.list", safe(list));
    }

    private void applyProxyConfiguration() {
        ProxyRotator.configure(isProxyEnabled(), getProxyList());
    }

    /**
     * Null becomes empty and CR/LF are removed so a value cannot break onto a new line of the
     * saved file.
     */
    private static String safe(String value) {
        return value == null ? "" : value.replace("\r", "").replace("\n", "");
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
