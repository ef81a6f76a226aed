/*
 * Translates fixed English panel strings into one language chosen from the Language constants, and
 * keeps that choice in a small text file on the client. The selected Language sits in one static
 * field. load() fills it once when the class initializes, and set() replaces it and writes the new
 * id through save(). Every translate() call reads that field and tries three lookups in order: an
 * exact lookup in the language's main map, a leading-prefix swap from its prefix map, and the
 * switch in extraTranslation. When all three miss it returns the input unchanged, and under
 * ENGLISH every string comes back as given.
 */
package cyvora.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * All members are static, and the only mutable state is the current field. load() and set() write
 * it, and translate() and extraTranslation() read it, so one selection is shared by every caller
 * in the process.
 */
public final class PanelLanguage {
    /**
     * Each constant pairs the id that save() writes and load() matches with a name spelled in that
     * language itself. Ids must stay distinct, because load() returns the first constant whose id
     * equals the file content. Adding a constant breaks compilation of the three enum switch
     * expressions in translate() and extraTranslation(), since they have no default branch and
     * must name every constant.
     */
    public enum Language {
        /**
         * ENGLISH is the value load() falls back to when the file is absent, unreadable or holds
         * an unknown id. translate() pairs it with empty tables, so texts pass through untouched.
         */
        ENGLISH("en_us", "English"),
        /**
         * Changing an id string makes load() stop recognizing files saved with the old id, and
         * those files then fall back to ENGLISH on the next start.
         */
        ROMANIAN("ro_ro", "Română"),
        SPANISH("es_es", "Español"),
        FRENCH("fr_fr", "Français"),
        RUSSIAN("ru_ru", "Русский");

        /**
         * Compared for exact, case-sensitive equality with the trimmed file content in load(), and
         * written verbatim by save().
         */
        private final String id;
        /**
         * Only stored and returned by displayName(). translate() never runs on it, so each name
         * stays in its own language whatever the current selection is.
         */
        private final String displayName;

        Language(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        /**
         * The returned text is exactly what save() writes, with no trailing newline added, and
         * what load() compares the trimmed file content against.
         */
        public String id() {
            return this.id;
        }

        /**
         * No method in this class calls it. The value is the second constructor argument,
         * unchanged.
         */
        public String displayName() {
            return this.displayName;
        }
    }

