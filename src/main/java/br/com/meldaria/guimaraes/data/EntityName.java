/*
 * Holds string constants naming two entities, each equal to its field name.
 */
package br.com.meldaria.guimaraes.data;

public class EntityName {
    public static final String GuimaraesCenario = "GuimaraesCenario";
    public static final String GuimaraesIndiceCenario = "GuimaraesIndiceCenario";
}
