/*
 * A fixed grid of child components in which each column is as wide as its widest cell and each row
 * as tall as its tallest, with columnGap and rowGap between them. setCell stores a child and
 * recomputes the column widths, row heights and the grid's own size. paintContent centres the grid
 * in the given area and places each cell in its slot by per-column and per-row alignment
 * fractions. Keys go only to the selected cell, and only when that cell is Navigable.
 */
import javax.microedition.lcdui.Graphics;

public final class GridLayout extends InteractiveWidget {
	private int[] columnWidths;
	private int[] rowHeights;
	/**
	 * Indexed [column][row]; an empty slot is null and adds nothing to any column or row size.
	 */
	private Component[][] cells;
	public int selectedColumn;
	public int selectedRow;
	/**
	 * Alignment fractions in units of FixedMath.one: 0 puts a cell at the left or top of its slot,
	 * FixedMath.one at the far edge, and half of it centres the cell.
	 */
	public int[] columnAlign;
	public int[] rowAlign;
	/**
	 * The gaps are folded into width and height only by recalculateSize, so they should be set
	 * before cells are added.
	 */
	public int columnGap;
	public int rowGap;

	public GridLayout(int columns, int rows, int margin) {
		super.margin = margin;
		this.columnWidths = new int[columns];
		this.rowHeights = new int[rows];
		this.cells = new Component[columns][rows];
		// -1 in either field means no cell is selected, so handleKey forwards nothing.
		this.selectedColumn = -1;
		this.selectedRow = -1;
		this.columnAlign = new int[columns];
		this.rowAlign = new int[rows];
	}

	public final void setColumnAlign(int align) {
		for(int i = 0; i < this.columnAlign.length; ++i) {
			this.columnAlign[i] = align;
		}

	}

	public final void setRowAlign(int align) {
		for(int i = 0; i < this.rowAlign.length; ++i) {
			this.rowAlign[i] = align;
		}

	}

	public final void setCell(Component widget, int column, int row) {
		this.cells[column][row] = widget;
		this.recalculateSize();
	}

	private void recalculateSize() {
		int i;
		for(i = 0; i < this.columnWidths.length; ++i) {
			this.columnWidths[i] = 0;
		}

		for(i = 0; i < this.rowHeights.length; ++i) {
			this.rowHeights[i] = 0;
		}

		for(i = 0; i < this.columnWidths.length; ++i) {
			for(int row = 0; row < this.rowHeights.length; ++row) {
				Component cell;
				if ((cell = this.cells[i][row]) != null) {
					if (cell.getWidth() > this.columnWidths[i]) {
						this.columnWidths[i] = cell.getWidth();
					}

					if (cell.getHeight() > this.rowHeights[row]) {
						this.rowHeights[row] = cell.getHeight();
					}
				}
			}
		}

		// Gaps lie only between columns, so there are columns-1 of them; widths 20 and 30 with a
		// gap of 4 give a width of 54.
		super.width = (this.columnWidths.length - 1) * this.columnGap;

		for(i = 0; i < this.columnWidths.length; ++i) {
			super.width += this.columnWidths[i];
		}

		super.height = (this.rowHeights.length - 1) * this.rowGap;

		for(i = 0; i < this.rowHeights.length; ++i) {
			super.height += this.rowHeights[i];
		}

	}

	public final boolean selectCell(int column, int row) {
		// Returns false and leaves the selection unchanged when either index is past the last
		// column or row.
		if (column <= this.columnWidths.length - 1 && row <= this.rowHeights.length - 1) {
			this.selectedColumn = column;
			this.selectedRow = row;
			return true;
		} else {
			return false;
		}
	}

	public final void paintContent(Graphics graphics, int width, int height, long time, int style) {
		int startX = 0;
		int y = 0;
		// The grid is centred only when the area is larger; a smaller area starts at 0 rather than
		// at a negative offset.
		if (width > super.width) {
			startX = (width - super.width) / 2;
		}

		if (height > super.height) {
			y = (height - super.height) / 2;
		}

		for(int row = 0; row < this.rowHeights.length; ++row) {
			int x = startX;

			for(int column = 0; column < this.columnWidths.length; ++column) {
				if (this.cells[column][row] != null) {
					// For example, a 40-pixel column, a 30-pixel cell and an align of
					// FixedMath.one/2 give an offset of 5.
					int offsetX = (this.columnWidths[column] - this.cells[column][row].getWidth()) * this.columnAlign[column] / FixedMath.one;
					int offsetY = (this.rowHeights[row] - this.cells[column][row].getHeight()) * this.rowAlign[row] / FixedMath.one;
					this.cells[column][row].paintSimple(graphics, x + offsetX, y + offsetY, time, style);
				}

				x += this.columnWidths[column] + this.columnGap;
			}

			y += this.rowHeights[row] + this.rowGap;
		}

	}

	public final int getArrowFlags() {
		return 0;
	}

	/**
	 * Keys are only forwarded to the selected cell; the grid itself never moves the selection,
	 * which changes only through selectCell or the public fields.
	 */
	public final boolean handleKey(KeyInput key) {
		if (this.selectedColumn != -1 && this.selectedRow != -1) {
			if (this.cells[this.selectedColumn][this.selectedRow] != null && this.cells[this.selectedColumn][this.selectedRow] instanceof Navigable) {
				return ((Navigable)this.cells[this.selectedColumn][this.selectedRow]).handleKey(key);
			}
		}
		return false;
	}
}