    /**
     * Holds only the file name. configPath() places it inside a config folder, so load() and
     * save() agree on one location.
     */
    private static final String FILE_NAME = "sunny-op-panel-language.txt";
    /**
     * Exact-match table for Romanian, keyed by the full English text exactly as callers pass it.
     * The lookup is case- and whitespace-sensitive, so a key that differs by one character never
     * matches. Map.ofEntries throws IllegalArgumentException on a duplicate key and
     * NullPointerException on a null key or value, so such an edit fails class initialization
     * instead of silently overwriting an entry. Texts that continue one another, such as "Fusion
     * aura controls the" and "constant ascended aura", are separate keys, and each piece is
     * translated on its own.
     */
    private static final Map<String, String> RO = Map.ofEntries(
            Map.entry("Behavior", "Comportament"),
            Map.entry("Appearance", "Aspect"),
            Map.entry("Squad", "Echipă"),
            Map.entry("Morph", "Transformare"),
            Map.entry("Ascension", "Ascensiune"),
            Map.entry("Bodyguards", "Bodyguarzi"),
            Map.entry("Tactical", "Tactic"),
            Map.entry("Utilities", "Unelte"),
            Map.entry("Delivery", "Livrare"),
            Map.entry("Cooldowns", "Cooldown-uri"),
            Map.entry("Settings", "Setări"),
            Map.entry("Languages", "Limbi"),
            Map.entry("About", "Despre"),
            Map.entry("Items", "Iteme"),
            Map.entry("Presets", "Preseturi"),
            Map.entry("Cinematics", "Cinematic"),
            Map.entry("Moods", "Mood-uri"),
            Map.entry("Item tools", "Unelte iteme"),
            Map.entry("No limits history", "Istoric no limits"),
            Map.entry("Drop at Verity", "Drop la Verity"),
            Map.entry("Drop at player", "Drop la player"),
            Map.entry("Give to player", "Dă playerului"),
            Map.entry("Choose item target", "Alege target item"),
            Map.entry("Safe testing", "Testare safe"),
            Map.entry("Friend troll", "Troll prieteni"),
            Map.entry("Full chaos", "Haos total"),
            Map.entry("Click again for chaos", "Apasă iar pentru haos"),
            Map.entry("Horror scene", "Scenă horror"),
            Map.entry("Guard army", "Armată guards"),
            Map.entry("Back to normal", "Înapoi normal"),
            Map.entry("Click again to normalize", "Apasă iar pentru normal"),
            Map.entry("Blackout", "Blackout"),
            Map.entry("Thunder", "Fulger"),
            Map.entry("Whisper", "Șoaptă"),
            Map.entry("Door knock", "Bătăi în ușă"),
            Map.entry("You feel watched", "Te simți privit"),
            Map.entry("One click setups", "Setup cu un click"),
            Map.entry("Scene controls", "Control scene"),
            Map.entry("Personality profiles", "Profiluri personalitate"),
            Map.entry("Friendly", "Friendly"),
            Map.entry("Creepy", "Creepy"),
            Map.entry("Angry", "Furios"),
            Map.entry("Silent", "Tăcut"),
            Map.entry("Observer", "Observator"),
            Map.entry("Start monster event", "Pornește eventul monster"),
            Map.entry("Become hostile", "Fă-l ostil"),
            Map.entry("Use original behavior", "Comportament original"),
            Map.entry("Stay friendly", "Rămâi friendly"),
            Map.entry("Follow or stay", "Follow sau stay"),
            Map.entry("Apply", "Aplică"),
            Map.entry("No limits", "Fără limite"),
            Map.entry("Recover", "Recuperează"),
            Map.entry("Previous", "Înapoi"),
            Map.entry("Next", "Următor"),
            Map.entry("Use face on companion", "Pune fața pe companion"),
            Map.entry("Save", "Salvează"),
            Map.entry("Particle color", "Culoare particule"),
            Map.entry("Bodyguard glow", "Glow bodyguard"),
            Map.entry("Reset appearance", "Resetează aspectul"),
            Map.entry("Add player", "Adaugă player"),
            Map.entry("Remove player", "Scoate player"),
            Map.entry("Protect the squad", "Protejează echipa"),
            Map.entry("Assign guard 1", "Atribuie guard 1"),
            Map.entry("Assign guard 2", "Atribuie guard 2"),
            Map.entry("Let allies give orders", "Aliații pot da ordine"),
            Map.entry("Clear the squad", "Șterge echipa"),
            Map.entry("Choose a player", "Alege un player"),
            Map.entry("Become Verity", "Devino Verity"),
            Map.entry("Return to player", "Înapoi la player"),
            Map.entry("Emergency reset", "Reset de urgență"),
            Map.entry("Click again to reset", "Apasă iar pentru reset"),
            Map.entry("Recover morph bodies", "Recuperează corpurile morph"),
            Map.entry("Bring everything back", "Adu totul înapoi"),
            Map.entry("Stop the monster event", "Oprește eventul monster"),
            Map.entry("Reset every setting", "Resetează toate setările"),
            Map.entry("Click again to reset all", "Apasă iar pentru tot"),
            Map.entry("Create a debug report", "Creează debug report"),
            Map.entry("Call guards", "Cheamă guards"),
            Map.entry("Dismiss", "Trimite-i away"),
            Map.entry("Follow or hold", "Follow sau hold"),
            Map.entry("Bring here", "Adu aici"),
            Map.entry("Change mode", "Schimbă modul"),
            Map.entry("Formation", "Formație"),
            Map.entry("Attack range", "Range atac"),
            Map.entry("Guard count", "Număr guards"),
            Map.entry("Heal guards", "Vindecă guards"),
            Map.entry("Super mode", "Super mode"),
            Map.entry("Attack my target", "Atacă targetul meu"),
            Map.entry("Stand down for 5 seconds", "Stai calm 5 secunde"),
            Map.entry("Change target priority", "Schimbă prioritatea"),
            Map.entry("Guard this area", "Protejează zona asta"),
            Map.entry("Rescue me", "Salvează-mă"),
            Map.entry("Super attack effects", "Efecte super attack"),
            Map.entry("Pack Verity", "Împachetează Verity"),
            Map.entry("Deliver to the nearest door", "Livrează la cea mai apropiată ușă"),
            Map.entry("Start / remove ascension", "Start / remove ascension"),
            Map.entry("Void Gaze", "Void Gaze"),
            Map.entry("Stop Time", "Oprește timpul"),
            Map.entry("Reality Break", "Reality Break"),
            Map.entry("Mass Darkness", "Mass Darkness"),
            Map.entry("Verity Storm", "Verity Storm"),
            Map.entry("Teleport", "Teleport"),
            Map.entry("ABSOLUTE FUSION", "ABSOLUTE FUSION"),
            Map.entry("Morph cooldowns", "Cooldown-uri morph"),
            Map.entry("Ascended cooldowns", "Cooldown-uri ascended"),
            Map.entry("Reset defaults", "Reset default"),
            Map.entry("Cooldown editor", "Editor cooldown"),
            Map.entry("How delivery works", "Cum merge livrarea"),
            Map.entry("Ascended powers", "Puteri ascended"),
            Map.entry("Absolute Verity", "Verity absolut"),
            Map.entry("Safety and recovery", "Safety și recovery"),
            Map.entry("Dual body controls", "Control pe două corpuri"),
            Map.entry("Current setup", "Setup curent"),
            Map.entry("Preview", "Preview"),
            Map.entry("Current orders", "Ordine curente"),
            Map.entry("Your squad", "Echipa ta"),
            Map.entry("Selected Verity", "Verity selectat"),
            Map.entry("Panel language", "Limba panelului"),
            Map.entry("Choose your panel language", "Alege limba panelului"),
            Map.entry("Changes only this panel", "Schimbă doar panelul acesta"),
            Map.entry("Minecraft language is untouched", "Limba Minecraft rămâne la fel"),
            Map.entry("Saved on this client", "Se salvează pe clientul tău"),
            Map.entry("Server does not need restart", "Serverul nu are nevoie de restart"),
            Map.entry("More languages can be added", "Putem adăuga mai multe limbi"),
            Map.entry("Visual settings", "Setări vizuale"),
            Map.entry("White particles removes", "Particule albe scoate"),
            Map.entry("END ROD and FLASH effects", "efectele END ROD și FLASH"),
            Map.entry("Lightning strikes controls", "Fulgerele controlează"),
            Map.entry("visual lightning only", "doar fulgerul vizual"),
            Map.entry("Fusion aura controls the", "Aura fusion controlează"),
            Map.entry("constant ascended aura", "aura ascended constantă"),
            Map.entry("Synced when panel opens", "Se sincronizează când deschizi panelul"),
            Map.entry("Current language", "Limba curentă"),
            Map.entry("On", "Pornit"),
            Map.entry("Off", "Oprit"),
            Map.entry("Engaging", "Atacă"),
            Map.entry("Automatic", "Automat"),
            Map.entry("None", "Nimic"),
            Map.entry("Sunny Quick Wheel", "Roata rapidă Sunny"),
            Map.entry("fast fixes and chaos controls", "fixuri rapide și control haos"),
            Map.entry("Follow / Stay", "Follow / stai"),
            Map.entry("Recall all", "Adu tot înapoi"),
            Map.entry("Box Verity", "Pune Verity în cutie"),
            Map.entry("Deliver Verity", "Livrează Verity"),
            Map.entry("Recover morph", "Recuperează morph"),
            Map.entry("Stop event", "Oprește eventul"),
            Map.entry("Confirm emergency", "Confirmă urgența"),
            Map.entry("Open full panel", "Deschide panelul complet"),
            Map.entry("No Verity target for that command.", "Nu există target Verity pentru comanda asta."),
            Map.entry("Back", "Înapoi"),
            Map.entry("Ascended", "Ascended"),
            Map.entry("Choose who ascends", "Alege cine ascendează"),
            Map.entry("No players are online", "Nu sunt playeri online"),
            Map.entry("Normal players still need a selected Verity", "Playerii normali au nevoie de un Verity selectat"),
            Map.entry("Monster form", "Monster form"),
            Map.entry("Target unavailable", "Target indisponibil"),
            Map.entry("Verity is missing", "Verity lipsește"),
            Map.entry("Use Recover below", "Folosește Recover jos"),
            Map.entry("Choose a player to add", "Alege player de adăugat"),
            Map.entry("Choose an ally to remove", "Alege ally de scos"),
            Map.entry("Choose an ally for guard 1", "Alege ally pentru guard 1"),
            Map.entry("Choose an ally for guard 2", "Alege ally pentru guard 2"),
            Map.entry("No other players are available", "Nu sunt alți playeri disponibili"),
            Map.entry("No squad allies are online", "Nu sunt allies online")
    );
    /**
     * Prefix table. The keys end in ": " and match the start of labelled texts. The rest of the
     * text is copied through untranslated, so "Mode: Follow" becomes "Mod: " plus "Follow" = "Mod:
     * Follow". Iteration order of this map is unspecified, but no key is a prefix of another key,
     * so at most one entry can match any text. A new key that begins with an existing one would
     * make the chosen replacement depend on that unspecified order.
     */
    private static final Map<String, String> RO_PREFIXES = Map.ofEntries(
            Map.entry("Karma: ", "Karma: "),
            Map.entry("Face: ", "Față: "),
            Map.entry("Selected: ", "Selectat: "),
            Map.entry("Alive: ", "În viață: "),
            Map.entry("Mode: ", "Mod: "),
            Map.entry("Formation: ", "Formație: "),
            Map.entry("Range: ", "Range: "),
            Map.entry("Movement: ", "Mișcare: "),
            Map.entry("Power: ", "Putere: "),
            Map.entry("Target: ", "Target: "),
            Map.entry("Priority: ", "Prioritate: "),
            Map.entry("Guard area: ", "Zonă păzită: "),
            Map.entry("Position: ", "Poziție: "),
            Map.entry("Rescue me: ", "Salvează-mă: "),
            Map.entry("Super effects: ", "Efecte super: "),
            Map.entry("Orders: ", "Ordine: "),
            Map.entry("Allies: ", "Aliați: "),
            Map.entry("Protection: ", "Protecție: "),
            Map.entry("Ally orders: ", "Ordine aliați: "),
            Map.entry("Companion: ", "Companion: "),
            Map.entry("Particles: ", "Particule: "),
            Map.entry("Glow: ", "Glow: "),
            Map.entry("White particles: ", "Particule albe: "),
            Map.entry("Lightning strikes: ", "Fulgere: "),
            Map.entry("Fusion aura: ", "Aura fusion: ")
    );

