package com.ixredor.common.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The colors the dialogs draw with, taken from the display's system colors (which need no disposing).
 */
public final class ColorPalette {

	/**
	 * The colors of the palette, each with its SWT system color.
	 */
	public enum ColorName {
		BLACK(SWT.COLOR_BLACK), GRAY(SWT.COLOR_GRAY);

		private final int systemColor;

		private ColorName(int systemColor) {
			this.systemColor = systemColor;
		}
	}

	private static final ColorPalette INSTANCE = new ColorPalette();

	private ColorPalette() {
	}

	public static ColorPalette getInstance() {
		return INSTANCE;
	}

	/**
	 * Gets a color of the display; with no display (off the UI thread) the default display is used.
	 */
	public Color getColor(Display display, ColorName name) {
		return (display != null ? display : Display.getDefault()).getSystemColor(name.systemColor);
	}
}
