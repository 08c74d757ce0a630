// Stand-in for NeoForge's net.neoforged.fml.config.ModConfig (the real one cannot be had here): only what the mod calls.
package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/** A registered config: its type, spec and file name, read from a small TOML file when there is one. */
public final class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml";
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    /** Loads the file if it exists, otherwise the defaults. */
    public void load(Path file) throws IOException {
        spec.load(Files.exists(file) ? readToml(Files.readAllLines(file)) : Map.of());
    }

    /** Dotted keys ("section.key") to values: true/false, whole numbers, decimals or quoted text. */
    static Map<String, Object> readToml(Iterable<String> lines) {
        Map<String, Object> out = new LinkedHashMap<>();
        String section = "";
        for (String raw : lines) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                section = line.substring(1, line.indexOf(']')).strip() + ".";
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String value = line.substring(eq + 1).strip();
            int hash = value.indexOf('#');
            if (hash >= 0 && !value.startsWith("\"")) value = value.substring(0, hash).strip();
            out.put(section + line.substring(0, eq).strip(), parse(value));
        }
        return out;
    }

    private static Object parse(String value) {
        if (value.equals("true") || value.equals("false")) return Boolean.parseBoolean(value);
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) return value.substring(1, value.length() - 1);
        try {
            return value.contains(".") || value.contains("e") ? (Object) Double.parseDouble(value) : (Object) Long.parseLong(value);
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