    /**
     * Spanish exact-match table, used the same way as RO. A text missing here falls through to
     * ES_PREFIXES, then to extraTranslation, and finally comes back in English. Distinct keys may
     * share a value: "Click again to reset" and "Click again to reset all" both give "Haz clic
     * otra vez". Map.ofEntries rejects only duplicate keys, not duplicate values.
     */
    private static final Map<String, String> ES = Map.ofEntries(
            Map.entry("Behavior", "Comportamiento"),
            Map.entry("Appearance", "Apariencia"),
            Map.entry("Squad", "Equipo"),
            Map.entry("Morph", "Transformación"),
            Map.entry("Ascension", "Ascensión"),
            Map.entry("Bodyguards", "Guardaespaldas"),
            Map.entry("Tactical", "Táctico"),
            Map.entry("Utilities", "Utilidades"),
            Map.entry("Delivery", "Entrega"),
            Map.entry("Cooldowns", "Cooldowns"),
            Map.entry("Settings", "Ajustes"),
            Map.entry("Languages", "Idiomas"),
            Map.entry("About", "Acerca de"),
            Map.entry("Items", "Items"),
            Map.entry("Presets", "Preajustes"),
            Map.entry("Cinematics", "Cinemáticas"),
            Map.entry("Moods", "Humores"),
            Map.entry("Item tools", "Herramientas de items"),
            Map.entry("No limits history", "Historial sin límites"),
            Map.entry("Drop at Verity", "Soltar en Verity"),
            Map.entry("Drop at player", "Soltar en jugador"),
            Map.entry("Give to player", "Dar al jugador"),
            Map.entry("Choose item target", "Elegir objetivo"),
            Map.entry("Safe testing", "Prueba segura"),
            Map.entry("Friend troll", "Trollear amigos"),
            Map.entry("Full chaos", "Caos total"),
            Map.entry("Click again for chaos", "Clic otra vez para caos"),
            Map.entry("Horror scene", "Escena de horror"),
            Map.entry("Guard army", "Ejército de guardias"),
            Map.entry("Back to normal", "Volver a normal"),
            Map.entry("Click again to normalize", "Clic otra vez para normal"),
            Map.entry("Blackout", "Oscuridad"),
            Map.entry("Thunder", "Trueno"),
            Map.entry("Whisper", "Susurro"),
            Map.entry("Door knock", "Golpe en puerta"),
            Map.entry("You feel watched", "Te sientes observado"),
            Map.entry("One click setups", "Ajustes de un clic"),
            Map.entry("Scene controls", "Controles de escena"),
            Map.entry("Personality profiles", "Perfiles de personalidad"),
            Map.entry("Friendly", "Amistoso"),
            Map.entry("Creepy", "Tenebroso"),
            Map.entry("Angry", "Enojado"),
            Map.entry("Silent", "Silencioso"),
            Map.entry("Observer", "Observador"),
            Map.entry("Panel language", "Idioma del panel"),
            Map.entry("Choose your panel language", "Elige el idioma del panel"),
            Map.entry("Changes only this panel", "Solo cambia este panel"),
            Map.entry("Minecraft language is untouched", "El idioma de Minecraft no cambia"),
            Map.entry("Saved on this client", "Guardado en este cliente"),
            Map.entry("Server does not need restart", "El servidor no necesita reinicio"),
            Map.entry("More languages can be added", "Se pueden añadir más idiomas"),
            Map.entry("Visual settings", "Ajustes visuales"),
            Map.entry("White particles removes", "Partículas blancas quita"),
            Map.entry("END ROD and FLASH effects", "efectos END ROD y FLASH"),
            Map.entry("Lightning strikes controls", "Rayos controla"),
            Map.entry("visual lightning only", "solo rayos visuales"),
            Map.entry("Fusion aura controls the", "Aura de fusión controla"),
            Map.entry("constant ascended aura", "el aura ascendido constante"),
            Map.entry("Synced when panel opens", "Se sincroniza al abrir el panel"),
            Map.entry("Current language", "Idioma actual"),
            Map.entry("Start monster event", "Iniciar evento del monstruo"),
            Map.entry("Become hostile", "Volverlo hostil"),
            Map.entry("Use original behavior", "Usar comportamiento original"),
            Map.entry("Stay friendly", "Mantener amistoso"),
            Map.entry("Follow or stay", "Seguir o quedarse"),
            Map.entry("Apply", "Aplicar"),
            Map.entry("No limits", "Sin límites"),
            Map.entry("Recover", "Recuperar"),
            Map.entry("Previous", "Anterior"),
            Map.entry("Next", "Siguiente"),
            Map.entry("Use face on companion", "Usar cara en compañero"),
            Map.entry("Save", "Guardar"),
            Map.entry("Particle color", "Color de partículas"),
            Map.entry("Bodyguard glow", "Brillo de guardaespaldas"),
            Map.entry("Reset appearance", "Restablecer apariencia"),
            Map.entry("Add player", "Añadir jugador"),
            Map.entry("Remove player", "Quitar jugador"),
            Map.entry("Protect the squad", "Proteger el equipo"),
            Map.entry("Assign guard 1", "Asignar guardia 1"),
            Map.entry("Assign guard 2", "Asignar guardia 2"),
            Map.entry("Let allies give orders", "Aliados dan órdenes"),
            Map.entry("Clear the squad", "Vaciar el equipo"),
            Map.entry("Choose a player", "Elegir jugador"),
            Map.entry("Become Verity", "Convertirse en Verity"),
            Map.entry("Return to player", "Volver al jugador"),
            Map.entry("Emergency reset", "Reinicio de emergencia"),
            Map.entry("Click again to reset", "Haz clic otra vez"),
            Map.entry("Recover morph bodies", "Recuperar cuerpos morph"),
            Map.entry("Bring everything back", "Traer todo de vuelta"),
            Map.entry("Stop the monster event", "Detener evento del monstruo"),
            Map.entry("Reset every setting", "Restablecer todo"),
            Map.entry("Click again to reset all", "Haz clic otra vez"),
            Map.entry("Create a debug report", "Crear informe debug"),
            Map.entry("Call guards", "Llamar guardias"),
            Map.entry("Dismiss", "Despedir"),
            Map.entry("Follow or hold", "Seguir o esperar"),
            Map.entry("Bring here", "Traer aquí"),
            Map.entry("Change mode", "Cambiar modo"),
            Map.entry("Formation", "Formación"),
            Map.entry("Attack range", "Rango de ataque"),
            Map.entry("Guard count", "Cantidad de guardias"),
            Map.entry("Heal guards", "Curar guardias"),
            Map.entry("Super mode", "Modo super"),
            Map.entry("Attack my target", "Atacar mi objetivo"),
            Map.entry("Stand down for 5 seconds", "Calma por 5 segundos"),
            Map.entry("Change target priority", "Cambiar prioridad"),
            Map.entry("Guard this area", "Proteger esta zona"),
            Map.entry("Rescue me", "Rescátame"),
            Map.entry("Super attack effects", "Efectos super ataque"),
            Map.entry("Pack Verity", "Empacar Verity"),
            Map.entry("Deliver to the nearest door", "Entregar a la puerta cercana"),
            Map.entry("Start / remove ascension", "Iniciar / quitar ascensión"),
            Map.entry("Void Gaze", "Mirada del vacío"),
            Map.entry("Stop Time", "Detener tiempo"),
            Map.entry("Reality Break", "Ruptura de realidad"),
            Map.entry("Mass Darkness", "Oscuridad masiva"),
            Map.entry("Verity Storm", "Tormenta Verity"),
            Map.entry("Teleport", "Teletransporte"),
            Map.entry("ABSOLUTE FUSION", "FUSIÓN ABSOLUTA"),
            Map.entry("Morph cooldowns", "Cooldowns morph"),
            Map.entry("Ascended cooldowns", "Cooldowns ascendidos"),
            Map.entry("Reset defaults", "Restablecer defaults"),
            Map.entry("Cooldown editor", "Editor de cooldowns"),
            Map.entry("How delivery works", "Cómo funciona la entrega"),
            Map.entry("Ascended powers", "Poderes ascendidos"),
            Map.entry("Absolute Verity", "Verity absoluto"),
            Map.entry("Safety and recovery", "Seguridad y recuperación"),
            Map.entry("Dual body controls", "Control de dos cuerpos"),
            Map.entry("Current setup", "Configuración actual"),
            Map.entry("Preview", "Vista previa"),
            Map.entry("Current orders", "Órdenes actuales"),
            Map.entry("Your squad", "Tu equipo"),
            Map.entry("Selected Verity", "Verity seleccionado"),
            Map.entry("On", "Activado"),
            Map.entry("Off", "Desactivado"),
            Map.entry("Engaging", "Atacando"),
            Map.entry("Automatic", "Automático"),
            Map.entry("None", "Ninguno"),
            Map.entry("Sunny Quick Wheel", "Rueda rápida Sunny"),
            Map.entry("fast fixes and chaos controls", "arreglos rápidos y control de caos"),
            Map.entry("Follow / Stay", "Seguir / quedarse"),
            Map.entry("Recall all", "Traer todo"),
            Map.entry("Box Verity", "Encerrar Verity"),
            Map.entry("Deliver Verity", "Entregar Verity"),
            Map.entry("Recover morph", "Recuperar morph"),
            Map.entry("Stop event", "Detener evento"),
            Map.entry("Confirm emergency", "Confirmar emergencia"),
            Map.entry("Open full panel", "Abrir panel completo"),
            Map.entry("No Verity target for that command.", "No hay objetivo Verity para ese comando."),
            Map.entry("Back", "Atrás"),
            Map.entry("Ascended", "Ascendido"),
            Map.entry("Choose who ascends", "Elegir quién asciende"),
            Map.entry("No players are online", "No hay jugadores online"),
            Map.entry("Normal players still need a selected Verity", "Jugadores normales necesitan un Verity seleccionado"),
            Map.entry("Monster form", "Forma monstruo"),
            Map.entry("Target unavailable", "Objetivo no disponible"),
            Map.entry("Verity is missing", "Falta Verity"),
            Map.entry("Use Recover below", "Usa Recuperar abajo"),
            Map.entry("Choose a player to add", "Elegir jugador para añadir"),
            Map.entry("Choose an ally to remove", "Elegir aliado para quitar"),
            Map.entry("Choose an ally for guard 1", "Elegir aliado para guardia 1"),
            Map.entry("Choose an ally for guard 2", "Elegir aliado para guardia 2"),
            Map.entry("No other players are available", "No hay otros jugadores disponibles"),
            Map.entry("No squad allies are online", "No hay aliados online")
    );
    /**
     * French exact-match table. Values contain apostrophes, as in "Outils d'objets", and need no
     * escaping inside Java string literals. Entries whose value equals the key, like "Formation",
     * still count as hits and stop the later prefix and extraTranslation steps.
     */
    private static final Map<String, String> FR = Map.ofEntries(
            Map.entry("Behavior", "Comportement"),
            Map.entry("Appearance", "Apparence"),
            Map.entry("Squad", "Escouade"),
            Map.entry("Morph", "Morph"),
            Map.entry("Ascension", "Ascension"),
            Map.entry("Bodyguards", "Gardes du corps"),
            Map.entry("Tactical", "Tactique"),
            Map.entry("Utilities", "Utilitaires"),
            Map.entry("Delivery", "Livraison"),
            Map.entry("Cooldowns", "Cooldowns"),
            Map.entry("Settings", "Paramètres"),
            Map.entry("Languages", "Langues"),
            Map.entry("About", "À propos"),
            Map.entry("Items", "Objets"),
            Map.entry("Presets", "Préréglages"),
            Map.entry("Cinematics", "Cinématiques"),
            Map.entry("Moods", "Humeurs"),
            Map.entry("Item tools", "Outils d'objets"),
            Map.entry("No limits history", "Historique sans limites"),
            Map.entry("Drop at Verity", "Déposer à Verity"),
            Map.entry("Drop at player", "Déposer au joueur"),
            Map.entry("Give to player", "Donner au joueur"),
            Map.entry("Choose item target", "Choisir la cible"),
            Map.entry("Safe testing", "Test sûr"),
            Map.entry("Friend troll", "Troll ami"),
            Map.entry("Full chaos", "Chaos total"),
            Map.entry("Click again for chaos", "Clique encore pour chaos"),
            Map.entry("Horror scene", "Scène d'horreur"),
            Map.entry("Guard army", "Armée de gardes"),
            Map.entry("Back to normal", "Retour normal"),
            Map.entry("Click again to normalize", "Clique encore pour normal"),
            Map.entry("Blackout", "Blackout"),
            Map.entry("Thunder", "Tonnerre"),
            Map.entry("Whisper", "Murmure"),
            Map.entry("Door knock", "Coup à la porte"),
            Map.entry("You feel watched", "Tu te sens observé"),
            Map.entry("One click setups", "Réglages en un clic"),
            Map.entry("Scene controls", "Contrôles scène"),
            Map.entry("Personality profiles", "Profils personnalité"),
            Map.entry("Friendly", "Amical"),
            Map.entry("Creepy", "Flippant"),
            Map.entry("Angry", "Fâché"),
            Map.entry("Silent", "Silencieux"),
            Map.entry("Observer", "Observateur"),
            Map.entry("Panel language", "Langue du panneau"),
            Map.entry("Choose your panel language", "Choisis la langue du panneau"),
            Map.entry("Changes only this panel", "Change seulement ce panneau"),
            Map.entry("Minecraft language is untouched", "La langue de Minecraft reste inchangée"),
            Map.entry("Saved on this client", "Enregistré sur ce client"),
            Map.entry("Server does not need restart", "Le serveur n'a pas besoin de redémarrer"),
            Map.entry("More languages can be added", "On peut ajouter plus de langues"),
            Map.entry("Visual settings", "Paramètres visuels"),
            Map.entry("White particles removes", "Particules blanches enlève"),
            Map.entry("END ROD and FLASH effects", "les effets END ROD et FLASH"),
            Map.entry("Lightning strikes controls", "Éclairs contrôle"),
            Map.entry("visual lightning only", "seulement les éclairs visuels"),
            Map.entry("Fusion aura controls the", "Aura de fusion contrôle"),
            Map.entry("constant ascended aura", "l'aura ascended constante"),
            Map.entry("Synced when panel opens", "Synchronisé à l'ouverture du panneau"),
            Map.entry("Current language", "Langue actuelle"),
            Map.entry("Start monster event", "Lancer l'événement monstre"),
            Map.entry("Become hostile", "Le rendre hostile"),
            Map.entry("Use original behavior", "Comportement original"),
            Map.entry("Stay friendly", "Rester amical"),
            Map.entry("Follow or stay", "Suivre ou rester"),
            Map.entry("Apply", "Appliquer"),
            Map.entry("No limits", "Sans limites"),
            Map.entry("Recover", "Récupérer"),
            Map.entry("Previous", "Précédent"),
            Map.entry("Next", "Suivant"),
            Map.entry("Use face on companion", "Utiliser la face du compagnon"),
            Map.entry("Save", "Enregistrer"),
            Map.entry("Particle color", "Couleur des particules"),
            Map.entry("Bodyguard glow", "Aura des gardes"),
            Map.entry("Reset appearance", "Réinitialiser l'apparence"),
            Map.entry("Add player", "Ajouter joueur"),
            Map.entry("Remove player", "Retirer joueur"),
            Map.entry("Protect the squad", "Protéger l'escouade"),
            Map.entry("Assign guard 1", "Assigner garde 1"),
            Map.entry("Assign guard 2", "Assigner garde 2"),
            Map.entry("Let allies give orders", "Alliés donnent ordres"),
            Map.entry("Clear the squad", "Vider l'escouade"),
            Map.entry("Choose a player", "Choisir un joueur"),
            Map.entry("Become Verity", "Devenir Verity"),
            Map.entry("Return to player", "Retour au joueur"),
            Map.entry("Emergency reset", "Reset d'urgence"),
            Map.entry("Click again to reset", "Clique encore"),
            Map.entry("Recover morph bodies", "Récupérer les corps morph"),
            Map.entry("Bring everything back", "Tout ramener"),
            Map.entry("Stop the monster event", "Arrêter l'événement monstre"),
            Map.entry("Reset every setting", "Réinitialiser tout"),
            Map.entry("Click again to reset all", "Clique encore"),
            Map.entry("Create a debug report", "Créer un rapport debug"),
            Map.entry("Call guards", "Appeler les gardes"),
            Map.entry("Dismiss", "Renvoyer"),
            Map.entry("Follow or hold", "Suivre ou attendre"),
            Map.entry("Bring here", "Ramener ici"),
            Map.entry("Change mode", "Changer mode"),
            Map.entry("Formation", "Formation"),
            Map.entry("Attack range", "Portée d'attaque"),
            Map.entry("Guard count", "Nombre de gardes"),
            Map.entry("Heal guards", "Soigner les gardes"),
            Map.entry("Super mode", "Mode super"),
            Map.entry("Attack my target", "Attaquer ma cible"),
            Map.entry("Stand down for 5 seconds", "Calme 5 secondes"),
            Map.entry("Change target priority", "Changer priorité"),
            Map.entry("Guard this area", "Garder cette zone"),
            Map.entry("Rescue me", "Sauve-moi"),
            Map.entry("Super attack effects", "Effets super attaque"),
            Map.entry("Pack Verity", "Emballer Verity"),
            Map.entry("Deliver to the nearest door", "Livrer à la porte proche"),
            Map.entry("Start / remove ascension", "Lancer / retirer ascension"),
            Map.entry("Void Gaze", "Regard du vide"),
            Map.entry("Stop Time", "Arrêter le temps"),
            Map.entry("Reality Break", "Brisure de réalité"),
            Map.entry("Mass Darkness", "Obscurité massive"),
            Map.entry("Verity Storm", "Tempête Verity"),
            Map.entry("Teleport", "Téléportation"),
            Map.entry("ABSOLUTE FUSION", "FUSION ABSOLUE"),
            Map.entry("Morph cooldowns", "Cooldowns morph"),
            Map.entry("Ascended cooldowns", "Cooldowns ascended"),
            Map.entry("Reset defaults", "Réinitialiser defaults"),
            Map.entry("Cooldown editor", "Éditeur cooldown"),
            Map.entry("How delivery works", "Comment marche la livraison"),
            Map.entry("Ascended powers", "Pouvoirs ascended"),
            Map.entry("Absolute Verity", "Verity absolu"),
            Map.entry("Safety and recovery", "Sécurité et récupération"),
            Map.entry("Dual body controls", "Contrôle des deux corps"),
            Map.entry("Current setup", "Réglage actuel"),
            Map.entry("Preview", "Aperçu"),
            Map.entry("Current orders", "Ordres actuels"),
            Map.entry("Your squad", "Ton escouade"),
            Map.entry("Selected Verity", "Verity sélectionné"),
            Map.entry("On", "Activé"),
            Map.entry("Off", "Désactivé"),
            Map.entry("Engaging", "Engagé"),
            Map.entry("Automatic", "Automatique"),
            Map.entry("None", "Aucun"),
            Map.entry("Sunny Quick Wheel", "Roue rapide Sunny"),
            Map.entry("fast fixes and chaos controls", "réparations rapides et contrôle chaos"),
            Map.entry("Follow / Stay", "Suivre / rester"),
            Map.entry("Recall all", "Tout rappeler"),
            Map.entry("Box Verity", "Mettre Verity en boîte"),
            Map.entry("Deliver Verity", "Livrer Verity"),
            Map.entry("Recover morph", "Récupérer morph"),
            Map.entry("Stop event", "Arrêter événement"),
            Map.entry("Confirm emergency", "Confirmer urgence"),
            Map.entry("Open full panel", "Ouvrir panneau complet"),
            Map.entry("No Verity target for that command.", "Aucune cible Verity pour cette commande."),
            Map.entry("Back", "Retour"),
            Map.entry("Ascended", "Ascended"),
            Map.entry("Choose who ascends", "Choisir qui ascensionne"),
            Map.entry("No players are online", "Aucun joueur en ligne"),
            Map.entry("Normal players still need a selected Verity", "Les joueurs normaux ont besoin d'un Verity sélectionné"),
            Map.entry("Monster form", "Forme monstre"),
            Map.entry("Target unavailable", "Cible indisponible"),
            Map.entry("Verity is missing", "Verity manque"),
            Map.entry("Use Recover below", "Utilise Récupérer dessous"),
            Map.entry("Choose a player to add", "Choisir un joueur à ajouter"),
            Map.entry("Choose an ally to remove", "Choisir un allié à retirer"),
            Map.entry("Choose an ally for guard 1", "Choisir un allié pour garde 1"),
            Map.entry("Choose an ally for guard 2", "Choisir un allié pour garde 2"),
            Map.entry("No other players are available", "Aucun autre joueur disponible"),
            Map.entry("No squad allies are online", "Aucun allié en ligne")
    );
    /**
     * Russian exact-match table. translate() returns values verbatim, so mixed text such as
     * "Запустить monster event" reaches callers exactly as stored. Two keys can collapse to one
     * value: "Previous" and "Back" both give "Назад".
     */
    private static final Map<String, String> RU = Map.ofEntries(
            Map.entry("Behavior", "Поведение"),
            Map.entry("Appearance", "Внешность"),
            Map.entry("Squad", "Отряд"),
            Map.entry("Morph", "Морф"),
            Map.entry("Ascension", "Вознесение"),
            Map.entry("Bodyguards", "Телохранители"),
            Map.entry("Tactical", "Тактика"),
            Map.entry("Utilities", "Утилиты"),
            Map.entry("Delivery", "Доставка"),
            Map.entry("Cooldowns", "Кулдауны"),
            Map.entry("Settings", "Настройки"),
            Map.entry("Languages", "Языки"),
            Map.entry("About", "О моде"),
            Map.entry("Items", "Предметы"),
            Map.entry("Presets", "Пресеты"),
            Map.entry("Cinematics", "Сцены"),
            Map.entry("Moods", "Настроения"),
            Map.entry("Item tools", "Инструменты предметов"),
            Map.entry("No limits history", "История без лимитов"),
            Map.entry("Drop at Verity", "Бросить у Verity"),
            Map.entry("Drop at player", "Бросить у игрока"),
            Map.entry("Give to player", "Дать игроку"),
            Map.entry("Choose item target", "Выбрать цель"),
            Map.entry("Safe testing", "Безопасный тест"),
            Map.entry("Friend troll", "Тролль друга"),
            Map.entry("Full chaos", "Полный хаос"),
            Map.entry("Click again for chaos", "Нажми ещё раз"),
            Map.entry("Horror scene", "Хоррор сцена"),
            Map.entry("Guard army", "Армия охраны"),
            Map.entry("Back to normal", "Вернуть норму"),
            Map.entry("Click again to normalize", "Нажми ещё раз"),
            Map.entry("Blackout", "Темнота"),
            Map.entry("Thunder", "Гром"),
            Map.entry("Whisper", "Шёпот"),
            Map.entry("Door knock", "Стук в дверь"),
            Map.entry("You feel watched", "За тобой наблюдают"),
            Map.entry("One click setups", "Настройки в один клик"),
            Map.entry("Scene controls", "Управление сценой"),
            Map.entry("Personality profiles", "Профили личности"),
            Map.entry("Friendly", "Дружелюбный"),
            Map.entry("Creepy", "Жуткий"),
            Map.entry("Angry", "Злой"),
            Map.entry("Silent", "Тихий"),
            Map.entry("Observer", "Наблюдатель"),
            Map.entry("Panel language", "Язык панели"),
            Map.entry("Choose your panel language", "Выбери язык панели"),
            Map.entry("Changes only this panel", "Меняет только эту панель"),
            Map.entry("Minecraft language is untouched", "Язык Minecraft не меняется"),
            Map.entry("Saved on this client", "Сохраняется на этом клиенте"),
            Map.entry("Server does not need restart", "Сервер перезапускать не нужно"),
            Map.entry("More languages can be added", "Можно добавить больше языков"),
            Map.entry("Visual settings", "Визуальные настройки"),
            Map.entry("White particles removes", "Белые частицы убирает"),
            Map.entry("END ROD and FLASH effects", "эффекты END ROD и FLASH"),
            Map.entry("Lightning strikes controls", "Молнии контролирует"),
            Map.entry("visual lightning only", "только визуальные молнии"),
            Map.entry("Fusion aura controls the", "Аура слияния контролирует"),
            Map.entry("constant ascended aura", "постоянную ауру вознесения"),
            Map.entry("Synced when panel opens", "Синхронизируется при открытии панели"),
            Map.entry("Current language", "Текущий язык"),
            Map.entry("Start monster event", "Запустить monster event"),
            Map.entry("Become hostile", "Сделать враждебным"),
            Map.entry("Use original behavior", "Оригинальное поведение"),
            Map.entry("Stay friendly", "Оставить дружелюбным"),
            Map.entry("Follow or stay", "Следовать или стоять"),
            Map.entry("Apply", "Применить"),
            Map.entry("No limits", "Без лимитов"),
            Map.entry("Recover", "Восстановить"),
            Map.entry("Previous", "Назад"),
            Map.entry("Next", "Далее"),
            Map.entry("Use face on companion", "Лицо для спутника"),
            Map.entry("Save", "Сохранить"),
            Map.entry("Particle color", "Цвет частиц"),
            Map.entry("Bodyguard glow", "Свечение охраны"),
            Map.entry("Reset appearance", "Сбросить внешний вид"),
            Map.entry("Add player", "Добавить игрока"),
            Map.entry("Remove player", "Убрать игрока"),
            Map.entry("Protect the squad", "Защищать отряд"),
            Map.entry("Assign guard 1", "Назначить охрану 1"),
            Map.entry("Assign guard 2", "Назначить охрану 2"),
            Map.entry("Let allies give orders", "Союзники дают приказы"),
            Map.entry("Clear the squad", "Очистить отряд"),
            Map.entry("Choose a player", "Выбрать игрока"),
            Map.entry("Become Verity", "Стать Verity"),
            Map.entry("Return to player", "Вернуться к игроку"),
            Map.entry("Emergency reset", "Аварийный сброс"),
            Map.entry("Click again to reset", "Нажми ещё раз"),
            Map.entry("Recover morph bodies", "Вернуть тела morph"),
            Map.entry("Bring everything back", "Вернуть всё назад"),
            Map.entry("Stop the monster event", "Остановить monster event"),
            Map.entry("Reset every setting", "Сбросить все настройки"),
            Map.entry("Click again to reset all", "Нажми ещё раз"),
            Map.entry("Create a debug report", "Создать debug report"),
            Map.entry("Call guards", "Призвать охрану"),
            Map.entry("Dismiss", "Отпустить"),
            Map.entry("Follow or hold", "Следовать или ждать"),
            Map.entry("Bring here", "Ко мне"),
            Map.entry("Change mode", "Сменить режим"),
            Map.entry("Formation", "Формация"),
            Map.entry("Attack range", "Радиус атаки"),
            Map.entry("Guard count", "Кол-во охраны"),
            Map.entry("Heal guards", "Вылечить охрану"),
            Map.entry("Super mode", "Супер режим"),
            Map.entry("Attack my target", "Атаковать мою цель"),
            Map.entry("Stand down for 5 seconds", "Спокойно 5 секунд"),
            Map.entry("Change target priority", "Сменить приоритет"),
            Map.entry("Guard this area", "Охранять эту зону"),
            Map.entry("Rescue me", "Спасти меня"),
            Map.entry("Super attack effects", "Супер эффекты атаки"),
            Map.entry("Pack Verity", "Упаковать Verity"),
            Map.entry("Deliver to the nearest door", "Доставить к ближайшей двери"),
            Map.entry("Start / remove ascension", "Начать / снять вознесение"),
            Map.entry("Void Gaze", "Взгляд пустоты"),
            Map.entry("Stop Time", "Остановить время"),
            Map.entry("Reality Break", "Разлом реальности"),
            Map.entry("Mass Darkness", "Массовая тьма"),
            Map.entry("Verity Storm", "Буря Verity"),
            Map.entry("Teleport", "Телепорт"),
            Map.entry("ABSOLUTE FUSION", "АБСОЛЮТНОЕ СЛИЯНИЕ"),
            Map.entry("Morph cooldowns", "Кулдауны morph"),
            Map.entry("Ascended cooldowns", "Кулдауны ascended"),
            Map.entry("Reset defaults", "Сбросить defaults"),
            Map.entry("Cooldown editor", "Редактор кулдаунов"),
            Map.entry("How delivery works", "Как работает доставка"),
            Map.entry("Ascended powers", "Силы вознесения"),
            Map.entry("Absolute Verity", "Абсолютный Verity"),
            Map.entry("Safety and recovery", "Безопасность и восстановление"),
            Map.entry("Dual body controls", "Управление двумя телами"),
            Map.entry("Current setup", "Текущая настройка"),
            Map.entry("Preview", "Предпросмотр"),
            Map.entry("Current orders", "Текущие приказы"),
            Map.entry("Your squad", "Твой отряд"),
            Map.entry("Selected Verity", "Выбранный Verity"),
            Map.entry("On", "Вкл"),
            Map.entry("Off", "Выкл"),
            Map.entry("Engaging", "Атакует"),
            Map.entry("Automatic", "Автоматически"),
            Map.entry("None", "Нет"),
            Map.entry("Sunny Quick Wheel", "Быстрое меню Sunny"),
            Map.entry("fast fixes and chaos controls", "быстрые фиксы и контроль хаоса"),
            Map.entry("Follow / Stay", "Следовать / стоять"),
            Map.entry("Recall all", "Вернуть всё"),
            Map.entry("Box Verity", "Упаковать Verity"),
            Map.entry("Deliver Verity", "Доставить Verity"),
            Map.entry("Recover morph", "Восстановить morph"),
            Map.entry("Stop event", "Остановить событие"),
            Map.entry("Confirm emergency", "Подтвердить сброс"),
            Map.entry("Open full panel", "Открыть полную панель"),
            Map.entry("No Verity target for that command.", "Нет цели Verity для этой команды."),
            Map.entry("Back", "Назад"),
            Map.entry("Ascended", "Вознесённый"),
            Map.entry("Choose who ascends", "Выбрать, кто вознесётся"),
            Map.entry("No players are online", "Нет игроков онлайн"),
            Map.entry("Normal players still need a selected Verity", "Обычным игрокам нужен выбранный Verity"),
            Map.entry("Monster form", "Форма монстра"),
            Map.entry("Target unavailable", "Цель недоступна"),
            Map.entry("Verity is missing", "Verity отсутствует"),
            Map.entry("Use Recover below", "Используй восстановление ниже"),
            Map.entry("Choose a player to add", "Выбрать игрока для добавления"),
            Map.entry("Choose an ally to remove", "Выбрать союзника для удаления"),
            Map.entry("Choose an ally for guard 1", "Выбрать союзника для охраны 1"),
            Map.entry("Choose an ally for guard 2", "Выбрать союзника для охраны 2"),
            Map.entry("No other players are available", "Нет других игроков"),
            Map.entry("No squad allies are online", "Нет союзников онлайн")
    );

