package com.ixredor.common.html;

/**
 * Themes of the HTML that models write: each gives the style sheet of the classes the model output uses
 * (border, altheader, alt0, alt1, bold, right).
 */
public enum Theme {
	/** black on white, with grey header and alternate rows */
	MONOPOLE("body{font-family:sans-serif;font-size:10pt;color:#000000;background-color:#FFFFFF}"
		+ "table.border{border-collapse:collapse}"
		+ "table.border td{border:1px solid #999999;padding:2px 4px}"
		+ ".altheader{background-color:#CCCCCC}"
		+ ".alt0{background-color:#FFFFFF}"
		+ ".alt1{background-color:#EEEEEE}"
		+ ".bold{font-weight:bold}"
		+ ".right{text-align:right}");

	private final String css;

	private Theme(String css) {
		this.css = css;
	}

	/**
	 * @return the style sheet of this theme
	 */
	public String getCss() {
		return css;
	}
}
