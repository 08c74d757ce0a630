/*
 * Keeps each player's terminal layouts and display flags in two JSON files under the config
 * directory. Each file is loaded lazily into a static map on first access, and the whole file is
 * rewritten after every change. Layouts are keyed by player UUID plus a craft or basic suffix, and
 * settings by the UUID alone, with "unknown" used for a null player. Callers receive and hand in
 * copies, and loaded values are sanitized before they are returned. An unreadable file yields an
 * empty map, and write failures are swallowed, so the in-memory maps remain the session's state.
 */
package de.dratalix.quantumstorage.client.layout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Persistierte Terminal-Anordnung je Spieler — in config/tq_storage/. Hat das
 * Terminal ein Crafting-Raster, wird ein eigenes Layout gespeichert.
 */
public final class LayoutStore {
	private LayoutStore() {}

	/**
	 * Pretty printing writes indented JSON, and the same instance reads and writes both files.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * Null until the first all() call; after that it holds every stored layout and is the object
	 * write() serializes, so write() relies on all() having run first, as save and reset ensure.
	 */
	private static Map<String, TerminalLayout> cache;
	private static Map<String, TerminalSettings> settingsCache;

	private static Path file() {
		return FMLPaths.CONFIGDIR.get().resolve("tq_storage").resolve("terminal_layouts.json");
	}

	private static Path settingsFile() {
		return FMLPaths.CONFIGDIR.get().resolve("tq_storage").resolve("terminal_settings.json");
	}

	/**
	 * Example: a player with a crafting grid gets "<uuid>-craft" and without one "<uuid>-basic",
	 * so one player can hold two layouts side by side.
	 */
	private static String key(UUID playerId, boolean hasCraft) {
		return (playerId == null ? "unknown" : playerId.toString()) + (hasCraft ? "-craft" : "-basic");
	}

	/**
	 * Reads the file at most once per session; a missing file leaves the map empty, and any parse
	 * or IO error clears the map so a broken file behaves like an absent one.
	 */
	private static Map<String, TerminalLayout> all() {
		if (cache != null) return cache;
		cache = new HashMap<>();
		Path path = file();
		if (Files.isRegularFile(path)) {
			try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
				Map<String, TerminalLayout> loaded =
						GSON.fromJson(reader, new TypeToken<Map<String, TerminalLayout>>() {}.getType());
				// An empty file makes Gson return null rather than a map, hence the check.
				if (loaded != null) cache.putAll(loaded);
			} catch (Exception e) {
				cache.clear(); // kaputte Datei ignorieren
			}
		}
		return cache;
	}

	/** Gespeichertes Layout (geklemmt) oder Standard. */
	public static TerminalLayout load(UUID playerId, boolean hasCraft) {
		// Returns a sanitized copy so clamping repairs old or edited entries without changing the
		// cached value; with no entry, fresh defaults for the given craft mode are returned.
		TerminalLayout stored = all().get(key(playerId, hasCraft));
		if (stored == null) return TerminalLayout.defaults(hasCraft);
		TerminalLayout copy = stored.copy();
		copy.sanitize(hasCraft);
		return copy;
	}

	public static void save(UUID playerId, boolean hasCraft, TerminalLayout layout) {
		// Stores a copy so later edits to the caller's object do not reach the cache until the
		// next save.
		all().put(key(playerId, hasCraft), layout.copy());
		write();
	}

	public static void reset(UUID playerId, boolean hasCraft) {
		all().remove(key(playerId, hasCraft));
		write();
	}

	/**
	 * Rewrites the entire map on every change; creating the parent directory first covers a config
	 * folder that does not exist yet.
	 */
	private static void write() {
		Path path = file();
		try {
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
				GSON.toJson(cache, writer);
			}
		} catch (IOException ignored) {
			// Anordnung bleibt in dieser Sitzung gültig, fehlt nur beim nächsten Start
		}
	}

	// ---------------------------------------------------------------- Flags

	private static Map<String, TerminalSettings> allSettings() {
		if (settingsCache != null) return settingsCache;
		settingsCache = new HashMap<>();
		Path path = settingsFile();
		if (Files.isRegularFile(path)) {
			try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
				Map<String, TerminalSettings> loaded =
						GSON.fromJson(reader, new TypeToken<Map<String, TerminalSettings>>() {}.getType());
				if (loaded != null) settingsCache.putAll(loaded);
			} catch (Exception e) {
				settingsCache.clear();
			}
		}
		return settingsCache;
	}

	/**
	 * Settings are not split by craft mode, so the key is the bare UUID.
	 */
	public static TerminalSettings loadSettings(UUID playerId) {
		String key = playerId == null ? "unknown" : playerId.toString();
		TerminalSettings stored = allSettings().get(key);
		TerminalSettings result = stored == null ? new TerminalSettings() : stored.copy();
		result.sanitize();
		return result;
	}

	public static void saveSettings(UUID playerId, TerminalSettings settings) {
		String key = playerId == null ? "unknown" : playerId.toString();
		// Same write-through as write(), but for the settings map and its own file.
		allSettings().put(key, settings.copy());
		Path path = settingsFile();
		try {
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
				GSON.toJson(settingsCache, writer);
			}
		} catch (IOException ignored) {
			// Flags bleiben in dieser Sitzung gültig
		}
	}
}