    /**
     * Set by load() during static initialization, which runs when the class is first used and
     * therefore does file I/O at that moment. Static fields are assigned in textual order. When
     * load() runs, RO, ES, FR, RU and RO_PREFIXES above are already set, but ES_PREFIXES,
     * FR_PREFIXES and RU_PREFIXES below are still null, so load() and anything it calls must not
     * read them. After initialization only set() reassigns this field.
     */
    private static Language current = load();

    /**
     * Private so that no instance is ever created; every use goes through the static methods.
     */
    private PanelLanguage() {
    }

    /**
     * Returns the in-memory selection. After set() this already reflects the new language, even if
     * save() failed to write the file.
     */
    public static Language current() {
        return current;
    }

    /**
     * Expects a non-null language. current is assigned before save() calls id() on the argument,
     * so a null would already be stored by the time that call is made.
     */
    public static void set(Language language) {
        // The memory update comes first, so the next translate() call uses the new language
        // whether or not the write below succeeds.
        current = language;
        // save() discards any IOException, so set() never signals a disk problem. After a failed
        // write, the choice lasts only until the class is initialized again and load() reads the
        // old file.
        save(language);
    }

    /**
     * Resolves a display string for the current language and returns the first hit among three
     * lookups: the whole text in the main map, a matching leading prefix, then extraTranslation.
     * Because the exact map is tried first, "Rescue me" becomes "Salvează-mă" under Romanian.
     * "Rescue me: On" misses the exact map and takes the prefix path, giving "Salvează-mă: On";
     * its "On" stays in English because the remainder is never looked up. If all three miss, the
     * input is returned unchanged.
     */
    public static String translate(String text) {
        // Chooses the exact-match table. ENGLISH gets an empty immutable map, so the get() below
        // yields null for every text and control moves on to the prefix step.
        Map<String, String> direct = switch (current) {
            case ROMANIAN -> RO;
            case SPANISH -> ES;
            case FRENCH -> FR;
            case RUSSIAN -> RU;
            case ENGLISH -> Map.of();
        };
        // Chooses the prefix table. ES_PREFIXES, FR_PREFIXES and RU_PREFIXES are declared after
        // current, but they are assigned before class initialization completes. That happens
        // before any outside caller can reach this method, so none of these arms yields null here.
        Map<String, String> prefixes = switch (current) {
            case ROMANIAN -> RO_PREFIXES;
            case SPANISH -> ES_PREFIXES;
            case FRENCH -> FR_PREFIXES;
            case RUSSIAN -> RU_PREFIXES;
            case ENGLISH -> Map.of();
        };
        // The tables hold no null values, because Map.ofEntries rejects them. A null result here
        // therefore means only that the exact text has no entry.
        String translated = direct.get(text);
        if (translated != null) {
            // An exact hit returns at once, even when a prefix key would also match the same text.
            return translated;
        }
        // Goes through the prefix map in its unspecified iteration order and returns on the first
        // match. The result is still deterministic, because within each prefix map no key is a
        // prefix of another. startsWith is case-sensitive, so "mode: x" does not match "Mode: ".
        for (Map.Entry<String, String> entry : prefixes.entrySet()) {
            if (text.startsWith(entry.getKey())) {
                // Replaces only the matched prefix and keeps the rest verbatim. Under French,
                // "Fusion aura: On" gives "Aura de fusion: " + "On" = "Aura de fusion: On".
                // substring(length) stays in range because startsWith has just confirmed the text
                // is at least that long.
                return entry.getValue() + text.substring(entry.getKey().length());
            }
        }
        // Reached only when neither table matched. extraTranslation yields null for texts it has
        // no case for, and always under ENGLISH.
        String generated = extraTranslation(text);
        // Under Spanish, "Karma: 12" is not in ES, ES_PREFIXES has no "Karma: " key and
        // extraTranslation has no case for it. The original "Karma: 12" therefore comes back
        // unchanged.
        return generated != null ? generated : text;
    }

