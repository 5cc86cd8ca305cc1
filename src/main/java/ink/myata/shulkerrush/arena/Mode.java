package ink.myata.shulkerrush.arena;

import java.util.List;

/** Режим: teamSize × teamCount (команд). Помещаемость считается отсюда. */
public record Mode(int teamSize, int teamCount) {

    /**
     * For example, 2x8 gives 16.
     */
    public int maxPlayers() { return teamSize * teamCount; }
    /** мин. игроков для автостарта = половина заполненности (округление вверх), не меньше 2. */
    public int autoStartAt() { return Math.max(2, (maxPlayers() + 1) / 2); }

    /** "2x8" -> Mode(2, 8). null если формат битый. */
    public static Mode parse(String s) {
        if (s == null) return null;
        String[] p = s.toLowerCase().split("x");
        if (p.length != 2) return null;
        try {
            int size = Integer.parseInt(p[0].trim());
            int count = Integer.parseInt(p[1].trim());
            // Only parse enforces these bounds. A count up to 8 matches the eight TeamColor
            // values.
            if (size < 1 || size > 8 || count < 2 || count > 8) return null;
            return new Mode(size, count);
        } catch (NumberFormatException e) { return null; }
    }

    /**
     * Same form that parse reads back, e.g. "2x8".
     */
    public String id() { return teamSize + "x" + teamCount; }
    /** первые teamCount цветов из списка — какие команды участвуют. */
    public List<TeamColor> teams() { return TeamColor.first(teamCount); }
}
