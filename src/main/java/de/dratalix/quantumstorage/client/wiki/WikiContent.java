/*
 * Builds the German in-game handbook as an ordered list of chapters, each holding a list of
 * WikiLine rows made by the head, text, entry, pair, gap and plan factories. all() is the only
 * public entry point: it calls one private builder per chapter in reading order, and each builder
 * fills and returns a fresh ArrayList. Many figures are not typed into the text but read from
 * TierStats, RedstoneClockBlockEntity, MachineSound and IMuffleable while the lists are built. The
 * zahl, sek and prozent helpers then format them. Nothing is kept between calls; every call
 * rebuilds all rows and item stacks.
 */
package de.dratalix.quantumstorage.client.wiki;

import de.dratalix.quantumstorage.api.IMuffleable;
import de.dratalix.quantumstorage.api.MachineSound;
import de.dratalix.quantumstorage.api.TierStats;
import de.dratalix.quantumstorage.block.entity.RedstoneClockBlockEntity;
import de.dratalix.quantumstorage.init.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * Der Inhalt des Handbuchs, Kapitel fuer Kapitel. Die Stufenwerte werden
 * zur Laufzeit aus {@link TierStats} gelesen.
 */
public final class WikiContent {

    /**
     * The class holds only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private WikiContent() {}

    /** Ein Kapitel im Inhaltsverzeichnis. */
    public record Chapter(String title, List<WikiLine> lines) {}

    // --- Kurzformen fuer die langen Aufrufe unten --------------------------

    private static ItemStack it(ItemLike item) {
        // Turns any item or block into a one-item stack, because the entry and plan factories take
        // an ItemStack rather than an ItemLike. Each call creates a new stack, so rows built
        // through this helper do not share a stack instance.
        return new ItemStack(item);
    }

    /**
     * Marks an empty cell in the plan grids of bauplaene(). The shared ItemStack.EMPTY instance
     * stands for a position where no block is drawn.
     */
    private static final ItemStack NIX = ItemStack.EMPTY;

    /** Alle Kapitel in Lesereihenfolge. */
    public static List<Chapter> all() {
        // The order of these add calls is the reading order of the table of contents, so moving a
        // line moves the chapter. Every builder runs again on each call of all(). The TierStats
        // figures and the ModItems lookups therefore reflect the moment of the call, and a caller
        // that keeps the returned list keeps the figures from that moment.
        List<Chapter> out = new ArrayList<>();
        out.add(new Chapter("Erste Schritte", ersteSchritte()));
        out.add(new Chapter("Materialkette", materialkette()));
        out.add(new Chapter("Kabel", kabel()));
        out.add(new Chapter("Speicher", speicher()));
        out.add(new Chapter("Strom", strom()));
        out.add(new Chapter("Maschinen", maschinen()));
        out.add(new Chapter("Automatisierung", automatisierung()));
        out.add(new Chapter("Autocrafting", autocrafting()));
        out.add(new Chapter("Stufenkarten", stufenkarten()));
        out.add(new Chapter("Laerm", laerm()));
        out.add(new Chapter("Einstellungen", einstellungen()));
        out.add(new Chapter("Bauplaene", bauplaene()));
        return out;
    }

    // --- Erste Schritte ----------------------------------------------------