    /**
     * Holds only three of the prefixes that RO_PREFIXES lists. Other labelled values, such as
     * "Mode: ..." or "Target: ...", therefore stay in English under Spanish unless the whole text
     * is a key in ES.
     */
    private static final Map<String, String> ES_PREFIXES = Map.ofEntries(
            Map.entry("White particles: ", "Partículas blancas: "),
            Map.entry("Lightning strikes: ", "Rayos: "),
            Map.entry("Fusion aura: ", "Aura de fusión: ")
    );
    /**
     * Same three keys as ES_PREFIXES. Under French, "White particles: Off" becomes "Particules
     * blanches: " + "Off", and the suffix stays untouched.
     */
    private static final Map<String, String> FR_PREFIXES = Map.ofEntries(
            Map.entry("White particles: ", "Particules blanches: "),
            Map.entry("Lightning strikes: ", "Éclairs: "),
            Map.entry("Fusion aura: ", "Aura de fusion: ")
    );
    /**
     * Keys and replacements both keep the trailing ": ", so the separator survives the swap.
     * "Lightning strikes: On" turns into "Молнии: On".
     */
    private static final Map<String, String> RU_PREFIXES = Map.ofEntries(
            Map.entry("White particles: ", "Белые частицы: "),
            Map.entry("Lightning strikes: ", "Молнии: "),
            Map.entry("Fusion aura: ", "Аура слияния: ")
    );

