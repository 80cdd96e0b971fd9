/*
 * Two static tables of five QualitySettings each; fallbackPresets holds the same values in the
 * same order as defaultPresets.
 */
package app.session;

public abstract class PresetTable {
    public static final QualitySettings[] defaultPresets = {
            new QualitySettings(0.50, 0.4, 0.04, 10),
            new QualitySettings(0.50, 0.5, 0.06, 8),
            new QualitySettings(1.0, 0.6, 0.08, 6),
            new QualitySettings(1.0, 0.8, 0.12, 5),
            new QualitySettings(0.50, 0.2, 0.03, 10),
    };
    public static final QualitySettings[] fallbackPresets = {
            new QualitySettings(0.50, 0.4, 0.04, 10),
            new QualitySettings(0.50, 0.5, 0.06, 8),
            new QualitySettings(1.0, 0.6, 0.08, 6),
            new QualitySettings(1.0, 0.8, 0.12, 5),
            new QualitySettings(0.50, 0.2, 0.03, 10),
    };
}
