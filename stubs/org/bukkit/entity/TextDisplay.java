package org.bukkit.entity;

import net.kyori.adventure.text.Component;

/** Stand-in for the Paper API: a display showing text. */
public class TextDisplay extends Display {

    /**
     * Only CENTER exists here, while Paper also has LEFT and RIGHT.
     */
    public enum TextAlignment { CENTER }

    private Component text = Component.empty();
    private boolean seeThrough;
    private TextAlignment alignment;

    public Component text() { return text; }
    public void text(Component text) { this.text = text; }
    public void setSeeThrough(boolean v) { seeThrough = v; }
    public void setAlignment(TextAlignment a) { alignment = a; }
}
