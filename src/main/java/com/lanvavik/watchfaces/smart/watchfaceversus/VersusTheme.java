/*
 * Lists the colour themes of the Versus watch face, each with two ARGB colours, a name string and
 * a preview drawable.
 */
package com.lanvavik.watchfaces.smart.watchfaceversus;

import com.lanvavik.watchfaces.common.R;

public enum VersusTheme {
    /**
     * Order matters: the stored PREF_COLOR_THEME value and the grid positions are ordinals, so
     * reordering or inserting constants changes which theme a stored index selects.
     */
    BERRY(0xFFFF1744, 0xFF673AB7, R.string.versus_color_theme_berry, R.drawable.versus_preview_berry),
    LEMON(0xFF00FE72, 0xFFFFEA00, R.string.versus_color_theme_lemon, R.drawable.versus_preview_lemon),
    AVOCADO(0xFFFFFF9D, 0xFF00A388, R.string.versus_color_theme_avocado, R.drawable.versus_preview_avocado),
    SUMMER(0xFFFC4349, 0xFF6DBCDB, R.string.versus_color_theme_summer, R.drawable.versus_preview_summer),
    JUICY(0xFFFF3D00, 0xFFFFAB40, R.string.versus_color_theme_juicy, R.drawable.versus_preview_juicy),
    RUST(0xFFFF6A00, 0xFF53759C, R.string.versus_color_theme_rust, R.drawable.versus_preview_rust);

    /**
     * primaryColor fills the upper half of the swatch; secondaryColor fills the lower half and is
     * also the preview background colour.
     */
    public int primaryColor;
    public int secondaryColor;
    public int nameId;
    public int previewId;

    private VersusTheme(int primaryColor, int secondaryColor, int nameId, int previewId) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.nameId = nameId;
        this.previewId = previewId;
    }
}
