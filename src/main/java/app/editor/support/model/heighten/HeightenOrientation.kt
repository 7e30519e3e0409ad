package app.editor.support.model.heighten

/**
 * Which way the heighten band runs: VERTICAL stretches rows (taller), HORIZONTAL columns (wider).
 */
enum class HeightenOrientation { VERTICAL, HORIZONTAL }