    /**
     * Last lookup in translate(). It is a nested switch expression: the outer switch is on current
     * and each inner one is on the whole text. String cases are compared with equals, so matching
     * is exact and case-sensitive. The outer switch has no default and must list every Language
     * constant.
     */
    private static String extraTranslation(String text) {
        // Fallback labels that are not in the main maps; null when there is none.
        return switch (current) {
            // Values in this arm are returned exactly as written, and many keep English words such
            // as "Load 1" or "Creator mode". translate() passes them through with no further
            // processing.
            case ROMANIAN -> switch (text) {
                case "Director" -> "Director";
                case "Event Director" -> "Director event";
                case "3 day event" -> "Event 3 zile";
                case "1 day event" -> "Event 1 zi";
                case "Summon demon" -> "Cheama demon";
                case "Click again to summon" -> "Apasa iar pentru summon";
                case "Midnight storm" -> "Furtuna la miezul noptii";
                case "Watched scene" -> "Scena privit";
                case "Particle ring" -> "Inel particule";
                case "Look at me" -> "Uita-te la mine";
                case "Freeze Verity" -> "Ingheata Verity";
                case "Clear scene" -> "Curata scena";
                case "Click again to clear" -> "Apasa iar pentru clear";
                case "Creator mode" -> "Creator mode";
                case "Survival balanced" -> "Survival balanced";
                case "Custom slots" -> "Sloturi custom";
                case "Load 1" -> "Load 1";
                case "Save 1" -> "Save 1";
                case "Load 2" -> "Load 2";
                case "Save 2" -> "Save 2";
                case "Load 3" -> "Load 3";
                case "Save 3" -> "Save 3";
                case "Scene presets" -> "Scene presets";
                case "Door horror" -> "Usa horror";
                case "House" -> "Casa";
                case "Forest" -> "Padure";
                case "Final day" -> "Zi finala";
                case "Confirm final" -> "Confirma";
                case "Fake peaceful" -> "Pace falsa";
                case "Story lines" -> "Story lines";
                // A case of its own for the capitalized spelling, because a string case matches
                // only identical text. Both spellings give the same value here.
                case "Story Lines" -> "Story lines";
                case "Add line" -> "Adauga line";
                case "Test now" -> "Testeaza acum";
                case "List saved" -> "Lista salvate";
                case "Clear this day" -> "Sterge ziua";
                case "Clear all" -> "Sterge tot";
                case "Message" -> "Mesaj";
                case "Clear" -> "Curata";
                case "Reset Sunny data" -> "Reseteaza date Sunny";
                case "Click again to wipe" -> "Apasa iar pentru wipe";
                case "Reset Sunny data clears" -> "Reset Sunny data sterge";
                case "slots stories and local unlocks" -> "sloturi stories si unlocks locale";
                case "Click a result to lock exact id" -> "Apasa rezultat pentru id exact";
                // Texts with no case here yield null, which makes translate() return the original
                // English text.
                default -> null;
            };
            // Several confirm prompts ("Click again to summon", "Click again to clear", "Click
            // again to wipe") share the result "Clic otra vez". Results may repeat, but each case
            // label must be unique within one inner switch, or the code fails to compile.
            case SPANISH -> switch (text) {
                case "Director" -> "Director";
                case "Event Director" -> "Director de eventos";
                case "3 day event" -> "Evento 3 dias";
                case "1 day event" -> "Evento 1 dia";
                case "Summon demon" -> "Invocar demonio";
                case "Click again to summon" -> "Clic otra vez";
                case "Midnight storm" -> "Tormenta medianoche";
                case "Watched scene" -> "Escena observado";
                case "Particle ring" -> "Anillo particulas";
                case "Look at me" -> "Mirame";
                case "Freeze Verity" -> "Congelar Verity";
                case "Clear scene" -> "Limpiar escena";
                case "Click again to clear" -> "Clic otra vez";
                case "Creator mode" -> "Modo creador";
                case "Survival balanced" -> "Survival balanceado";
                case "Custom slots" -> "Slots custom";
                case "Load 1" -> "Cargar 1";
                case "Save 1" -> "Guardar 1";
                case "Load 2" -> "Cargar 2";
                case "Save 2" -> "Guardar 2";
                case "Load 3" -> "Cargar 3";
                case "Save 3" -> "Guardar 3";
                case "Scene presets" -> "Presets escena";
                case "Door horror" -> "Puerta horror";
                case "House" -> "Casa";
                case "Forest" -> "Bosque";
                case "Final day" -> "Dia final";
                case "Confirm final" -> "Confirmar";
                case "Fake peaceful" -> "Falsa paz";
                case "Story lines" -> "Lineas historia";
                case "Story Lines" -> "Lineas historia";
                case "Add line" -> "Anadir linea";
                case "Test now" -> "Probar ahora";
                case "List saved" -> "Listar";
                case "Clear this day" -> "Limpiar dia";
                case "Clear all" -> "Limpiar todo";
                case "Message" -> "Mensaje";
                case "Clear" -> "Limpiar";
                case "Reset Sunny data" -> "Resetear datos Sunny";
                case "Click again to wipe" -> "Clic otra vez";
                case "Reset Sunny data clears" -> "Reset Sunny data limpia";
                case "slots stories and local unlocks" -> "slots historias y desbloqueos";
                case "Click a result to lock exact id" -> "Clic resultado para id exacto";
                // Reached when the text matched no Spanish case. translate() then falls back to
                // the input itself.
                default -> null;
            };
            // "Message" maps to itself here. The case still returns a non-null value, so
            // translate() treats it as a hit, with the same visible text as a miss would give.
            case FRENCH -> switch (text) {
                case "Director" -> "Directeur";
                case "Event Director" -> "Directeur evenement";
                case "3 day event" -> "Evenement 3 jours";
                case "1 day event" -> "Evenement 1 jour";
                case "Summon demon" -> "Invoquer demon";
                case "Click again to summon" -> "Clique encore";
                case "Midnight storm" -> "Orage minuit";
                case "Watched scene" -> "Scene observee";
                case "Particle ring" -> "Anneau particules";
                case "Look at me" -> "Regarde-moi";
                case "Freeze Verity" -> "Figer Verity";
                case "Clear scene" -> "Nettoyer scene";
                case "Click again to clear" -> "Clique encore";
                case "Creator mode" -> "Mode createur";
                case "Survival balanced" -> "Survival equilibre";
                case "Custom slots" -> "Slots perso";
                case "Load 1" -> "Charger 1";
                case "Save 1" -> "Sauver 1";
                case "Load 2" -> "Charger 2";
                case "Save 2" -> "Sauver 2";
                case "Load 3" -> "Charger 3";
                case "Save 3" -> "Sauver 3";
                case "Scene presets" -> "Presets scene";
                case "Door horror" -> "Porte horror";
                case "House" -> "Maison";
                case "Forest" -> "Foret";
                case "Final day" -> "Jour final";
                case "Confirm final" -> "Confirmer";
                case "Fake peaceful" -> "Fausse paix";
                case "Story lines" -> "Lignes histoire";
                case "Story Lines" -> "Lignes histoire";
                case "Add line" -> "Ajouter ligne";
                case "Test now" -> "Tester";
                case "List saved" -> "Lister";
                case "Clear this day" -> "Nettoyer jour";
                case "Clear all" -> "Tout nettoyer";
                case "Message" -> "Message";
                case "Clear" -> "Effacer";
                case "Reset Sunny data" -> "Reset donnees Sunny";
                case "Click again to wipe" -> "Clique encore";
                case "Reset Sunny data clears" -> "Reset Sunny data efface";
                case "slots stories and local unlocks" -> "slots histoires et unlocks";
                case "Click a result to lock exact id" -> "Clique resultat pour id exact";
                default -> null;
            };
            case RUSSIAN -> switch (text) {
                case "Director" -> "Director";
                case "Event Director" -> "Event Director";
                case "3 day event" -> "3 day event";
                case "1 day event" -> "1 day event";
                case "Summon demon" -> "Summon demon";
                case "Click again to summon" -> "Click again";
                case "Midnight storm" -> "Midnight storm";
                case "Watched scene" -> "Watched scene";
                case "Particle ring" -> "Particle ring";
                case "Look at me" -> "Look at me";
                case "Freeze Verity" -> "Freeze Verity";
                case "Clear scene" -> "Clear scene";
                case "Click again to clear" -> "Click again";
                case "Creator mode" -> "Creator mode";
                case "Survival balanced" -> "Survival balanced";
                case "Custom slots" -> "Custom slots";
                case "Load 1" -> "Load 1";
                case "Save 1" -> "Save 1";
                case "Load 2" -> "Load 2";
                case "Save 2" -> "Save 2";
                case "Load 3" -> "Load 3";
                case "Save 3" -> "Save 3";
                case "Scene presets" -> "Scene presets";
                case "Door horror" -> "Door horror";
                case "House" -> "House";
                case "Forest" -> "Forest";
                case "Final day" -> "Final day";
                case "Confirm final" -> "Confirm";
                case "Fake peaceful" -> "Fake peaceful";
                case "Story lines" -> "Story lines";
                case "Story Lines" -> "Story Lines";
                case "Add line" -> "Add line";
                case "Test now" -> "Test now";
                case "List saved" -> "List saved";
                case "Clear this day" -> "Clear day";
                case "Clear all" -> "Clear all";
                case "Message" -> "Message";
                // A case of its own, distinct from "Clear all" and "Clear scene". A string switch
                // compares the whole text and never a leading part, unlike the prefix step in
                // translate().
                case "Clear" -> "Очистить";
                case "Reset Sunny data" -> "Сброс данных Sunny";
                case "Click again to wipe" -> "Нажми ещё раз";
                case "Reset Sunny data clears" -> "Сброс Sunny очищает";
                case "slots stories and local unlocks" -> "слоты истории и локальные unlocks";
                case "Click a result to lock exact id" -> "Нажми результат для точного id";
                default -> null;
            };
            // ENGLISH never looks at the text. Under English, translate() therefore always ends by
            // returning its input, after the empty tables.
            case ENGLISH -> null;
        };
    }

