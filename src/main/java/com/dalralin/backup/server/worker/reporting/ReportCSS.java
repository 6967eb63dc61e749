/*
 * Inline CSS declaration strings for HTML report tables, built by joining shared fragments. Every
 * string ends in a semicolon, so any two can be joined into a valid declaration list. For example,
 * MAIN_TABLE_ROW_STYLE is the one-pixel collapsed border, the sans-serif family and 10pt text.
 */
package com.dalralin.backup.server.worker.reporting;

public interface ReportCSS {

	/**
	 * Collapsed borders with zero spacing keep adjacent cells from drawing double lines.
	 */
	String BORDER_STYLE = "border: 1px solid #181818; border-collapse: collapse; border-spacing: 0; ";
	String SANS_SERIF_FONT_FAMILY = "font-family: Verdana, Tahoma, Arial, Helvetica, sans-serif; ";
	String MONOSPACE_FONT_FAMILY = "font-family: 'Lucida Console', Monaco, monospace; ";
	String SMALL_FONT_SIZE = "font-size: 10pt; ";
	String XSMALL_FONT_SIZE = "font-size: 8pt; ";
	String MAIN_TABLE_STYLE = BORDER_STYLE + SANS_SERIF_FONT_FAMILY + SMALL_FONT_SIZE + "width: 100%; ";
	String MAIN_TABLE_HEADER_STYLE = BORDER_STYLE + SANS_SERIF_FONT_FAMILY + SMALL_FONT_SIZE + "background-color: #789090; color: #181800; ";
	String MAIN_TABLE_ROW_STYLE = BORDER_STYLE + SANS_SERIF_FONT_FAMILY + SMALL_FONT_SIZE;
	String MAIN_TABLE_CELL_STYLE = BORDER_STYLE + SANS_SERIF_FONT_FAMILY + SMALL_FONT_SIZE + "background-color: #E4E4C8; color: #000; text-align: center; ";
	/**
	 * This title span leaves out BORDER_STYLE and zeroes padding and margin.
	 */
	String SUBCONTENT_TITLE_SPAN_STYLE = SANS_SERIF_FONT_FAMILY + XSMALL_FONT_SIZE + "font-weight: bold; color: #181848; padding: 0; margin: 0; ";
	String SUBCONTENT_TABLE_STYLE = BORDER_STYLE + SANS_SERIF_FONT_FAMILY + XSMALL_FONT_SIZE;
	String SUBCONTENT_TABLE_HEADER_STYLE = BORDER_STYLE + SANS_SERIF_FONT_FAMILY + XSMALL_FONT_SIZE + "background-color: #90A890; color: #181800; ";
	String SUBCONTENT_TABLE_ROW_STYLE = BORDER_STYLE + SANS_SERIF_FONT_FAMILY + XSMALL_FONT_SIZE;
	String SUBCONTENT_TABLE_CELL_STYLE = BORDER_STYLE + SANS_SERIF_FONT_FAMILY + XSMALL_FONT_SIZE + "background-color: #EEEEEE; color: #181800; ";
	/**
	 * Log message styles use the monospace family and set their own borders instead of
	 * BORDER_STYLE.
	 */
	String LOG_MESSAGE_TABLE_STYLE = MONOSPACE_FONT_FAMILY + XSMALL_FONT_SIZE + "border: 0; margin: 3px 0 10px 0; background-color: #fff;";
	String LOG_MESSAGE_TABLE_CELL_STYLE = MONOSPACE_FONT_FAMILY + XSMALL_FONT_SIZE + "border: 1px solid #eee; padding: 0 0.25em; ";
	/**
	 * Its background matches the border colour #181818, so the separator shows as a solid dark
	 * band.
	 */
	String MAIN_TABLE_SEPARATOR_STYLE = BORDER_STYLE + "background-color: #181818;";
	String LEGEND_TABLE_CELL_STYLE = SANS_SERIF_FONT_FAMILY + XSMALL_FONT_SIZE + "border: 0; vertical-align: middle; padding: 2px; ";
	/**
	 * Same as the legend cell, plus bold text and a fixed width of 125px.
	 */
	String LEGEND_TITLE_CELL_STYLE = SANS_SERIF_FONT_FAMILY + XSMALL_FONT_SIZE + "border: 0; vertical-align: middle; padding: 2px; font-weight: bold; width: 125px; ";
	
	
}