    private static List<WikiLine> ersteSchritte() {
        // The introductory chapter uses only fixed German text; no figure here comes from
        // TierStats or the config. The four numbered entries show the tier-1 controller, the
        // cable, the tier-1 drive rack and the tier-1 access terminal as icons. The starter plan
        // in bauplaene() uses these same four items.
        List<WikiLine> l = new ArrayList<>();
        l.add(WikiLine.head("WORUM ES GEHT"));
        l.add(WikiLine.text("Statt dreissig Truhen an der Wand ein einziger durchsuchbarer Bestand, auf den du von jedem Terminal im Netz zugreifst. Ein- und Auslagern sind Zugriffe auf eine Tabelle im Arbeitsspeicher, keine Suche durchs Kabelnetz - deshalb kostet auch ein riesiges Netz keine Server-Tickzeit."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("VIER BLOECKE GENUEGEN"));
        // An entry takes an icon stack, a title and a description. The item is fetched from
        // ModItems each time this chapter is built, not once when the class loads.
        l.add(WikiLine.entry(it(ModItems.CONTROLLER_T1.get()), "1. Controller",
                "Das Herz. Er nimmt Strom an und setzt die Obergrenze fuer die Zahl der Geraete. Ohne ihn ist das Netz offline."));
        l.add(WikiLine.entry(it(ModItems.QUANTUM_CABLE.get()), "2. Kabel",
                "Verbindet alles. Kabel zaehlen nicht gegen das Geraetelimit und kosten keinen Strom - leg so viele, wie du willst."));
        l.add(WikiLine.entry(it(ModItems.DRIVE_RACK_T1.get()), "3. Laufwerksregal",
                "Nimmt die Speicherkarten auf. Ohne Karte im Regal hat das Netz keinen Platz."));
        l.add(WikiLine.entry(it(ModItems.ACCESS_TERMINAL_T1.get()), "4. Zugriffsterminal",
                "Dein Fenster in den Bestand: suchen, herausnehmen, hineinlegen."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("IM TERMINAL SUCHEN"));
        l.add(WikiLine.text("Das Suchfeld versteht mehr als nur Namen. Zwei Kuerzel, wie man sie aus JEI kennt, und sie gelten alle zugleich:"));
        // Each pair puts a search input on the left and its meaning on the right. These rows only
        // document the syntax and do not call the search code, so they have to be kept in step
        // with it by hand when the prefixes change.
        l.add(WikiLine.pair("eisen", "Name enthaelt \"eisen\""));
        l.add(WikiLine.pair("@mekanism", "nur Sachen aus diesem Mod"));
        l.add(WikiLine.pair("#ores", "nur Sachen mit diesem Tag"));
        l.add(WikiLine.pair("@tq eisen", "beides: Eisen aus unserem Mod"));
        l.add(WikiLine.text("Bei dreihundert Sorten im Netz ist das der Unterschied zwischen Finden und Scrollen. Gross- und Kleinschreibung ist egal."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("WO LIEGT ES WIRKLICH?"));
        l.add(WikiLine.text("Alt gedrueckt halten, waehrend die Maus auf einer Sorte steht: der Tooltip sagt dann, in welchem Regal, auf welcher Karte und in welcher Kiste am Speicher-Bus sie liegt - mit Koordinaten und Menge, der groesste Haufen oben."));
        l.add(WikiLine.text("Das Netz zeigt dir sonst nur eine Summe. Die Frage \"welches Regal darf ich abbauen\" oder \"warum landet alles auf einer Karte\" beantwortet erst diese Liste."));
        l.add(WikiLine.text("Gefragt wird nur beim Druecken, nicht laufend - und das Netz sieht dafuer einmal alle Karten durch. Deshalb gibt es diese Auskunft auf Tastendruck und nicht als Dauerspalte: in jedem Tick waere sie zu teuer."));
        l.add(WikiLine.text("Steht nichts da, liegt die Sorte in keinem Regal dieses Netzes - das ist bei Sachen aus einer Kiste hinter einem Speicher-Bus normal, wenn der Bus gerade nicht lesen kann."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("UND DANN?"));
        l.add(WikiLine.text("Strom kommt aus Solarpanel, Verbrenner oder jeder anderen FE-Mod. Ein Akku ueberbrueckt die Nacht. Danach lohnen sich Busse, die Sachen automatisch ein- und auslagern, und ab Terminal-Stufe 3 das Autocrafting."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("ZWEI WERKZEUGE"));
        // The wrench entry and the following text describe two gestures: a plain right-click that
        // reports status and a sneak right-click that toggles. Later chapters (Kabel, Speicher,
        // Maschinen, Automatisierung, Laerm) refer back to the same two gestures, so a change in
        // wrench behaviour touches several chapters.
        l.add(WikiLine.entry(it(ModItems.WRENCH.get()), "Schraubenschluessel",
                "Rechtsklick fragt einen Block nach seinem Zustand. Schleichen + Rechtsklick schaltet um, was umschaltbar ist - an einer Maschine gilt das fuer die angeklickte Seite."));
        l.add(WikiLine.text("Er ist die EINZIGE Stelle, an der Bloecke ueber sich Auskunft geben. Vorher meldete sich jeder Block beim normalen Rechtsklick, und man konnte vor einem Terminal nicht mehr bauen. Jetzt ist der Rechtsklick wieder frei."));
        l.add(WikiLine.text("Wer ihn in der Hand haelt und schleicht, sieht jedes Kabel in der Naehe als farbigen Balken durch Waende - cyan Items, bernstein Strom, blau Fluessigkeit. Weggesteckt kostet das nichts."));
        l.add(WikiLine.text("Umschalten ist eine Einstellung: steht ein Sicherheitsterminal im Netz, braucht es dafuer das Recht \"Einstellen\". Blosses Nachsehen bleibt frei."));
        l.add(WikiLine.entry(it(ModItems.HANDBOOK.get()), "Handbuch",
                "Dieses Buch. Es oeffnet dieselben Seiten wie die Handbuch-Taste - die liegt in den Steuerungs-Einstellungen unter \"Handbuch oeffnen\"."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("MIT JADE OHNE WERKZEUG"));
        l.add(WikiLine.text("Liegt Jade im Modsordner, steht dieselbe Auskunft auch im Fadenkreuz - ohne den Schluessel in die Hand zu nehmen. Angesehen wird derselbe Text, nur auf mehrere Zeilen verteilt, weil dort Platz nach unten ist und nicht nach rechts."));
        l.add(WikiLine.text("Es ist bewusst derselbe Text und keine zweite Fassung: sonst waeren die beiden Anzeigen nach dem naechsten neuen Wert verschieden, und niemand wuerde merken, welche von beiden luegt."));
        l.add(WikiLine.text("Abschalten laesst es sich in Jades eigenen Einstellungen unter \"DrataLix Storage\". Ohne Jade fehlt einfach nur die Anzeige im Fadenkreuz - der Schluessel kann alles weiterhin."));
        return l;
    }

    // --- Materialkette -----------------------------------------------------

    private static List<WikiLine> materialkette() {
        // Ore heights, vein sizes and tool levels are written here as fixed text and are not read
        // from the config. The height ranges repeat those in the ore table inside einstellungen():
        // Silika 0 to 128, Titanit -50 to 40, Voltit -50 to 20, Quantit -60 to 0. A change to one
        // place should be mirrored in the other.
        List<WikiLine> l = new ArrayList<>();
        l.add(WikiLine.head("VIER EIGENE ERZE"));
        l.add(WikiLine.text("Aus Vanilla braucht der ganze Mod nur Diamant, Gold, Redstone und Eisen. Alles andere waechst in dieser Kette, und sie faengt mit vier Erzen an."));
        l.add(WikiLine.entry(it(ModItems.SILIKA_ORE.get()), "Silika-Erz",
                "Hoehe 0 bis 128, Adern bis 10 Bloecke, Steinspitzhacke. Gibt 2 bis 3 Silika-Staub statt eines Roherzes - Glueck mit der Spitzhacke zaehlt mit."));
        l.add(WikiLine.entry(it(ModItems.TITANIT_ORE.get()), "Titanit-Erz",
                "Hoehe -50 bis 40, Adern bis 7, Steinspitzhacke. Gibt Rohtitanit."));
        l.add(WikiLine.entry(it(ModItems.VOLTIT_ORE.get()), "Voltit-Erz",
                "Hoehe -50 bis 20, Adern bis 5, Eisenspitzhacke. Gibt Rohvoltit."));
        l.add(WikiLine.entry(it(ModItems.QUANTIT_ORE.get()), "Quantit-Erz",
                "Hoehe -60 bis 0, Adern bis 4, Eisenspitzhacke. Gibt einen Quantit-Kristall."));
        l.add(WikiLine.text("Die drei tiefen Erze stehen unter Y=0 auch in der Tiefenschiefer-Fassung. Quantit meidet offene Waende: jede zweite Ader, die an Luft grenzt, wird gar nicht gesetzt. Gesucht wird es also im Vollen und nicht an der Hoehlendecke."));
        l.add(WikiLine.text("Wie oft je Chunk gesucht wird, steht in der Config - im Kapitel Einstellungen unter Erzhaeufigkeit."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("OFEN ODER PRESSE"));
        // This paragraph points to the Maschinen chapter for the actual press yield. That is where
        // TierStats.pressYield is printed per tier, so the extra output is never stated here as a
        // number.
        l.add(WikiLine.text("Roherz in den Ofen gibt einen Barren. Roherz in die TQ-Presse gibt Staub, und zwar mehr als einen; der Staub wandert danach in den Ofen. Genau darin liegt der Gewinn der Presse - dieselbe Ader gibt mit ihr mehr Barren. Wie viel mehr, sagt das Kapitel Maschinen."));
        l.add(WikiLine.entry(it(ModItems.RAW_TITANIT.get()), "Rohtitanit",
                "Ofen: ein Titanit-Barren. Presse: Titanit-Staub."));
        l.add(WikiLine.entry(it(ModItems.TITANIT_INGOT.get()), "Titanit-Barren",
                "Das mittlere Metall. Steckt im Logik-Prozessor und in den unteren Stufen."));
        l.add(WikiLine.entry(it(ModItems.RAW_VOLTIT.get()), "Rohvoltit",
                "Ofen: ein Voltit-Barren. Presse: Voltit-Staub."));
        l.add(WikiLine.entry(it(ModItems.VOLTIT_INGOT.get()), "Voltit-Barren",
                "Das Metall fuer Strom und Funk. Steckt im Technik-Prozessor."));
        l.add(WikiLine.entry(it(ModItems.QUANTIT_CRYSTAL.get()), "Quantit-Kristall",
                "Ofen: reiner Quantit. Presse: zerstossenes Quantit, und daraus im Ofen wieder reiner Quantit."));
        l.add(WikiLine.entry(it(ModItems.PURE_QUANTIT.get()), "Reiner Quantit",
                "Das Ende der Leiter. Steckt im Rechen-Prozessor und in allem, was T5 ist."));
        l.add(WikiLine.text("Quantit laeuft also auf zwei Wegen zum selben Ziel: der Kristall direkt in den Ofen, oder erst durch die Presse und dann in den Ofen. Der zweite Weg kostet Strom und gibt dafuer mehr."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("DER STAUB AUS DER PRESSE"));
        l.add(WikiLine.text("Die Presse kennt keine Rezeptliste: sie liest die Tags des Eingangs. Deshalb nimmt sie auch Erz und Roherz fremder Mods und gibt dessen Staub zurueck. Fuer Eisen, Gold und Kupfer gibt es in Vanilla gar keinen Staub - den bringen wir mit, sonst haetten die drei haeufigsten Erze kein Ziel."));
        // Each dust entry shows the dust item as its icon and names the smelting result as text.
        // Nothing here reads the recipes themselves, so a changed smelting recipe leaves these
        // descriptions unchanged.
        l.add(WikiLine.entry(it(ModItems.IRON_DUST.get()), "Eisenstaub", "Im Ofen ein Eisenbarren."));
        l.add(WikiLine.entry(it(ModItems.GOLD_DUST.get()), "Goldstaub", "Im Ofen ein Goldbarren."));
        l.add(WikiLine.entry(it(ModItems.COPPER_DUST.get()), "Kupferstaub", "Im Ofen ein Kupferbarren."));
        l.add(WikiLine.entry(it(ModItems.TITANIT_DUST.get()), "Titanit-Staub", "Im Ofen ein Titanit-Barren."));
        l.add(WikiLine.entry(it(ModItems.VOLTIT_DUST.get()), "Voltit-Staub", "Im Ofen ein Voltit-Barren."));
        l.add(WikiLine.entry(it(ModItems.CRUSHED_QUANTIT.get()), "Zerstossenes Quantit",
                "Im Ofen reiner Quantit. Das ist der Pressenweg fuer Quantit."));
        l.add(WikiLine.text("Jeder Staub geht auch in den Hochofen. Und jeder Staub gibt genau EINEN Barren - der Gewinn steckt allein darin, dass die Presse aus einem Erz mehr als einen Staub macht."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("SILIZIUM, GLAS UND PLATINE"));
        l.add(WikiLine.entry(it(ModItems.SILIKA_DUST.get()), "Silika-Staub",
                "Aus dem Erz, oder aus einem ganzen Erzblock zwei Staub in der Werkbank."));
        l.add(WikiLine.entry(it(ModItems.SILICON.get()), "Silizium",
                "Silika-Staub im Ofen. Das Mehl des ganzen Mods."));
        l.add(WikiLine.entry(it(ModItems.SILICATE_GLASS.get()), "Silikatglas",
                "Vier Silizium im Quadrat. Steckt in fast jeder Scheibe und jedem Gehaeuse - Terminal, Karte, Kabel, Tank."));
        l.add(WikiLine.entry(it(ModItems.CIRCUIT_BOARD.get()), "Silika-Platine",
                "Silizium und Redstone im Schachbrett, ergibt zwei Platinen. Die Grundlage der drei Prozessoren."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("DIE DREI PROZESSOREN"));
        l.add(WikiLine.text("Sie sind die Stufenleiter des Mods und ersetzen in den Rezepten, was in anderen Mods Diamant, Smaragd und Echo-Scherbe waere. Alle drei werden gleich gelegt: zwei Platinen, ein Redstone in der Mitte, oben und unten das Metall."));
        // The three processor entries are listed from the lowest to the highest metal: Titanit,
        // Voltit, then pure Quantit. This follows the bottom-to-top order stated in the text
        // above.
        l.add(WikiLine.entry(it(ModItems.LOGIC_PROCESSOR.get()), "Logik-Prozessor",
                "Mit Titanit-Barren. Die untere Haelfte aller Stufen."));
        l.add(WikiLine.entry(it(ModItems.ENGINEERING_PROCESSOR.get()), "Technik-Prozessor",
                "Mit Voltit-Barren. Die Mitte."));
        l.add(WikiLine.entry(it(ModItems.CALCULATION_PROCESSOR.get()), "Rechen-Prozessor",
                "Mit reinem Quantit. Die Spitze."));
        l.add(WikiLine.text("Welcher Prozessor in welchem Bauteil steckt, zeigt dir der Rezept-Betrachter (JEI oder EMI) am schnellsten - im Zweifel ist es der, dessen Stufe du bauen willst."));
        return l;
    }

    // --- Kabel -------------------------------------------------------------

    private static List<WikiLine> kabel() {
        // The cable chapter mixes fixed prose with two tables. Those tables are the only figures
        // here that are read from TierStats.
        List<WikiLine> l = new ArrayList<>();
        l.add(WikiLine.head("DREI SORTEN, EIN BLOCK"));
        l.add(WikiLine.text("Es gibt Item-, Strom- und Fluessigkeitskabel. Setzt du sie aufeinander, teilen sie sich denselben Block und liegen als Buendel nebeneinander. Die Farbe des Kerns verraet die Sorte: cyan Items, bernstein Strom, blau Fluessigkeit."));
        l.add(WikiLine.entry(it(ModItems.QUANTUM_CABLE.get()), "Item-Kabel",
                "Ohne Stufen. Items reisen nicht durch das Kabel - sie liegen im Netz und sind ueberall sofort da. Ein reines Item-Kabel kostet null Tickzeit."));
        // Power and fluid cables are looked up by tier through ModItems.powerCable and
        // ModItems.fluidCable rather than through a field. Tier 1 is passed only to pick the icon;
        // the tier tables below cover all five tiers.
        l.add(WikiLine.entry(it(ModItems.powerCable(1)), "Strom-Kabel",
                "Fuenf Stufen. Nur ein Kabel mit Item-Ader gehoert zum Netz - eine reine Stromleitung verbindet also nicht versehentlich zwei getrennte Lager."));
        l.add(WikiLine.entry(it(ModItems.fluidCable(1)), "Fluessigkeits-Kabel",
                "Fuenf Stufen. Getrennt nach Sorte: Lava nimmt kein Wasser an."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("STROM JE STUFE"));
        // Writes one row per tier from 1 to 5 inclusive; this same 1..5 range bounds every tier
        // loop in the class. Throughput and buffer both pass through zahl, so a throughput of 2048
        // and a buffer of 100000 would read "2.048 FE/t, Puffer 100.000 FE".
        for (int t = 1; t <= 5; t++) {
            l.add(WikiLine.pair("T" + t,
                    zahl(TierStats.cableThroughput(t)) + " FE/t, Puffer "
                            + zahl(TierStats.cableBuffer(t)) + " FE"));
        }
        l.add(WikiLine.gap());
        l.add(WikiLine.head("FLUESSIGKEIT JE STUFE"));
        // Works like the power table but with the fluid methods and mB units. A fluid throughput
        // of 1000 would show as "1.000 mB/t".
        for (int t = 1; t <= 5; t++) {
            l.add(WikiLine.pair("T" + t,
                    zahl(TierStats.fluidThroughput(t)) + " mB/t, Puffer "
                            + zahl(TierStats.fluidBuffer(t)) + " mB"));
        }
        l.add(WikiLine.gap());
        l.add(WikiLine.head("WIE EIN BUENDEL ENTSTEHT"));
        l.add(WikiLine.text("Ein Kabel auf ein liegendes Kabel wird nicht daneben gesetzt, sondern in denselben Block gelegt. So entsteht aus zwei oder drei Kabeln ein Buendel: ein Block, mehrere Straenge, drei Farben."));
        l.add(WikiLine.text("Steckt der Strang schon drin, gilt der Block als voll - dasselbe Kabel ein zweites Mal landet ganz normal an der Nachbarseite. Zwei Stromkabel im selben Block gibt es also nicht, und eine Stufe laesst sich auch nicht durch Darueberlegen heben."));
        l.add(WikiLine.text("Eine Stufe aendern heisst: Buendel abbauen und neu legen. Beim Abbauen faellt JEDER Strang heraus, den der Block getragen hat, und zwar in seiner richtigen Stufe - ein Buendel aus Item-, T3-Strom- und T1-Fluessigkeitskabel gibt genau diese drei Kabel zurueck. Es geht nichts verloren."));
        l.add(WikiLine.text("Zum Netz gehoert ein Buendel nur ueber seine Item-Ader. Eine reine Stromleitung traegt Strom, verbindet aber keine Lager - das ist der Grund, warum man zwei getrennte Netze ueber dieselbe Stromschiene versorgen kann."));
        l.add(WikiLine.gap());
        l.add(WikiLine.text("Schleichen mit dem Schraubenschluessel in der Hand zeigt alle Kabel im Umkreis als farbige Balken durch Waende. Damit findest du die Leitung hinter der Wand, ohne sie aufzureissen. Ein Rechtsklick auf ein Kabel zeigt den Zustand des ganzen Netzes: Geraete, Kabel, Regale, Sorten, Muster und Strom."));
        return l;
    }

    // --- Speicher ----------------------------------------------------------

    private static List<WikiLine> speicher() {
        // Card capacities in this chapter are finished strings, not computed values. Item cards
        // grow by a factor of four from 1.024 to 262.144 SU, and fluid cards by four from 16 to
        // 4.096 buckets. If card sizes change elsewhere, these lines keep showing the old numbers
        // until they are edited.
        List<WikiLine> l = new ArrayList<>();
        l.add(WikiLine.head("PLATZ WIRD IN SU GERECHNET"));
        l.add(WikiLine.text("Eine Speichereinheit ist ein Gegenstand, nicht ein Stapel. 64 Pflastersteine belegen also 64 SU, nicht eins. Werkzeuge und Ruestung kosten doppelt, weil sie Haltbarkeit mitbringen."));
        l.add(WikiLine.text("Jede Karte fasst ausserdem hoechstens 63 verschiedene Sorten, egal wie viel Platz noch frei ist. Viele kleine Karten sind deshalb nicht dasselbe wie eine grosse."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("KARTEN"));
        // The labels use the German thousands dot by hand, matching what zahl would produce. For
        // example, 65536 formatted through zahl gives "65.536", the same text as written here.
        l.add(WikiLine.entry(it(ModItems.CARD_1K.get()), "1k-Karte", "1.024 SU"));
        l.add(WikiLine.entry(it(ModItems.CARD_4K.get()), "4k-Karte", "4.096 SU"));
        l.add(WikiLine.entry(it(ModItems.CARD_16K.get()), "16k-Karte", "16.384 SU"));
        l.add(WikiLine.entry(it(ModItems.CARD_64K.get()), "64k-Karte", "65.536 SU"));
        l.add(WikiLine.entry(it(ModItems.CARD_256K.get()), "256k-Karte", "262.144 SU"));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("FLUESSIGKEITS-KARTEN"));
        l.add(WikiLine.text("Dieselben Regale, nur fuer Fluessigkeit. Gerechnet wird in Eimern statt in SU, und auf eine Karte passen acht Sorten. Vorher wuchs der Fluessigkeitsspeicher nur dadurch, dass man mehr Tanks hinstellte."));
        // The bucket figures are 1/64 of the SU figure of the item card with the same name: 1.024
        // SU sits beside 16 buckets, and 262.144 SU beside 4.096.
        l.add(WikiLine.entry(it(ModItems.FLUID_CARD_1K.get()), "1k-Fluessigkeitskarte", "16 Eimer"));
        l.add(WikiLine.entry(it(ModItems.FLUID_CARD_4K.get()), "4k-Fluessigkeitskarte", "64 Eimer"));
        l.add(WikiLine.entry(it(ModItems.FLUID_CARD_16K.get()), "16k-Fluessigkeitskarte", "256 Eimer"));
        l.add(WikiLine.entry(it(ModItems.FLUID_CARD_64K.get()), "64k-Fluessigkeitskarte", "1.024 Eimer"));
        l.add(WikiLine.entry(it(ModItems.FLUID_CARD_256K.get()), "256k-Fluessigkeitskarte", "4.096 Eimer"));
        l.add(WikiLine.text("Eingelagert wird zuerst in die Karten, dann in die Tanks: die Karte ist der Speicher, den du dafuer gebaut hast, der Tank der Puffer an der Leitung. Ein Platz im Regal haelt entweder eine Speicherkarte oder eine Fluessigkeits-Karte."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("LAUFWERKSREGAL"));
        l.add(WikiLine.text("Das Regal nimmt die Karten auf und zeigt sie von aussen. Je hoeher die Stufe, desto mehr Karten passen hinein. Schleichen mit dem Schraubenschluessel OBEN zieht die oberste Karte wieder heraus; an den Seiten schaltet dieselbe Geste den Vorrang."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("EIN-/AUSGABE-SCHLEUSE"));
        l.add(WikiLine.entry(it(ModItems.IO_PORT.get()), "Schleuse",
                "Schaufelt zwischen Karte und Netz um - in beide Richtungen."));
        l.add(WikiLine.text("Eine volle Karte laesst sich von Hand nicht ausraeumen: ihr Inhalt ist nirgends anklickbar. Die Schleuse loest das. Karte links hineinlegen, und sie wandert leer nach rechts - der Inhalt liegt danach im Netz. Genau das braucht man beim Umstieg von einer kleinen auf eine grosse Karte."));
        l.add(WikiLine.text("Der Knopf im Fenster dreht die Richtung um: dann holt sie aus dem Netz, bis die Karte voll ist. Eine gefuellte Karte ist der Vorrat fuer eine Reise oder eine Sicherung ausserhalb des Netzes."));
        l.add(WikiLine.text("Ist das Netz voll, bleibt der Rest auf der Karte liegen und die Karte im Eingang - verloren geht dabei nichts. Ohne Strom steht die Schleuse still. Der Schraubenschluessel dreht die Richtung ebenfalls um."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("KARTEN-WERKBANK"));
        l.add(WikiLine.entry(it(ModItems.CELL_WORKBENCH.get()), "Karten-Werkbank",
                "Legt fest, welche Sorten auf eine Karte duerfen."));
        l.add(WikiLine.text("Ohne Festlegung wandert alles in die erstbeste Karte mit Platz. Wer eine Karte auf Pflastersteine festlegt, hat den Abraum getrennt - und die grosse Karte bleibt frei fuer das, was selten ist."));
        l.add(WikiLine.text("Karte einlegen, dann mit einem Item auf einen der neun Plaetze klicken. Das Item bleibt in der Hand. Der Knopf \"aus Inhalt uebernehmen\" nagelt eine gewachsene Karte auf genau das fest, was schon drin liegt."));
        l.add(WikiLine.text("Die Festlegung wirkt in beide Richtungen: fremde Sorten werden abgewiesen, und die eigenen Sorten wandern bevorzugt dorthin - auch dann, wenn sie schon in einer anderen Karte liegen."));
        l.add(WikiLine.text("Was vor der Festlegung schon auf der Karte war, bleibt darauf. Es laesst sich wie immer entnehmen, nur nicht mehr nachlegen. Eine Karte ohne Festlegung nimmt weiterhin alles an."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("BESTANDSANZEIGE"));
        l.add(WikiLine.entry(it(ModItems.STORAGE_MONITOR.get()), "Bestandsanzeige",
                "Haengt an der Wand und zeigt, wie viel von einer Sorte da ist."));
        l.add(WikiLine.text("Rechtsklick mit einem Item waehlt die Sorte - das Item bleibt in der Hand, es ist ein Geist wie die Filter an den Bussen. Rechtsklick mit leerer Hand loescht die Wahl wieder, der Schraubenschluessel auch."));
        l.add(WikiLine.text("Nachgezaehlt wird einmal pro Sekunde, und zum Bildschirm geht nur dann etwas, wenn sich die Zahl wirklich geaendert hat. Eine ganze Wand voller Anzeigen kostet im Ruhezustand nichts."));
        l.add(WikiLine.text("Steht statt einer Zahl ein Strich, fehlt das Netz oder der Strom - ein alter Stand bleibt nie stehen. Die Anzeige braucht Kabel an Rueckseite oder Rand; vorn ist die Scheibe, dort kommt kein Kabel an."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("SPEICHER-BUS"));
        l.add(WikiLine.text("Haengt eine Truhe, ein Fass oder eine fremde Maschine als Netzspeicher ein, ohne dass etwas umzieht. Der Inhalt taucht im Terminal auf und kostet KEINE SU - die Truhe bleibt die Truhe."));
        // The storage-bus table passes the slot count through zahl but appends the scan interval
        // unformatted. A value of 1200 slots would read "1.200 Faecher", while a scan interval of
        // 1200 ticks would read "1200 Ticks".
        for (int t = 1; t <= 5; t++) {
            l.add(WikiLine.pair("Speicher-Bus T" + t,
                    zahl(TierStats.storageMaxSlots(t)) + " Faecher, Nachlesen alle "
                            + TierStats.storageScanTicks(t) + " Ticks"));
        }
        l.add(WikiLine.gap());
        l.add(WikiLine.head("VORRANG BEIM EINLAGERN"));
        l.add(WikiLine.text("Jedes Laufwerksregal und jeder Speicher-Bus hat einen Vorrang. Wer hoeher steht, wird beim Einlagern frueher gefragt. Fuenf Stufen: ganz zuletzt, spaet, normal, frueh, zuerst."));
        l.add(WikiLine.text("Damit sagst du der Basis, was wohin soll: der Speicher-Bus auf der Abraumkiste auf \"ganz zuletzt\", das Regal mit den guten Sachen auf \"zuerst\"."));
        l.add(WikiLine.text("Am Regal: Schleichen + Schraubenschluessel an einer SEITE schaltet den Vorrang weiter. Oben bleibt es beim Auswerfen der obersten Karte. Am Speicher-Bus steht der Knopf unten im Fenster."));
        l.add(WikiLine.text("Bei gleichem Vorrang bleibt alles wie bisher. Wer nichts umstellt, merkt von der ganzen Sache nichts - und beim Einlagern wird die Liste wie immer der Reihe nach durchlaufen, der Vorrang kostet also keinen einzigen Vergleich."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("FUNK: DAS TERMINAL IN DER TASCHE"));
        l.add(WikiLine.entry(it(ModItems.WIRELESS_POINT_T1.get()), "Funk-Zugangspunkt",
                "Ein Block am Netz. Er strahlt das Terminal in die Umgebung."));
        l.add(WikiLine.entry(it(ModItems.WIRELESS_TERMINAL.get()), "Funk-Terminal",
                "In der Hand. Rechtsklick oeffnet dasselbe Fenster wie am Pult."));
        l.add(WikiLine.text("Erst koppeln: Funk-Terminal in die Hand, Rechtsklick auf einen Zugangspunkt. Danach oeffnet ein Rechtsklick in die Luft das Terminal, solange du in Reichweite bist. Gekoppelt wird von Hand, damit klar ist, an welchem Netz du haengst, wenn du mehrere hast."));
        // Both range and drain are concatenated without zahl, so they appear with no thousands
        // dot. A range of 1500 would read "1500 Bloecke".
        for (int t = 1; t <= 5; t++) {
            l.add(WikiLine.pair("Zugangspunkt T" + t,
                    TierStats.wirelessRange(t) + " Bloecke Reichweite, offenes Fenster "
                            + TierStats.wirelessDrainPerSecond(t) + " FE/s"));
        }
        l.add(WikiLine.text("Die Stufe des Punkts ist zugleich die Stufe des Fensters: an einem T1-Punkt gibt es das schlichte Terminal, ab T3 die Netzuebersicht, ab T4 die Bus-Liste."));
        l.add(WikiLine.text("Laeufst du aus der Reichweite heraus, faellt das Fenster zu. Gerechnet wird in Luftlinie, also zaehlt auch die Hoehe mit. Geschlossen kostet ein Zugangspunkt nur den Geraetesatz wie jeder andere Block."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("UEBER DIE WELTEN HINWEG"));
        l.add(WikiLine.entry(it(ModItems.DIMENSION_POINT.get()), "Dimensions-Zugangspunkt",
                "Kein Stufen-Block. Erreichbar aus jeder Welt, ohne Entfernungsgrenze."));
        l.add(WikiLine.text("Ein gewoehnlicher Funkpunkt reicht nur so weit, wie seine Reichweite in Bloecken sagt - und zwischen zwei Welten gibt es keine Entfernung. Der Dimensions-Zugangspunkt ist der Block fuer diesen Fall: gekoppelt wird genauso, aber danach oeffnet das Funk-Terminal auch im Nether oder im Ende."));
        // Only the drain figure is read from TierStats here. The comparison "doppelt so viel wie
        // der T5-Punkt" is fixed wording and is not computed from wirelessDrainPerSecond(5), so it
        // has to be checked by hand when either value changes.
        l.add(WikiLine.text("Dafuer bezahlt er zweierlei. Erstens Strom: "
                + TierStats.dimensionDrainPerSecond()
                + " FE/s, solange das Fenster offen ist - doppelt so viel wie der T5-Punkt."));
        l.add(WikiLine.text("Zweitens, und das ist das Wichtigere: er haelt die Chunks seines Netzes geladen. Ohne das wuerde das Fenster nur dann etwas zeigen, wenn zufaellig jemand am Lager steht - und ein Lager, das nur manchmal antwortet, ist schlimmer als keines. Der Schraubenschluessel sagt dir, wie viele Chunks das gerade sind."));
        // The 64-chunk limit is a literal in the text and is not read from any constant.
        l.add(WikiLine.pair("Grenze", "64 Chunks - darueber haelt er nur sich selbst"));
        l.add(WikiLine.text("Liegt dein Netz ueber dieser Grenze, sagt der Schraubenschluessel das deutlich. Dann ist der Aufbau zu weit verteilt fuer einen Anker; dafuer gibt es Chunklader. Abgebaut gibt der Punkt alle Chunks sofort wieder frei."));
        return l;
    }

    // --- Strom -------------------------------------------------------------

    private static List<WikiLine> strom() {
        // The power chapter reads most of its figures from TierStats. Its one branch depends on
        // whether energy is switched on in the config.
        List<WikiLine> l = new ArrayList<>();
        l.add(WikiLine.head("FE - WIE UEBERALL"));
        l.add(WikiLine.text("Das Netz rechnet in FE, derselben Einheit wie die grossen Technik-Mods. Du kannst also genauso gut mit fremden Generatoren einspeisen."));
        // The warning line is added only when TierStats.energyEnabled() returns false. With energy
        // on, the chapter has one row fewer. The leading section sign followed by "e" is
        // Minecraft's legacy formatting code for yellow text.
        if (!TierStats.energyEnabled()) {
            l.add(WikiLine.text("§eAuf diesem Server ist Energie in der Config abgeschaltet - der Controller laeuft ohne Verbrauch."));
        }
        // The idle load comes from TierStats.idleMilli and is converted to text by
        // TierStats.formatMilli, not by zahl. Only " FE/t" is appended here.
        l.add(WikiLine.pair("Grundlast des Controllers",
                TierStats.formatMilli(TierStats.idleMilli()) + " FE/t"));
        l.add(WikiLine.text("Die Grundlast fliesst erst, wenn mindestens EIN Geraet am Netz haengt. Ein Controller mit nichts als Kabeln kostet nichts - es gibt ja nichts zu betreiben. Kabel und weitere Controller zaehlen dabei nicht als Geraet."));
        l.add(WikiLine.text("Deshalb kann man erst bauen und dann den Strom nachliefern, statt vom ersten Block an Kohle zu verfeuern. Was das Netz in diesem Moment wirklich zieht, steht im Terminal und sagt dir der Schraubenschluessel am Controller."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("CONTROLLER JE STUFE"));
        // Each controller row joins four values: the buffer through zahl, the device limit
        // unformatted, and the per-device cost through formatMilli. A buffer of 50000 and a limit
        // of 32 would read "50.000 FE Puffer, 32 Geraete, …".
        for (int t = 1; t <= 5; t++) {
            l.add(WikiLine.pair("T" + t,
                    zahl(TierStats.energyCapacity(t)) + " FE Puffer, "
                            + TierStats.maxDevices(t) + " Geraete, "
                            + TierStats.formatMilli(TierStats.energyPerDeviceMilli(t))
                            + " FE/t je Geraet"));
        }
        l.add(WikiLine.text("Mehrere Controller in einem Netz sind erlaubt: Puffer und Geraetelimits addieren sich. Wird das Limit ueberschritten, schaltet das Netz ab."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("ERZEUGER"));
        // The solar and burner tables print the raw output per tier with no grouping separator.
        // The burner loop after the gap has no heading of its own and sits under the same ERZEUGER
        // heading.
        for (int t = 1; t <= 5; t++) {
            l.add(WikiLine.pair("Solarpanel T" + t,
                    TierStats.solarOutput(t) + " FE/t bei klarem Himmel"));
        }
        // The weather percentages (40 for rain, 20 for thunder) are fixed text and are not read
        // from TierStats.
        l.add(WikiLine.text("Bei Regen 40 Prozent, bei Gewitter 20, nachts nichts. Es braucht freien Himmel."));
        l.add(WikiLine.gap());
        for (int t = 1; t <= 5; t++) {
            l.add(WikiLine.pair("Verbrenner T" + t,
                    TierStats.burnerOutput(t) + " FE/t, solange Brennstoff brennt"));
        }
        l.add(WikiLine.gap());
        l.add(WikiLine.head("AKKU"));
        l.add(WikiLine.text("Akkus werden nicht hochgestuft, sondern erweitert: nebeneinander gesetzte Akkus gleichen ihren Inhalt aus und bilden eine Bank."));
        // Battery capacity goes through zahl and is described per block, matching the preceding
        // sentence that neighbouring batteries form a bank and are not upgraded.
        for (int t = 1; t <= 5; t++) {
            l.add(WikiLine.pair("Akku T" + t,
                    zahl(TierStats.batteryCapacity(t)) + " FE je Block"));
        }
        return l;
    }

    // --- Maschinen ---------------------------------------------------------

    private static List<WikiLine> maschinen() {
        // The machine chapter derives energy per operation by multiplying a duration with a cost
        // read from TierStats. Smelter and press use the same pattern.
        List<WikiLine> l = new ArrayList<>();
        l.add(WikiLine.head("SCHMELZE - TEMPO"));
        l.add(WikiLine.entry(it(ModItems.QUANTUM_SMELTER_T1.get()), "TQ-Schmelze",
                "Nimmt alles an, was in einen Ofen passt, laeuft aber mit Strom. Aus Roherz und Erzbloecken holt sie das Doppelte heraus."));
        // Duration and energy come from the same tick count. With 200 ticks and a cost of 10, sek
        // shows "10,00" seconds and the product 2000 shows as "2.000" FE. The product is computed
        // before zahl receives it, so the number shown is duration times cost.
        for (int t = 1; t <= 5; t++) {
            int ticks = TierStats.smelterTicks(t);
            l.add(WikiLine.pair("T" + t,
                    sek(ticks) + " s je Stueck, "
                            + zahl(ticks * TierStats.smelterCost(t)) + " FE"));
        }
        l.add(WikiLine.gap());
        l.add(WikiLine.head("PRESSE - AUSBEUTE"));
        l.add(WikiLine.entry(it(ModItems.QUANTUM_PRESS_T1.get()), "TQ-Presse",
                "Macht aus Erz Staub, und zwar mehr Staub als das Erz Barren gaebe. Der Staub wandert danach in den Ofen."));
        l.add(WikiLine.text("Sie ist das Gegenstueck zur Schmelze: die Schmelze wird schneller, die Presse ergiebiger. Erz wird billig, Strom teuer."));
        // The press row shows the yield factor and the energy per operation but no duration. The
        // tick count is read only to compute ticks × pressCost, so a press of 100 ticks at cost 20
        // reads "… 2.000 FE".
        for (int t = 1; t <= 5; t++) {
            int ticks = TierStats.pressTicks(t);
            l.add(WikiLine.pair("T" + t,
                    TierStats.pressYield(t) + "x Staub je Erz, "
                            + zahl(ticks * TierStats.pressCost(t)) + " FE"));
        }
        l.add(WikiLine.text("Sie frisst jedes Erz, auch aus fremden Mods - sie liest die Tags des Eingangs, statt eine Rezeptliste zu fuehren. Bei fremdem Erz bekommst du auch dessen Staub."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("TANK"));
        l.add(WikiLine.entry(it(ModItems.QUANTUM_TANK_T1.get()), "TQ-Tank",
                "Haelt eine Fluessigkeit. Beruehrt er ein Kabel mit Item-Ader, gehoert er zum Netz und taucht im Terminal in der FLU-Ansicht auf."));
        // The bucket count uses integer division, because tankCapacity has to return an integral
        // type to be passed to zahl(long). Any remainder below 1000 mB is dropped: 16000 gives
        // "16.000 mB (16 Eimer)", and 1500 would give "1.500 mB (1 Eimer)".
        for (int t = 1; t <= 5; t++) {
            l.add(WikiLine.pair("T" + t,
                    zahl(TierStats.tankCapacity(t)) + " mB (" + TierStats.tankCapacity(t) / 1000 + " Eimer)"));
        }
        l.add(WikiLine.gap());
        l.add(WikiLine.head("SEITENWAHL AN MASCHINEN"));
        l.add(WikiLine.text("Jede Maschine von uns gibt ab Werk an allen sechs Seiten alles heraus. In einer gewachsenen Anlage ist das laestig: der Verbrenner speist den Akku UND das Kabel, die Presse schiebt den Staub in den erstbesten Trichter statt in den gewollten."));
        l.add(WikiLine.text("Schleichen + Rechtsklick mit dem Schraubenschluessel auf eine Seite schaltet genau diese Seite weiter: alles - zu - Strom - Items - Fluessigkeit - und wieder von vorn. Ein normaler Rechtsklick zeigt an, wie es gerade steht."));
        l.add(WikiLine.text("Was eine Seite nicht durchlaesst, ist dort gar nicht mehr vorhanden: der Nachbar sieht keinen Anschluss, kein Kabel rastet ein, kein Trichter zieht. Das gilt in beide Richtungen - eine zugedrehte Seite nimmt auch nichts mehr an."));
        l.add(WikiLine.text("Die Maschine selbst bleibt davon unberuehrt, und Akkus gleichen sich untereinander weiter aus. Steht alles auf \"alles\", kostet die Seitenwahl nichts - nicht im Tick und nicht in der Weltdatei."));
        l.add(WikiLine.text("Es gilt nur fuer unsere eigenen Maschinen. Fremde Bloecke bringen ihre eigene Regel mit, daran drehen wir nicht."));
        return l;
    }

    // --- Automatisierung ---------------------------------------------------

    private static List<WikiLine> automatisierung() {
        // The automation chapter is mostly fixed prose. Its figures come from
        // TierStats.transferPerSecond and stockFromTier, and the redstone clock's fastest interval
        // comes from RedstoneClockBlockEntity.
        List<WikiLine> l = new ArrayList<>();
        l.add(WikiLine.head("BUSSE"));
        l.add(WikiLine.text("Busse sitzen an der Seite eines Blocks und arbeiten fuer dich. Rechtsklick oeffnet ihr Fenster mit Filterplaetzen, Kartenplaetzen und Redstone-Schalter."));
        l.add(WikiLine.entry(it(ModItems.IMPORT_BUS_T1.get()), "Import-Bus",
                "Holt aus einer Kiste ins Netz."));
        l.add(WikiLine.entry(it(ModItems.EXPORT_BUS_T1.get()), "Export-Bus",
                "Schiebt aus dem Netz in eine Kiste."));
        l.add(WikiLine.entry(it(ModItems.REPAIR_BUS_T1.get()), "Reparatur-Bus",
                "Stellt beschaedigte Werkzeuge direkt im Bestand wieder her - ohne Amboss, ohne XP."));
        l.add(WikiLine.entry(it(ModItems.STORAGE_BUS_T1.get()), "Speicher-Bus",
                "Haengt eine fremde Kiste als Netzspeicher ein."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("TEMPO JE STUFE"));
        // Writes one speed row per bus tier with the raw items-per-second value and no grouping.
        for (int t = 1; t <= 5; t++) {
            l.add(WikiLine.pair("Bus T" + t,
                    TierStats.transferPerSecond(t) + " Items pro Sekunde"));
        }
        l.add(WikiLine.gap());
        l.add(WikiLine.head("SEITENWAHL AM BUS"));
        l.add(WikiLine.text("Ein Vanilla-Ofen nimmt von oben Brenngut, von der Seite Brennstoff und gibt nur nach unten aus. Deshalb hat jeder Bus einen Seitenwaehler und zeigt live, wie viele Faecher er von dort aus erreicht. Steht da 0, stimmt die Seite nicht."));
        l.add(WikiLine.text("Das ist der haeufigste Grund, warum ein Import-Bus scheinbar nichts tut: oben am Ofen sieht er nur den Eingang und findet dort nichts zum Mitnehmen. Er muss UNTEN sitzen, dann holt er die fertigen Barren. Ohne Filter nimmt ein Import-Bus alles, was er erreicht - liegt also nichts im Netz, ist fast immer die Seite das Problem und nicht der Filter."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("SOLLMENGE"));
        // The tier from which the target-amount feature applies is inserted from
        // TierStats.stockFromTier, so the sentence follows that value instead of naming a fixed
        // tier.
        l.add(WikiLine.text("Die Menge im Filterplatz eines Export-Busses ist die Sollmenge: er haelt das Ziel auf diesem Stand, statt es vollzustopfen. Das kann ein Bus ab Stufe "
                + TierStats.stockFromTier() + "."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("DIE BEIDEN EBENEN"));
        l.add(WikiLine.text("Ein Bus braucht eine Kiste oder eine Maschine vor sich. Die beiden Ebenen nicht - ihr Gegenueber ist die Welt. Sonst sind sie ganz normale Busse: gleiche Bauform, gleiches Fenster, gleiche Filter und Karten."));
        l.add(WikiLine.entry(it(ModItems.SUCTION_PLANE_T1.get()), "Saugebene",
                "Zieht alles ins Netz, was vor ihr liegt."));
        l.add(WikiLine.text("Fuer Farmen und Mob-Grinder: was in den Wuerfel vor ihr faellt, landet im Bestand. Ohne Filter nimmt sie alles, mit Filter nur das Eingestellte - der Rest bleibt liegen."));
        l.add(WikiLine.gap());
        l.add(WikiLine.entry(it(ModItems.FORMATION_PLANE_T1.get()), "Formungsebene",
                "Gibt aus dem Netz in die Welt ab."));
        l.add(WikiLine.text("Was sie abgibt, sagt der Filter - ohne Filter steht sie still. Ein Block wird gesetzt, sobald der Platz davor frei ist; damit fuellt man Loecher oder legt einen Weg. Alles andere wird fallen gelassen, ohne Schwung, damit es im Trichter darunter landet und nicht danebenspringt."));
        l.add(WikiLine.text("Bloecke werden nur gesetzt, nie geworfen. Und nachgelegt wird erst, wenn der vorige Stapel weg ist. Beides ist Absicht: sonst wuerde eine vergessene Ebene den halben Bestand in die Landschaft kippen."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("FLUESSIGKEITS-BUSSE"));
        l.add(WikiLine.entry(it(ModItems.FLUID_IMPORT_BUS_T1.get()), "Fluid-Import-Bus",
                "Holt Fluessigkeit aus dem Block davor ins Netz."));
        l.add(WikiLine.entry(it(ModItems.FLUID_EXPORT_BUS_T1.get()), "Fluid-Export-Bus",
                "Schiebt Fluessigkeit aus dem Netz in den Block davor."));
        l.add(WikiLine.text("Der Filter ist ein Eimer: leg einen Wassereimer in den Filterplatz, und es geht um Wasser. Der Eimer bleibt dabei ein Geist und wird nie verbraucht - gelesen wird nur, welche Sorte er meint. Damit taugen auch Behaelter fremder Mods als Filter."));
        l.add(WikiLine.text("Der Import-Bus nimmt ohne Filter alles. Der Export-Bus braucht einen, sonst wuesste er nicht, was er schieben soll, und steht still."));
        // Tier 3 serves only as the worked example, and the same transferPerSecond(3) value is
        // inserted twice. This shows that the fluid bus moves the same number of buckets per
        // second as the item bus moves items; a value of 8 would read "8 Items … 8 Eimer pro
        // Sekunde".
        l.add(WikiLine.text("Tempo: ein Eimer je Item. Ein Bus, der sonst "
                + TierStats.transferPerSecond(3) + " Items pro Sekunde bewegt, bewegt hier "
                + TierStats.transferPerSecond(3) + " Eimer pro Sekunde."));
        l.add(WikiLine.text("Sie sind fuer FREMDE Tanks und Maschinen da. Ein TQ-Tank am selben Netz ist schon der Netzspeicher - da waere ein Fluid-Bus nur ein Umweg im Kreis."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("DIE SCHNITTSTELLE"));
        l.add(WikiLine.entry(it(ModItems.INTERFACE.get()), "Schnittstelle",
                "Neun Faecher, die eine Maschine fuer ein ganz gewoehnliches Inventar haelt."));
        l.add(WikiLine.text("Busse greifen in eine Maschine hinein. Die Schnittstelle macht es umgekehrt: sie legt sich als Inventar hin, und die Maschine bedient sich selbst. Ein Trichter zieht daraus, ein Ofen wird daraus gespeist, eine Maschine legt ihr Ergebnis hinein."));
        l.add(WikiLine.text("Oben im Fenster stehen neun Geisterplaetze: was dort liegt, wird vorraetig gehalten, und die ANZAHL in deiner Hand ist die Sollmenge. Was im Fach fehlt, holt sie aus dem Netz nach."));
        l.add(WikiLine.text("Was drinliegt und NICHT in der Vorgabe steht, wandert ins Netz - das ist der Rueckweg fuer das Ergebnis. Ohne Vorgabe ist sie damit ein reiner Einwurf: alles, was hineinkommt, verschwindet in den Bestand."));
        l.add(WikiLine.text("Beispiel Ofen: Schnittstelle daneben, Vorgabe auf 64 Kohle und 64 Erz, zwei Trichter dazwischen. Der Ofen zieht sich, was er braucht, und schiebt die Barren zurueck; das Netz haelt den Nachschub nach, ohne dass du zusiehst."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("AUFRUEST-KARTEN"));
        l.add(WikiLine.entry(it(ModItems.UPGRADE_SPEED.get()), "Geschwindigkeit",
                "Verdoppelt das Tempo, mehrfach nutzbar."));
        l.add(WikiLine.entry(it(ModItems.UPGRADE_FILTER.get()), "Filter",
                "Vier zusaetzliche Filterplaetze."));
        l.add(WikiLine.entry(it(ModItems.UPGRADE_FUZZY.get()), "Unschaerfe",
                "Der Filter ignoriert Abnutzung und NBT."));
        l.add(WikiLine.entry(it(ModItems.UPGRADE_CRAFTING.get()), "Handwerk",
                "Der Bus bestellt nach, was ihm ausgeht."));
        l.add(WikiLine.entry(it(ModItems.UPGRADE_VOID.get()), "Ueberlauf",
                "Im Speicher-Bus: was nirgends mehr hinpasst, wird vernichtet."));
        l.add(WikiLine.text("Wie viele Karten hineinpassen, sagt die Stufe des Busses. Was die Handwerks-Karte tut, steht im Kapitel Autocrafting."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("DIE UEBERLAUF-KARTE"));
        l.add(WikiLine.text("Fuer Kies-, Pflasterstein- und Mob-Farmen, die sonst das halbe Lager zumuellen. Sie greift WIRKLICH erst am Ende: jedes Regal, jede festgelegte Karte und jeder andere Speicher-Bus hat vorher abgelehnt. Was dann noch uebrig ist, verschwindet."));
        l.add(WikiLine.text("Mit Filter vernichtet der Bus nur das Gefilterte - wer ihn auf Pflasterstein stellt, will Pflasterstein loswerden und nicht sein Diamantenlager. OHNE Filter vernichtet er alles, was bis zu ihm durchkommt; dann ist er ausdruecklich als Muelleimer aufgestellt."));
        l.add(WikiLine.text("Der Schraubenschluessel sagt am Bus in Rot, dass die Karte steckt. Steckt sie in einem anderen Bus als dem Speicher-Bus, steht dort \"ohne Wirkung\" - sie hat dort nichts zu vernichten."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("REDSTONE: DIE BEIDEN SCHALTER"));
        l.add(WikiLine.text("Jeder Bus hat einen Redstone-Schalter in seinem Fenster. Was das Signal dafuer gibt, sind diese zwei Bloecke - einer nach der Uhr, einer nach dem Bestand."));
        l.add(WikiLine.entry(it(ModItems.REDSTONE_CLOCK_T1.get()), "Programmierbare Redstone-Uhr",
                "Gibt im festen Takt einen kurzen Puls. Schleichen + Schraubenschluessel schaltet den Takt weiter, der Rechtsklick zeigt Takt, Pulslaenge und das schnellste Moegliche."));
        // The list of selectable intervals (100 down to 2 ticks) is fixed text and is not read
        // from RedstoneClockBlockEntity. Only the per-tier minimum below is taken from the code.
        l.add(WikiLine.text("Die waehlbaren Takte sind 100, 80, 60, 40, 20, 10, 5 und 2 Ticks. Wie weit nach unten du kommst, sagt die Stufe - eine neu gesetzte Uhr faengt gemuetlich an und wird erst durch Weiterschalten schnell."));
        // Reads each tier's fastest interval from RedstoneClockBlockEntity and shows it both in
        // ticks and as seconds through sek. An interval of 5 ticks reads "5 Ticks (0,25 s)".
        for (int t = 1; t <= 5; t++) {
            int min = RedstoneClockBlockEntity.minIntervalForTier(t);
            l.add(WikiLine.pair("Uhr T" + t, "schnellster Takt " + min + " Ticks ("
                    + sek(min) + " s)"));
        }
        l.add(WikiLine.entry(it(ModItems.REDSTONE_CLOCK_CARD.get()), "Uhr-Aufwertungskarte",
                "Rechtsklick auf eine Uhr: sie darf einen Schritt schneller takten, als ihre Stufe allein erlaubt. Bis zu 2 Karten je Uhr."));
        // The claim that a T1 clock with two cards behaves like T3 is fixed wording and is not
        // derived from minIntervalForTier. It depends on the interval steps of that method staying
        // as they are.
        l.add(WikiLine.text("Damit kommt eine gesetzte Uhr schneller, ohne gegen eine hoehere Stufe getauscht zu werden - eine T1-Uhr mit zwei Karten taktet wie eine T3. Unter 2 Ticks geht auch mit Karten nichts. Schleichen + Rechtsklick holt eine Karte zurueck, und beim Abbauen fallen alle wieder heraus."));
        l.add(WikiLine.text("Sie haengt am Netz wie jeder andere Block und zaehlt gegen das Geraetelimit. Rechnen muss sie nichts: ein Zaehler je Tick, und geschrieben wird nur, wenn das Signal wirklich umspringt."));
        l.add(WikiLine.gap());
        l.add(WikiLine.entry(it(ModItems.LEVEL_EMITTER.get()), "Pegelwaechter",
                "Beobachtet EINE Sorte im Netz und schaltet Redstone an der Schwelle."));
        l.add(WikiLine.text("Im Fenster liegt ein Filterplatz, daneben die Schwelle und die Regel. Das Item im Filter ist ein Geist wie an den Bussen - es wird nur gelesen, nie verbraucht."));
        l.add(WikiLine.pair("Signal unter N", "der Normalfall: es fehlt etwas, also lauf los"));
        l.add(WikiLine.pair("Signal ab N", "umgekehrt: es ist genug da, also halt an"));
        // The upper bound is the literal 9999999L formatted through zahl to "9.999.999". It is
        // typed here and not taken from the level emitter.
        l.add(WikiLine.pair("Schwelle", "1 bis " + zahl(9999999L)
                + " Stueck"));
        l.add(WikiLine.text("Ohne Netz, ohne Strom oder ohne Sorte im Filter bleibt er STILL. Das ist Absicht: ein abgeschalteter Waechter wuerde sonst \"es fehlt alles\" melden und die halbe Basis anwerfen."));
        l.add(WikiLine.text("Er fuellt selbst nichts nach - das ist Sache des Export-Busses oder der Handwerks-Karte. Er sagt nur, wann es soweit ist. Der Schraubenschluessel zeigt dir Sorte, Schwelle, Regel und den Bestand in einer Zeile."));
        return l;
    }

    // --- Autocrafting --------------------------------------------------------

    private static List<WikiLine> autocrafting() {
        // The autocrafting chapter holds only fixed text and item icons; nothing in it is read
        // from TierStats. The five blocks are listed in the order a job passes through them:
        // encoder, provider, core, assembler, storage.
        List<WikiLine> l = new ArrayList<>();
        l.add(WikiLine.head("AUTOCRAFTING"));
        l.add(WikiLine.text("Fuenf Bloecke, und das Netz stellt selbst her. Jeder hat eine Aufgabe, keiner kann die des anderen:"));
        l.add(WikiLine.entry(it(ModItems.PATTERN_ENCODER.get()), "Muster-Kodierer",
                "Schreibt ein Rezept auf ein Muster - Werkbank oder Ofen."));
        l.add(WikiLine.entry(it(ModItems.PATTERN_PROVIDER.get()), "Muster-Bereitsteller",
                "Haelt die Muster ins Netz. Was hier steckt, kann das Netz herstellen."));
        l.add(WikiLine.entry(it(ModItems.CRAFTING_CORE.get()), "Handwerks-Kern",
                "Nimmt den Auftrag an und arbeitet ihn ab. Einer je Auftrag."));
        l.add(WikiLine.entry(it(ModItems.ASSEMBLER_T1.get()), "Montage-Einheit",
                "Gibt das Tempo vor: Schritte pro Sekunde."));
        l.add(WikiLine.entry(it(ModItems.CRAFT_STORAGE_T1.get()), "Handwerks-Speicher",
                "Gibt vor, wie gross ein Auftrag werden darf."));
        l.add(WikiLine.text("Dazu kommt der Zettel, der durch alle fuenf wandert:"));
        // The pattern entry uses the item fetched as ModItems.PATTERN for its icon, and the text
        // notes that blank and written patterns are the same item.
        l.add(WikiLine.entry(it(ModItems.PATTERN.get()), "Leeres Muster",
                "Leer und beschrieben sind dasselbe Item - der Unterschied steckt in den Daten, und der Tooltip sagt, was darauf steht. Beschrieben wird es im Kodierer, gelesen im Bereitsteller."));
        l.add(WikiLine.gap());
        l.add(WikiLine.text("Bestellt wird im Terminal ab Stufe 3. Sorten, die das Netz herstellen kann, von denen aber nichts da ist, stehen trotzdem im Raster - statt einer Stueckzahl steht \"Craft\" darin. Rechtsklick darauf oeffnet die Mengenwahl: drei Knoepfe und ein Feld fuer alles darueber."));
        l.add(WikiLine.text("Geplant wird einmal beim Auftragen, nicht im Tick. Danach laeuft nur noch die Liste ab - deshalb kostet ein laufender Auftrag kaum etwas, auch wenn er tausend Schritte hat."));
        l.add(WikiLine.text("Zwischenergebnisse bleiben im Auftrag selbst und wandern nicht ins Netz. Sonst koennte ein Export-Bus die halbfertigen Bretter wegtragen, waehrend der Auftrag noch laeuft."));
        l.add(WikiLine.text("Ist der Auftrag fertig, erscheint oben rechts eine Einblendung mit Bild und Menge - du musst also nicht am Terminal warten. Sie geht nur an den, der bestellt hat; wer gerade ausgeloggt war, bekommt sie nicht mehr."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("DIE AUFTRAGSLISTE"));
        l.add(WikiLine.text("Der Knopf AUFT in der Werkzeugleiste zeigt, was das Netz gerade herstellt - einen Eintrag je Handwerks-Kern, mit Bild, Menge, Schrittzahl und Balken. Es gibt ihn ab Terminal-Stufe 3, also genau ab der Stufe, ab der man bestellen kann."));
        l.add(WikiLine.text("Auch freie Kerne stehen in der Liste, mit ihren Koordinaten. Das ist kein Platzverbrauch, sondern die Antwort auf die haeufigere Frage: wo stehen meine Kerne, und warum nimmt keiner den Auftrag an."));
        l.add(WikiLine.text("Wird der Balken rot, steht der Auftrag: daneben steht, woran es liegt - meist fehlt eine Zutat, die niemand nachliefert. Der Auftrag bleibt dann stehen, bis die Zutat da ist oder du abbrichst."));
        l.add(WikiLine.text("Das rote [X] bricht ab. Was im Zwischenlager des Auftrags liegt, wandert dabei zurueck ins Netz - die halbfertigen Bretter sind also nicht verloren. Abbrechen darf, wer auch bestellen darf; der Strom fuer die schon gemachten Schritte ist weg."));
        l.add(WikiLine.text("Die Liste fliesst nur, solange jemand hinsieht. Ist die Ansicht zu, schickt der Server dafuer kein einziges Paket - genau wie bei NET, FLU und AUT."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("DIE HANDWERKS-KARTE"));
        l.add(WikiLine.text("Sie macht aus einem Export-Bus eine Anlage, die sich selbst versorgt. Gibt das Netz seine Sorte nicht mehr her, gibt der Bus sie beim Handwerks-Kern in Auftrag - genau so, wie du es am Terminal taetest."));
        l.add(WikiLine.text("Beispiel: Export-Bus an der Schmelze, Filter auf Eisenstaub, Sollmenge 64, Handwerks-Karte dazu. Geht der Staub aus, laeuft die Presse an, und die Schmelze bekommt Nachschub, ohne dass jemand danach sieht."));
        l.add(WikiLine.text("Drei Dinge, damit es nicht ausufert: es wird hoechstens alle zwei Sekunden bestellt, nie zweimal dieselbe Sorte gleichzeitig, und ohne Muster im Netz gar nicht. Was bestellt wird, ist die Luecke zur Sollmenge, sonst ein Stapel."));
        l.add(WikiLine.text("In jedem anderen Bus liegt die Karte nur herum - nur der Export-Bus weiss, was ihm fehlt. Der Status sagt das auch so."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("REZEPT-BETRACHTER: JEI UND EMI"));
        l.add(WikiLine.text("Beide werden unterstuetzt, und zwar beide gleich. Liegt einer von ihnen im Modsordner, bekommt das Terminal den \"+\"-Knopf an jedem Rezept: ein Klick legt die Zutaten ins Handwerksraster. Liegt keiner da, fehlt nur der Knopf - alles andere funktioniert wie immer."));
        l.add(WikiLine.text("Gefuellt wird ZUERST aus dem Netz und erst danach aus den eigenen Taschen. Das ist der Sinn eines Lagerterminals: es greift nur dann in die Hosentasche, wenn das Netz die Sorte wirklich nicht hat."));
        l.add(WikiLine.text("Mit Shift wird so oft gelegt, wie die knappste Zutat reicht - hoechstens ein Stapel je Platz. Was im Raster lag, geht vorher ins Netz zurueck, damit sich kein Rest des letzten Rezepts untermischt."));
        l.add(WikiLine.text("Fehlt etwas, sagt es die Chatzeile mit Namen, und der Rest liegt trotzdem schon da. Das Raster selbst gibt es ab Terminal-Stufe 2."));
        l.add(WikiLine.text("Dem Client wird dabei nicht geglaubt: er darf vorschlagen, welche Sorte genommen wird, aber Rechte und Bestand prueft der Server noch einmal selbst. Ohne das Recht \"Entnehmen\" legt der Knopf gar nichts hin und sagt es dir."));
        return l;
    }

    // --- Stufenkarten ------------------------------------------------------

    private static List<WikiLine> stufenkarten() {
        // The tier-card chapter is fixed text. Its lists of tiered and untiered blocks are typed
        // by hand, so a new machine needs to be added to one of the two sentences.
        List<WikiLine> l = new ArrayList<>();
        l.add(WikiLine.head("EINE STUFE HOEHER, OHNE ABRISS"));
        l.add(WikiLine.text("Karte in die Hand, Rechtsklick auf die Maschine - sie steht danach eine Stufe hoeher da, mit allem, was drin war. Kein Abbauen, kein Zurueckraeumen."));
        l.add(WikiLine.gap());
        // Each card entry names a single step from tier n−1 to tier n. Cards II to V cover the
        // four steps between the five tiers used in the tier tables elsewhere.
        l.add(WikiLine.entry(it(ModItems.TIER_CARD_2.get()), "Stufenkarte II", "Hebt von T1 auf T2."));
        l.add(WikiLine.entry(it(ModItems.TIER_CARD_3.get()), "Stufenkarte III", "Hebt von T2 auf T3."));
        l.add(WikiLine.entry(it(ModItems.TIER_CARD_4.get()), "Stufenkarte IV", "Hebt von T3 auf T4."));
        l.add(WikiLine.entry(it(ModItems.TIER_CARD_5.get()), "Stufenkarte V", "Hebt von T4 auf T5."));
        l.add(WikiLine.gap());
        l.add(WikiLine.text("Sie gilt fuer jede Maschine mit Stufen: Controller, Regale, Terminals, alle Busse, die beiden Ebenen, Funk-Zugangspunkte, Redstone-Uhr, Solarpanel, Verbrenner, Akku, Montage-Einheit, Handwerks-Speicher, Tank, Schmelze und Presse."));
        l.add(WikiLine.text("Ohne Stufen und damit ohne Karte sind: Item-Kabel, Pegelwaechter, Schnittstelle, Schleuse, Karten-Werkbank, Bestandsanzeige, Sicherheitsterminal, Muster-Kodierer, Muster-Bereitsteller, Handwerks-Kern und der Dimensions-Zugangspunkt."));
        l.add(WikiLine.text("Eine Karte hebt immer genau eine Stufe. Passt sie nicht, sagt sie es dir und bleibt in der Hand - verbraucht wird sie nur, wenn es geklappt hat."));
        l.add(WikiLine.text("Kabel haben keine Stufenkarten. Eine hoehere Stromstufe bekommt eine Leitung nicht durch Darueberlegen, sondern nur durch Abbauen und Neulegen - beim Abbauen fallen alle Straenge des Buendels wieder heraus, es geht also nichts verloren."));
        return l;
    }

    // --- Laerm -------------------------------------------------------------

    private static List<WikiLine> laerm() {
        // The noise chapter reads sound intervals from MachineSound and muffling levels from
        // IMuffleable, so the figures follow those classes.
        List<WikiLine> l = new ArrayList<>();
        l.add(WikiLine.head("WER KLINGT WIE"));
        l.add(WikiLine.text("Maschinen geben Laut, solange sie arbeiten - nicht bei jedem Tick, sondern im Takt. Gleiche Maschinen nebeneinander sind gegeneinander versetzt, sonst schlagen zehn Schmelzen wie ein einziger Block."));
        l.add(WikiLine.gap());
        // The literals 40, 50 and 60 are passed to MachineSound.taktSekunden, and whatever it
        // returns is inserted before "Sekunden". The three machines are listed from the shortest
        // to the longest of these values.
        l.add(WikiLine.entry(it(ModItems.QUANTUM_SMELTER_T1.get()), "Schmelze",
                "Knistern, alle " + MachineSound.taktSekunden(40)
                        + " Sekunden."));
        l.add(WikiLine.entry(it(ModItems.QUANTUM_PRESS_T1.get()), "Presse",
                "Schweres Mahlen, alle " + MachineSound.taktSekunden(50)
                        + " Sekunden."));
        l.add(WikiLine.entry(it(ModItems.BURNER_T1.get()), "Verbrenner",
                "Offenes Feuer, alle " + MachineSound.taktSekunden(60)
                        + " Sekunden."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("LEISER STELLEN"));
        l.add(WikiLine.entry(it(ModItems.MUFFLE_CARD.get()), "Schalldaempfer-Karte",
                "Rechtsklick auf die Maschine setzt eine Karte ein. Schleichen + Rechtsklick holt sie zurueck."));
        l.add(WikiLine.gap());
        // The row without a card shows only the describe text. Rows for one to three cards also
        // add the volume factor as a percentage through prozent, so a factor of 0.5 would read "…
        // (50%)".
        l.add(WikiLine.pair("Keine Karte", IMuffleable.describe(0)));
        l.add(WikiLine.pair("1 Karte", IMuffleable.describe(1) + " ("
                + prozent(IMuffleable.volumeFactor(1)) + ")"));
        l.add(WikiLine.pair("2 Karten", IMuffleable.describe(2) + " ("
                + prozent(IMuffleable.volumeFactor(2)) + ")"));
        l.add(WikiLine.pair("3 Karten", IMuffleable.describe(3) + " ("
                + prozent(IMuffleable.volumeFactor(3)) + ")"));
        l.add(WikiLine.gap());
        l.add(WikiLine.text("Die Schritte sind absichtlich ungleich: von laut auf halb so laut hoerst du deutlich, von sehr leise auf still kaum noch. Die Stufen folgen dem Gehoer."));
        l.add(WikiLine.text("Die Karten stecken in der Maschine, nicht in einem Kartenplatz - deshalb wirkt dieselbe Karte an jeder lauten Maschine. Beim Abbauen fallen sie wieder heraus, beim Stufensprung wandern sie mit."));
        l.add(WikiLine.text("Der Schraubenschluessel zeigt dir, wie viele Karten drinstecken."));
        return l;
    }

    /**
     * Scales the factor to a percentage and rounds it to the nearest whole number with Math.round.
     * For example, 0.125f becomes 12.5, rounds to 13 and is shown as "13%"; 1.0f shows as "100%".
     */
    private static String prozent(float faktor) {
        return Math.round(faktor * 100f) + "%";
    }

    // --- Einstellungen ---------------------------------------------------------

    private static List<WikiLine> einstellungen() {
        // The settings chapter describes the security terminal and the config file. Its ore table
        // and config keys are literals here.
        List<WikiLine> l = new ArrayList<>();
        l.add(WikiLine.head("SICHERHEITSTERMINAL"));
        l.add(WikiLine.entry(it(ModItems.SECURITY_TERMINAL.get()), "Sicherheitsterminal",
                "Legt fest, wer am Netz was darf. Besitzer ist, wer es setzt."));
        l.add(WikiLine.text("Ohne dieses Terminal darf jeder alles - so war es immer, und so bleibt es in jeder Welt, in der keins steht. Erst wenn eins im Netz haengt, gelten Regeln."));
        l.add(WikiLine.text("Vier Rechte: Einlagern, Entnehmen, Bestellen, Einstellen. Im Fenster schaltest du fuer jedes um, ob Gaeste es duerfen. Voreingestellt duerfen sie die ersten drei - meistens will man ja nur verhindern, dass fremde Hand an den Einstellungen dreht."));
        l.add(WikiLine.text("Der Besitzer darf immer alles, auch was er den Gaesten abgeschaltet hat, und nur er kann das Fenster oeffnen. Serverbetreiber sperren sich nicht aus."));
        l.add(WikiLine.text("Stehen mehrere im Netz, gilt das strengste: ein Recht muss ueberall erlaubt sein. Sonst stellte man einfach ein zweites, lockeres daneben."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("WO DIE SCHRAUBEN SITZEN"));
        l.add(WikiLine.text("Alles Einstellbare liegt in EINER Datei, und zwar bei der Welt, nicht beim Spiel: saves/<welt>/serverconfig/tq_storage-server.toml. Auf einem Server gilt also die Einstellung des Servers, und jede Welt kann ihre eigene haben."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("ERZHAEUFIGKEIT"));
        l.add(WikiLine.text("Im Abschnitt [erze] steht fuer jedes der vier Erze, wie oft je Chunk versucht wird, einen Klumpen zu setzen. Hochdrehen macht das Spiel weicher, runterdrehen haerter, und 0 schaltet ein Erz ganz ab."));
        // Each inline row holds the ore key, the attempts per chunk and the height range, and
        // becomes one pair. For example, the first row yields "silika" with "12 Versuche je Chunk,
        // Hoehe 0 bis 128". These figures are typed here and not read from the config, and the
        // height ranges match those in materialkette().
        for (String[] erz : new String[][]{
                {"silika", "12", "0 bis 128"}, {"titanit", "6", "-50 bis 40"},
                {"voltit", "3", "-50 bis 20"}, {"quantit", "2", "-60 bis 0"}}) {
            l.add(WikiLine.pair(erz[0], erz[1] + " Versuche je Chunk, Hoehe " + erz[2]));
        }
        l.add(WikiLine.text("Der neue Wert gilt nur fuer Chunks, die noch nicht erzeugt wurden. Was schon in der Welt liegt, bleibt liegen - also am besten vor dem ersten Start einstellen oder weit hinausgehen."));
        l.add(WikiLine.text("In welcher Hoehe welches Erz liegt und was daraus wird, steht im Kapitel Materialkette."));
        l.add(WikiLine.gap());
        l.add(WikiLine.head("DIE GROSSEN STELLSCHRAUBEN"));
        // The config keys on the left are typed as strings. Renaming a key in the config needs the
        // matching change here.
        l.add(WikiLine.pair("presse_ausbeute",
                "Staub je Erz. Die Schmelze gibt zwei Barren, darunter waere die Presse nur ein Umweg. Der Strombedarf steigt NICHT mit."));
        l.add(WikiLine.pair("energie/aktiv",
                "Auf false laeuft der Controller ohne Strom - fuer Server, die kein Energiesystem wollen."));
        l.add(WikiLine.pair("verbrauch_je_geraet",
                "Stromhunger je angeschlossenem Geraet. Kabel zaehlen nicht."));
        l.add(WikiLine.pair("max_geraete", "Geraetelimit je Controller-Stufe. Darueber schaltet das Netz ab."));
        l.add(WikiLine.text("Alle Zahlen im Handbuch werden zur Laufzeit aus diesen Werten gelesen. Was du in der Datei aenderst, steht beim naechsten Start also auch hier."));
        return l;
    }

    // --- Bauplaene ---------------------------------------------------------

    private static List<WikiLine> bauplaene() {
        // Each plan takes a title, a caption and a grid of stacks, with the outer array holding
        // rows and the inner array holding cells; every grid in this method has rows of equal
        // length. NIX fills empty cells.
        List<WikiLine> l = new ArrayList<>();
        l.add(WikiLine.head("ZUM NACHBAUEN"));
        l.add(WikiLine.text("Alle Plaene von oben gesehen. Sie stellen nichts hin - sie zeigen dir, wie es aussehen kann. Fahr mit der Maus ueber einen Block, dann siehst du, was es ist."));
        l.add(WikiLine.gap());

        // Each of these locals is a single stack instance that several cells and several plans
        // refer to. ModItems is asked once per build of this chapter instead of once per cell.
        ItemStack kabel = it(ModItems.QUANTUM_CABLE.get());
        ItemStack ctrl = it(ModItems.CONTROLLER_T1.get());
        ItemStack rack = it(ModItems.DRIVE_RACK_T1.get());
        ItemStack term = it(ModItems.ACCESS_TERMINAL_T1.get());
        ItemStack solar = it(ModItems.SOLAR_PANEL_T1.get());
        ItemStack akku = it(ModItems.BATTERY_T1.get());
        // Vanilla blocks are wrapped directly with new ItemStack from Items, which gives the same
        // result as the it() helper.
        ItemStack ofen = new ItemStack(Items.FURNACE);
        ItemStack truhe = new ItemStack(Items.CHEST);
        ItemStack imp = it(ModItems.IMPORT_BUS_T1.get());
        ItemStack exp = it(ModItems.EXPORT_BUS_T1.get());
        ItemStack presse = it(ModItems.QUANTUM_PRESS_T1.get());
        ItemStack schmelze = it(ModItems.QUANTUM_SMELTER_T1.get());

        // The starter grid places the same four blocks as the first chapter, with solar panel and
        // battery on the row above. The controller sits below the second cable.
        l.add(WikiLine.plan("Starter-Netz",
                "Das Kleinste, was funktioniert. Solarpanel und Akku daneben, damit es auch nachts laeuft.",
                new ItemStack[][]{
                        {NIX, solar, akku, NIX},
                        {term, kabel, kabel, rack},
                        {NIX, NIX, ctrl, NIX},
                }));

        l.add(WikiLine.gap());
        // The top-to-bottom order of export bus, furnace and import bus matches the caption, which
        // feeds the input from above and takes the result from below.
        l.add(WikiLine.plan("Ofen fuellen und leeren",
                "Der Export-Bus schiebt von oben Brenngut hinein, der Import-Bus holt von unten das Ergebnis. Stell den Export-Bus im Fenster auf Seite OBEN, sonst landet alles im Brennstoff-Fach.",
                new ItemStack[][]{
                        {kabel, exp, NIX},
                        {kabel, ofen, NIX},
                        {kabel, imp, NIX},
                }));

        l.add(WikiLine.gap());
        // Three import buses take turns with chest, press and smelter along one cable column. Each
        // bus row follows the block it pulls from, so the rows read as one chain of processing
        // steps from top to bottom.
        l.add(WikiLine.plan("Erzverarbeitung",
                "Erz aus der Truhe in die Presse, Staub in die Schmelze, Barren zurueck ins Netz. Jeder Bus braucht seine Seitenwahl - die Presse gibt nach unten aus.",
                new ItemStack[][]{
                        {truhe, imp, kabel, NIX},
                        {NIX, presse, kabel, NIX},
                        {NIX, imp, kabel, NIX},
                        {NIX, schmelze, kabel, NIX},
                        {NIX, imp, kabel, NIX},
                }));

        l.add(WikiLine.gap());
        // These two stacks are created here, just before the only plan that uses them, rather than
        // with the shared locals above.
        ItemStack waechter = it(ModItems.LEVEL_EMITTER.get());
        ItemStack uhr = it(ModItems.REDSTONE_CLOCK_T1.get());
        l.add(WikiLine.plan("Nachschub nur bei Bedarf",
                "Der Pegelwaechter beobachtet eine Sorte im Netz und schaltet den Export-Bus an der Schwelle - \"Signal unter 64\" heisst: nachlegen, bis 64 im Netz liegen. Die Uhr daneben ist die andere Haelfte: sie taktet einen Bus, der nicht auf den Bestand, sondern auf die Zeit hoeren soll.",
                new ItemStack[][]{
                        {kabel, waechter, NIX, NIX},
                        {kabel, exp, ofen, NIX},
                        {kabel, uhr, NIX, NIX},
                }));
        l.add(WikiLine.text("Der Waechter braucht das Item im Filterplatz, der Bus den Knopf REDSTONE auf \"arbeitet nur MIT Redstone-Signal\". Beide haengen am Kabel - das Signal selbst laeuft aussen herum wie gewohnt."));

        l.add(WikiLine.gap());
        ItemStack saug = it(ModItems.SUCTION_PLANE_T1.get());
        ItemStack tank = it(ModItems.QUANTUM_TANK_T1.get());
        ItemStack fluidImp = it(ModItems.FLUID_IMPORT_BUS_T1.get());
        // The fluid card stack is never placed in a grid. It exists only so that its display name
        // can be put into the sentence after the plan.
        ItemStack fluidKarte = it(ModItems.FLUID_CARD_1K.get());
        ItemStack kessel = new ItemStack(Items.CAULDRON);
        l.add(WikiLine.plan("Mob-Grinder mit Saugebene",
                "Der Boden der Fallkammer, von oben gesehen. Die Ebenen liegen IM Boden und schauen nach oben - was darauf faellt, ist im naechsten Takt im Netz. Kein Trichter, keine Kiste, die volllaeuft. Ein Kabel am Rand genuegt fuer alle vier.",
                new ItemStack[][]{
                        {kabel, kabel, kabel, NIX},
                        {kabel, saug, saug, NIX},
                        {kabel, saug, saug, NIX},
                }));

        l.add(WikiLine.gap());
        l.add(WikiLine.plan("Fluessigkeit sammeln und lagern",
                "Links ein fremder Tank (hier ein Kessel), daran der Fluid-Import-Bus. Rechts das Regal mit einer Fluessigkeits-Karte - das ist der Speicher. Der TQ-Tank in der Mitte haengt selbst am Netz und ist der Puffer, den man sehen kann.",
                new ItemStack[][]{
                        {kessel, fluidImp, kabel, rack},
                        {NIX, NIX, tank, NIX},
                        {NIX, NIX, ctrl, NIX},
                }));
        // getHoverName().getString() turns the card's display name into plain text when the
        // chapter is built. The sentence therefore shows the item's resolved name instead of a
        // fixed German label.
        l.add(WikiLine.text("In das Regal gehoert " + fluidKarte.getHoverName().getString()
                + " oder eine groessere. Der Import-Bus braucht keinen Filter - ohne nimmt er alles."));

        l.add(WikiLine.gap());
        // The solar grid uses two full rows of the same panel stack and a single cable in the
        // corner of the last row, matching the caption's point that one cable at the edge is
        // enough.
        l.add(WikiLine.plan("Solarfeld",
                "Panels beruehren sich und gleichen ihren Strom untereinander aus - ein einziges Kabel am Rand genuegt, um alles abzuholen.",
                new ItemStack[][]{
                        {solar, solar, solar, solar},
                        {solar, solar, solar, solar},
                        {kabel, NIX, NIX, NIX},
                }));
        return l;
    }

    // --- Hilfen ------------------------------------------------------------

    /** Zahlen mit deutschem Tausenderpunkt. */
    private static String zahl(long wert) {
        // Formats with the German locale's grouping, which puts a dot between thousands. For
        // example, 262144 becomes "262.144" and -1000 becomes "-1.000". Values of type int are
        // widened to long at each call.
        return String.format(Locale.GERMANY, "%,d", wert);
    }

    /** Ticks als Sekunden, auf zwei Stellen gerundet. */
    private static String sek(int ticks) {
        // Divides by 20.0 because Minecraft runs 20 ticks per second, then prints two decimals
        // with the German decimal comma. For example, 40 ticks gives "2,00", 5 ticks gives "0,25"
        // and 2 ticks gives "0,10".
        return String.format(Locale.GERMANY, "%.2f", ticks / 20.0);
    }
}