    /**
     * Runs once, while current is initialized. A missing file, an id that matches no constant and
     * an IOException all end at the ENGLISH return below.
     */
    private static Language load() {
        try {
            Path path = configPath();
            // Files.exists returns false both when the file is absent and when its existence
            // cannot be determined. In either case no read is attempted and the default applies.
            if (Files.exists(path)) {
                // Files.readString decodes as UTF-8 and throws an IOException on malformed bytes,
                // which the catch turns into the default. trim() removes surrounding whitespace,
                // so a file holding "fr_fr" followed by a newline still selects FRENCH.
                String value = Files.readString(path).trim();
                // Scans the constants in declaration order with an exact, case-sensitive
                // comparison. "FR_FR" or an empty file matches nothing and falls through to
                // ENGLISH.
                for (Language language : Language.values()) {
                    if (language.id().equals(value)) {
                        return language;
                    }
                }
            }
        } catch (IOException ignored) {
        }
        // Shared fallback for every path above that did not return a match, including a caught
        // read failure.
        return Language.ENGLISH;
    }

    /**
     * Writes only the id, with no newline. Files.writeString by default creates the file or
     * truncates an existing one, so the previous content is replaced rather than appended to. Any
     * IOException from either call is discarded, and the selection then lives only in memory.
     */
    private static void save(Language language) {
        try {
            Path path = configPath();
            // getParent() is the config folder, because configPath() always ends in config then
            // FILE_NAME. createDirectories builds any missing folders and does nothing when they
            // already exist, so the write below can succeed on a first run.
            Files.createDirectories(path.getParent());
            // The text written here is what load() later reads back, trims and compares with each
            // constant's id.
            Files.writeString(path, language.id());
        } catch (IOException ignored) {
        }
    }

    /**
     * Built fresh on every call by resolving "config" and then FILE_NAME against the path that the
     * chained Minecraft call yields. load() and save() both go through it, so reading and writing
     * always target the same file.
     */
    private static Path configPath() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("config").resolve(FILE_NAME);
    }
}
