/*
 * Maps free-text platform or store names to an icon, with each constant pairing an Android
 * drawable resource and a template image file name with two lists of lowercase aliases.
 * iconForFormatName lowercases the name and turns it away if it contains a blocked phrase.
 * Otherwise it looks the whole name up in the exact table, then scans the partial substrings and
 * returns the first one the name contains. The companion's init builds both tables once from the
 * constants. The partial table keeps declaration order, so a narrower constant must be declared
 * before a broader one whose substring it contains. Every answer for a non-empty name, including
 * no icon, is kept in a per-name cache.
 */
package com.renvinia.android.enums

import com.renvinia.javamobile.android.games.R
import java.util.Locale

/**
 * Each constant carries a drawable resource ID, the file name of the matching template image,
 * whole-name aliases that must equal the entire lowercased input, and substrings that only need to
 * appear somewhere in it. A constant with empty exactMatches can be reached only by substring, and
 * one with empty partialMatches only by its exact names. Aliases are lowercased with Locale.ROOT
 * when the tables are built, so their case here does not matter.
 */
enum class PlatformIcon(
    val resourceID: Int,
    val templateImageName: String,
    val exactMatches: List<String>,
    val partialMatches: List<String>
) {
    /**
     * Declaration order below is also the order of the partial scan, so moving a constant can
     * change which icon a name gets.
     */
    PLAYSTATION_5(
        resourceID = R.drawable.icon_format_ps5,
        templateImageName = "icon-format-ps5.png",
        exactMatches = listOf("playstation 5", "ps5"),
        partialMatches = emptyList()
    ),
    /**
     * This entry sits ahead of every Xbox entry, so "Xbox Game Pass" is not an exact alias but
     * reaches "game pass" in the scan before XBOX's "xbox" and gets this icon.
     */
    XBOX_GAME_PASS(
        resourceID = R.drawable.icon_format_xboxgamepass,
        templateImageName = "icon-format-xboxgamepass.png",
        exactMatches = emptyList(),
        partialMatches = listOf("game pass", "gamepass")
    ),
    /**
     * "Xbox Series S" has no exact alias, but its substring "xbox series" is checked before XBOX's
     * broader "xbox", so it resolves here.
     */
    XBOX_SERIES_X(
        resourceID = R.drawable.icon_format_xboxseriesx,
        templateImageName = "icon-format-xboxseriesx.png",
        exactMatches = listOf("xbox series x"),
        partialMatches = listOf("xbox series")
    ),
    PLAYSTATION_4(
        resourceID = R.drawable.icon_format_ps4,
        templateImageName = "icon-format-ps4.png",
        exactMatches = listOf("playstation 4", "ps4"),
        partialMatches = emptyList()
    ),
    XBOX_ONE(
        resourceID = R.drawable.icon_format_xboxone,
        templateImageName = "icon-format-xboxone.png",
        exactMatches = listOf("xbox one"),
        partialMatches = listOf("xbox one")
    ),
    /**
     * This must stay above NINTENDO_SWITCH: "nintendo switch 2 oled" is no exact alias and hits
     * "switch 2" here before the bare "switch" below.
     */
    NINTENDO_SWITCH2(
        resourceID = R.drawable.icon_format_nintendo_switch2,
        templateImageName = "icon-format-switch2.png",
        exactMatches = listOf("nintendo switch2", "nintendo switch 2", "switch2", "switch 2"),
        partialMatches = listOf("switch 2")
    ),
    /**
     * The substring "switch" catches any remaining name containing that word, such as "switch
     * lite", once the Switch 2 entry above has not matched.
     */
    NINTENDO_SWITCH(
        resourceID = R.drawable.icon_format_nintendo_switch,
        templateImageName = "icon-format-switch.png",
        exactMatches = listOf("nintendo switch", "nintendo switch 1", "switch 1", "switch1"),
        partialMatches = listOf("switch")
    ),
    WINDOWS(
        resourceID = R.drawable.icon_format_windows,
        templateImageName = "icon-format-windows.png",
        exactMatches = listOf("pc", "windows"),
        partialMatches = listOf("windows")
    ),
    PLAYSTATION_3(
        resourceID = R.drawable.icon_format_ps3,
        templateImageName = "icon-format-ps3.png",
        exactMatches = listOf("playstation 3", "ps3"),
        partialMatches = emptyList()
    ),
    XBOX_360(
        resourceID = R.drawable.icon_format_x360,
        templateImageName = "icon-format-x360.png",
        exactMatches = listOf("xbox 360"),
        partialMatches = listOf("xbox 360")
    ),
    WII_U(
        resourceID = R.drawable.icon_format_wiiu,
        templateImageName = "icon-format-wiiu.png",
        exactMatches = listOf("wii u", "wiiu", "wii-u"),
        partialMatches = listOf("wii u")
    ),
    WII(
        resourceID = R.drawable.icon_format_wii,
        templateImageName = "icon-format-wii.png",
        exactMatches = listOf("wii", "nintendo wii"),
        partialMatches = emptyList()
    ),
    NEW_NINTENDO_3DS(
        resourceID = R.drawable.icon_format_new3ds,
        templateImageName = "icon-format-new3ds.png",
        exactMatches = listOf("new nintendo 3ds"),
        partialMatches = emptyList()
    ),
    NINTENDO_3DS(
        resourceID = R.drawable.icon_format_nintendo3ds,
        templateImageName = "icon-format-nintendo3ds.png",
        exactMatches = listOf("nintendo 3ds"),
        partialMatches = listOf("3ds")
    ),
    PS_VITA(
        resourceID = R.drawable.icon_format_psvita,
        templateImageName = "icon-format-psvita.png",
        exactMatches = listOf("playstation vita", "ps vita", "psvita"),
        partialMatches = listOf("playstation vita", "ps vita")
    ),
    NINTENDO_DS(
        resourceID = R.drawable.icon_format_nds,
        templateImageName = "icon-format-nds.png",
        exactMatches = listOf("nintendo ds", "nds"),
        partialMatches = listOf("nintendo ds")
    ),
    PSP(
        resourceID = R.drawable.icon_format_psp,
        templateImageName = "icon-format-psp.png",
        exactMatches = listOf("psp", "playstation portable", "sony psp"),
        partialMatches = listOf("psp", "playstation portable")
    ),
    /**
     * Game Boy Advance and Game Boy Color are both declared before GAME_BOY, so "game boy advance
     * sp" stops at "game boy advance" and never reaches the shorter "game boy".
     */
    GAME_BOY_ADVANCE(
        resourceID = R.drawable.icon_format_gameboyadvance,
        templateImageName = "icon-format-gameboyadvance.png",
        exactMatches = listOf("game boy advance", "gba", "gameboy advance"),
        partialMatches = listOf("game boy advance", "gameboy advance")
    ),
    PLAYSTATION_2(
        resourceID = R.drawable.icon_format_ps2,
        templateImageName = "icon-format-ps2.png",
        exactMatches = listOf("playstation 2", "ps2"),
        partialMatches = emptyList()
    ),
    XBOX(
        resourceID = R.drawable.icon_format_xbox,
        templateImageName = "icon-format-xbox.png",
        exactMatches = listOf("xbox", "microsoft xbox"),
        partialMatches = listOf("xbox")
    ),
    DREAMCAST(
        resourceID = R.drawable.icon_format_dreamcast,
        templateImageName = "icon-format-dreamcast.png",
        exactMatches = listOf("dreamcast"),
        partialMatches = listOf("dreamcast")
    ),
    NINTENDO_64(
        resourceID = R.drawable.icon_format_n64,
        templateImageName = "icon-format-n64.png",
        exactMatches = listOf("nintendo 64", "n64"),
        partialMatches = listOf("nintendo 64")
    ),
    GAMECUBE(
        resourceID = R.drawable.icon_format_gamecube,
        templateImageName = "icon-format-gamecube.png",
        exactMatches = listOf("gamecube", "gcn"),
        partialMatches = listOf("gamecube")
    ),
    SEGA_SATURN(
        resourceID = R.drawable.icon_format_saturn,
        templateImageName = "icon-format-saturn.png",
        exactMatches = listOf("saturn"),
        partialMatches = listOf("saturn")
    ),
    GAME_BOY_COLOR(
        resourceID = R.drawable.icon_format_gameboycolor,
        templateImageName = "icon-format-gameboycolor.png",
        exactMatches = listOf("game boy color", "gbc", "gameboy color"),
        partialMatches = listOf("game boy color", "gameboy color")
    ),
    /**
     * Genesis and Mega Drive have only substrings, so any name containing "genesis" or "mega
     * drive" maps to these, wherever the word appears.
     */
    SEGA_GENESIS(
        resourceID = R.drawable.icon_format_segagenesis,
        templateImageName = "icon-format-segagenesis.png",
        exactMatches = emptyList(),
        partialMatches = listOf("genesis")
    ),
    SEGA_MEGA_DRIVE(
        resourceID = R.drawable.icon_format_segamegadrive,
        templateImageName = "icon-format-segamegadrive.png",
        exactMatches = emptyList(),
        partialMatches = listOf("mega drive", "megadrive")
    ),
    SNES(
        resourceID = R.drawable.icon_format_snes,
        templateImageName = "icon-format-snes.png",
        exactMatches = listOf("super nintendo", "snes", "super famicom"),
        partialMatches = listOf("super nintendo", "snes", "super famicom")
    ),
    /**
     * The bare exact alias "nintendo" sends the single word "Nintendo" here. It is not a
     * substring, so longer names such as "nintendo 64" are unaffected.
     */
    NES(
        resourceID = R.drawable.icon_format_nes,
        templateImageName = "icon-format-nes.png",
        exactMatches = listOf("nintendo entertainment system", "nes", "nintendo nes", "nintendo"),
        partialMatches = emptyList()
    ),
    SEGA_MASTER_SYSTEM(
        resourceID = R.drawable.icon_format_segamastersystem,
        templateImageName = "icon-format-segamastersystem.png",
        exactMatches = listOf("sega master system"),
        partialMatches = listOf("master system")
    ),
    GAME_BOY(
        resourceID = R.drawable.icon_format_gameboy,
        templateImageName = "icon-format-gameboy.png",
        exactMatches = listOf("game boy", "gb", "gameboy"),
        partialMatches = listOf("game boy", "gameboy")
    ),
    GAME_GEAR(
        resourceID = R.drawable.icon_format_gamegear,
        templateImageName = "icon-format-gamegear.png",
        exactMatches = listOf("game gear", "gamegear"),
        partialMatches = listOf("game gear", "gamegear")
    ),
    /**
     * "sega 32x cd" is listed here so that name matches before SEGA_32X, declared below with the
     * shorter "sega 32x", gets its turn in the scan.
     */
    SEGA_CD(
        resourceID = R.drawable.icon_format_segacd,
        templateImageName = "icon-format-segacd.png",
        exactMatches = listOf("sega cd"),
        partialMatches = listOf("sega cd", "sega 32x cd")
    ),
    SEGA_32X(
        resourceID = R.drawable.icon_format_sega32x,
        templateImageName = "icon-format-sega32x.png",
        exactMatches = listOf("sega 32x"),
        partialMatches = listOf("sega 32x")
    ),
    INTERACTIVE_3DO(
        resourceID = R.drawable.icon_format_interactive3do,
        templateImageName = "icon-format-interactive3do.png",
        exactMatches = listOf("3do"),
        partialMatches = listOf("3do")
    ),
    TURBOGRAFX(
        resourceID = R.drawable.icon_format_turbografx,
        templateImageName = "icon-format-turbografx.png",
        exactMatches = listOf("turbografx 16", "tubografx-16"),
        partialMatches = listOf("turbografx")
    ),
    PC_ENGINE(
        resourceID = R.drawable.icon_format_pcengine,
        templateImageName = "icon-format-pcengine.png",
        exactMatches = listOf("pc engine"),
        partialMatches = listOf("pc engine")
    ),
    AMIGA(
        resourceID = R.drawable.icon_format_amiga,
        templateImageName = "icon-format-amiga.png",
        exactMatches = listOf("amiga"),
        partialMatches = listOf("amiga")
    ),
    COMMODORE(
        resourceID = R.drawable.icon_format_commodore,
        templateImageName = "icon-format-commodore.png",
        exactMatches = emptyList(),
        partialMatches = listOf("commodore")
    ),
    MAC(
        resourceID = R.drawable.icon_format_mac,
        templateImageName = "icon-format-mac.png",
        exactMatches = listOf("mac", "macos", "macintosh"),
        partialMatches = emptyList()
    ),
    LINUX(
        resourceID = R.drawable.icon_format_linux,
        templateImageName = "icon-format-linux.png",
        exactMatches = listOf("linux"),
        partialMatches = listOf("linux")
    ),
    NEO_GEO_POCKET(
        resourceID = R.drawable.icon_format_neogeopocket,
        templateImageName = "icon-format-neogeopocket.png",
        exactMatches = listOf("neo geo pocket"),
        partialMatches = listOf("neo geo pocket")
    ),
    NEO_GEO(
        resourceID = R.drawable.icon_format_neogeo,
        templateImageName = "icon-format-neogeo.png",
        exactMatches = listOf("neo geo aes", "neo geo cd", "neo geo mvs", "neo geo"),
        partialMatches = listOf("neo geo")
    ),
    ANDROID(
        resourceID = R.drawable.icon_format_android,
        templateImageName = "icon-format-android.png",
        exactMatches = listOf("android"),
        partialMatches = listOf("android")
    ),
    IOS(
        resourceID = R.drawable.icon_format_ios,
        templateImageName = "icon-format-ios.png",
        exactMatches = listOf("ios", "iphone", "ipad"),
        partialMatches = listOf("iphone", "ipad")
    ),
    PALM(
        resourceID = R.drawable.icon_format_palm,
        templateImageName = "icon-format-palm.png",
        exactMatches = listOf("palm"),
        partialMatches = listOf("palm")
    ),
    V_SMILE(
        resourceID = R.drawable.icon_format_vsmile,
        templateImageName = "icon-format-vsmile.png",
        exactMatches = listOf("v.smile"),
        partialMatches = listOf("v.smile", "v smile", "v-smile")
    ),
    LYNX(
        resourceID = R.drawable.icon_format_lynx,
        templateImageName = "icon-format-lynx.png",
        exactMatches = listOf("lynx"),
        partialMatches = listOf("lynx")
    ),
    N_GAGE(
        resourceID = R.drawable.icon_format_ngage,
        templateImageName = "icon-format-ngage.png",
        exactMatches = listOf("n-gage"),
        partialMatches = listOf("n-gage")
    ),
    JAGUAR(
        resourceID = R.drawable.icon_format_jaguar,
        templateImageName = "icon-format-jaguar.png",
        exactMatches = listOf("atari jaguar"),
        partialMatches = listOf("jaguar")
    ),
    ATARI7800(
        resourceID = R.drawable.icon_format_atari7800,
        templateImageName = "icon-format-atari7800.png",
        exactMatches = listOf("atari 7800"),
        partialMatches = listOf("7800")
    ),
    /**
     * ATARI has only the broad substring "atari" and comes after JAGUAR and ATARI7800, so "atari
     * jaguar cd" goes to JAGUAR while "atari 2600" falls through to here.
     */
    ATARI(
        resourceID = R.drawable.icon_format_atari,
        templateImageName = "icon-format-atari.png",
        exactMatches = emptyList(),
        partialMatches = listOf("atari")
    ),
    /**
     * PLAYSTATION is declared after PS_VITA and PSP, so "sony playstation portable" matches
     * "playstation portable" first instead of the broader "playstation".
     */
    PLAYSTATION(
        resourceID = R.drawable.icon_format_ps1,
        templateImageName = "icon-format-ps1.png",
        exactMatches = listOf("playstation", "psx"),
        partialMatches = listOf("playstation")
    ),
    N64DD(
        resourceID = R.drawable.icon_format_64dd,
        templateImageName = "icon-format-64dd.png",
        exactMatches = listOf("64dd"),
        partialMatches = listOf("64dd")
    ),
    ARCADE(
        resourceID = R.drawable.icon_format_arcade,
        templateImageName = "icon-format-arcade.png",
        exactMatches = listOf("arcade", "mame"),
        partialMatches = emptyList()
    ),
    CD_I(
        resourceID = R.drawable.icon_format_cd_i,
        templateImageName = "icon-format-cd-i.png",
        exactMatches = listOf("cd-i"),
        partialMatches = listOf("cd-i")
    ),
    COLECOVISION(
        resourceID = R.drawable.icon_format_colecovision,
        templateImageName = "icon-format-colecovision.png",
        exactMatches = listOf("colecovision"),
        partialMatches = listOf("colecovision")
    ),
    EVERCADE(
        resourceID = R.drawable.icon_format_evercade,
        templateImageName = "icon-format-evercade.png",
        exactMatches = listOf("evercade"),
        partialMatches = listOf("evercade")
    ),
    FAMICOM_DISK_SYSTEM(
        resourceID = R.drawable.icon_format_familycomputerdisksystem,
        templateImageName = "icon-format-familycomputerdisksystem.png",
        exactMatches = listOf("family computer disk system", "famicom disk system"),
        partialMatches = listOf("family computer disk system", "famicom disk system")
    ),
    FAMICOM(
        resourceID = R.drawable.icon_format_famicom,
        templateImageName = "icon-format-famicom.png",
        exactMatches = listOf("family computer / famicom"),
        partialMatches = listOf("family computer", "famicom")
    ),
    INTELLIVISION(
        resourceID = R.drawable.icon_format_intellivision,
        templateImageName = "icon-format-intellivision.png",
        exactMatches = listOf("intellivision"),
        partialMatches = listOf("intellivision")
    ),
    STEAM(
        resourceID = R.drawable.icon_format_steam,
        templateImageName = "icon-format-steam.png",
        exactMatches = listOf("steam"),
        partialMatches = listOf("steam")
    ),
    ZX_SPECTRUM(
        resourceID = R.drawable.icon_format_zxspectrum,
        templateImageName = "icon-format-zxspectrum.png",
        exactMatches = listOf("zx spectrum"),
        partialMatches = listOf("zx spectrum")
    ),
    VIRTUALBOY(
        resourceID = R.drawable.icon_format_virtualboy,
        templateImageName = "icon-format-virtualboy.png",
        exactMatches = listOf("virtual boy", "virtualboy"),
        partialMatches = listOf("virtual boy", "virtualboy")
    ),
    ODYSSEY2(
        resourceID = R.drawable.icon_format_magnavoxodyssey2,
        templateImageName = "icon-format-magnavoxodyssey2.png",
        exactMatches = listOf("odyssey 2", "odyssey2"),
        partialMatches = listOf("odyssey 2", "odyssey2")
    ),
    ODYSSEY(
        resourceID = R.drawable.icon_format_magnavoxodyssey,
        templateImageName = "icon-format-magnavoxodyssey.png",
        exactMatches = listOf("odyssey"),
        partialMatches = listOf("odyssey")
    ),
    NINTENDO_ESHOP(
        resourceID = R.drawable.icon_format_nintendoeshop,
        templateImageName = "icon-format-nintendoeshop.png",
        exactMatches = listOf("nintendo eshop", "nintendo e-shop"),
        partialMatches = emptyList()
    ),
    UBISOFT(
        resourceID = R.drawable.icon_format_ubiplus,
        templateImageName = "icon-format-ubiplus.png",
        exactMatches = listOf("uplay", "ubisoft connect"),
        partialMatches = listOf("uplay", "ubisoft connect", "ubisoft")
    ),
    EA(
        resourceID = R.drawable.icon_format_eaplay,
        templateImageName = "icon-format-eaplay.png",
        exactMatches = listOf("ea", "ea origin", "ea play"),
        partialMatches = emptyList()
    ),
    EPIC_GAMES(
        resourceID = R.drawable.icon_format_epicgames,
        templateImageName = "icon-format-epicgames.png",
        exactMatches = listOf("epic", "epic games"),
        partialMatches = listOf("epic games")
    ),
    ATOMISWAVE(
        resourceID = R.drawable.icon_format_atomiswave,
        templateImageName = "icon-format-atomiswave.png",
        exactMatches = emptyList(),
        partialMatches = listOf("atomiswave")
    ),
    MSX2(
        resourceID = R.drawable.icon_format_msx2,
        templateImageName = "icon-format-msx2.png",
        exactMatches = listOf("msx 2", "msx2"),
        partialMatches = emptyList()
    ),
    MSX(
        resourceID = R.drawable.icon_format_msx,
        templateImageName = "icon-format-msx.png",
        exactMatches = listOf("msx"),
        partialMatches = emptyList()
    ),
    /**
     * As the last constant, "psn" is tried only after every other substring has missed.
     */
    PSN(
        resourceID = R.drawable.icon_format_psn,
        templateImageName = "icon-format-psn.png",
        exactMatches = emptyList(),
        partialMatches = listOf("psn")
    );

    /**
     * The lookup tables, the blocked phrases and the cache are shared by all callers and are built
     * once, when the companion is first initialized.
     */
    companion object {
        /**
         * Keyed by lowercased whole-name alias. If two constants listed the same alias, the later
         * constant's put in init would overwrite the earlier one.
         */
        private val exactMatchesByName: Map<String, PlatformIcon>
        /**
         * Substrings are stored in constant declaration order and then in each constant's list
         * order. iconForFormatName returns on the first contained substring, so this order decides
         * ties.
         */
        private val partialMatchList: List<PartialMatch>

        // Names containing any of these never get an icon, even if a partial match would hit
        private val falsePositivePartialMatches = listOf(
            "xbox live",
            "hybrid windows",
            "intellivision amico"
        )

        // Remembers the result per lowercased name, including misses
        private val matchCache = LinkedHashMap<String, PlatformIcon?>()

        /**
         * Enum constants are created before the companion initializer runs, so entries already
         * holds every constant here.
         */
        init {
            val exact = mutableMapOf<String, PlatformIcon>()
            val partial = mutableListOf<PartialMatch>()

            // A constant can appear under several exact keys and several partial entries, one for
            // each alias.
            entries.forEach { platformIcon ->
                platformIcon.exactMatches.forEach { name ->
                    exact[name.lowercase(Locale.ROOT)] = platformIcon
                }
                // One PartialMatch per substring keeps the flat scan simple. A constant with three
                // substrings occupies three consecutive slots.
                platformIcon.partialMatches.forEach { name ->
                    partial.add(PartialMatch(name.lowercase(Locale.ROOT), platformIcon))
                }
            }

            // Both vals are declared without initializers, so they must be definitely assigned
            // exactly once, which these two assignments do. Callers see the tables only as
            // read-only Map and List types.
            exactMatchesByName = exact
            partialMatchList = partial
        }

        /**
         * JvmStatic lets Java code call PlatformIcon.iconForFormatName directly instead of going
         * through Companion.
         */
        @JvmStatic
        fun iconForFormatName(formatName: String?): PlatformIcon? {
            // Null and empty input return null before the cache is touched, so they are never
            // stored. A blank string such as " " is not empty; it runs through every check and is
            // cached as a miss.
            if (formatName.isNullOrEmpty()) return null

            // Locale.ROOT keeps lowercasing independent of the device language and matches how the
            // table keys were lowercased. The name is not trimmed, so "PS5 " misses the exact key
            // "ps5", and since PLAYSTATION_5 has no substrings it ends as a cached null.
            val name = formatName.lowercase(Locale.ROOT)

            // containsKey is needed because a cached miss is stored as null, and matchCache[name]
            // alone could not tell that apart from a name never seen.
            if (matchCache.containsKey(name)) {
                return matchCache[name]
            }

            // The blocked phrases are checked before the exact lookup as well as before the scan.
            // "Xbox Live Arcade" returns null although "xbox" would otherwise match XBOX, and the
            // miss is cached.
            if (falsePositivePartialMatches.any { name.contains(it) }) {
                matchCache[name] = null
                return null
            }

            // An exact hit wins over any substring. "PC" maps to WINDOWS through its alias "pc",
            // and "gba" maps to GAME_BOY_ADVANCE even though no substring would find it.
            exactMatchesByName[name]?.let {
                matchCache[name] = it
                return it
            }

            // First contained substring wins. For "Sega 32X CD": it is not blocked and not an
            // exact key, no earlier substring is contained, and SEGA_CD's "sega 32x cd" matches
            // before SEGA_32X is reached.
            partialMatchList.forEach { match ->
                if (name.contains(match.part)) {
                    matchCache[name] = match.platformIcon
                    return match.platformIcon
                }
            }

            // Misses are cached as well, so repeating an unknown name skips both the
            // blocked-phrase check and the full scan.
            matchCache[name] = null
            return null
        }
    }

    /**
     * Pairs one lowercased substring with the icon it selects. It is private, so only the
     * companion's table uses it.
     */
    private data class PartialMatch(val part: String, val platformIcon: PlatformIcon)
}
