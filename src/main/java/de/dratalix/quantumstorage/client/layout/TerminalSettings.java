/*
 * Holds one player's terminal display flags and favourite item ids, serialized by Gson as plain
 * fields. favorites is the persisted list, while a transient LinkedHashSet built lazily from it
 * answers lookups and toggles. toggleFavorite rewrites the list from the set so both stay in step,
 * and sanitize drops the set so it is rebuilt from the current list.
 */
package de.dratalix.quantumstorage.client.layout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Terminal-Anzeigeflags des Spielers, z.B. die Favoriten. Reine Daten;
 * persistiert in config/tq_storage/terminal_settings.json.
 */
public class TerminalSettings {
	/** Aktiver Sortiermodus: "COUNT" oder "NAME". */
	public String sort = "COUNT";
	public boolean shortNumbers = true;
	public boolean favoritesOnly = false;
	public boolean favoritesFirst = true;
	public boolean swapClicks = false;
	public boolean netTooltip = true;
	/** Item-IDs der Favoriten. */
	public List<String> favorites = new ArrayList<>();

	/**
	 * Transient keeps it out of the JSON; it must be reset whenever favorites is replaced
	 * directly.
	 */
	private transient Set<String> favoriteLookup;

	public boolean isFavorite(String itemId) {
		return lookup().contains(itemId);
	}

	public void toggleFavorite(String itemId) {
		if (itemId == null || itemId.isEmpty()) return;
		// remove returns false when the id was absent, in which case it is added; the list is then
		// rebuilt in insertion order without duplicates.
		if (!lookup().remove(itemId)) lookup().add(itemId);
		favorites = new ArrayList<>(lookup());
	}

	private Set<String> lookup() {
		if (favoriteLookup == null) favoriteLookup = new LinkedHashSet<>(favorites == null ? List.of() : favorites);
		return favoriteLookup;
	}

	/** Klemmt die Werte (alte/kaputte Datei heilen). */
	public void sanitize() {
		// Any unknown sort value, including null, falls back to COUNT.
		if (!"COUNT".equals(sort) && !"NAME".equals(sort)) sort = "COUNT";
		if (favorites == null) favorites = new ArrayList<>();
		favoriteLookup = null;
	}

	public TerminalSettings copy() {
		TerminalSettings s = new TerminalSettings();
		s.sort = sort;
		s.shortNumbers = shortNumbers;
		s.favoritesOnly = favoritesOnly;
		s.favoritesFirst = favoritesFirst;
		s.swapClicks = swapClicks;
		s.netTooltip = netTooltip;
		// The favourites list is copied, not shared, and the copy starts without a lookup set.
		s.favorites = new ArrayList<>(favorites == null ? List.of() : favorites);
		return s;
	}
}
