/*
 * Draws an editable Karnaugh map of two to five variables and turns its cells back into minterm,
 * maxterm and don't-care lists. setGridSize builds one KMapGroup per grid, or two side by side for
 * 32 cells, and each group maps cell positions to minterm numbers through an order table.
 * onSizeChanged, or setGridSize on a view already laid out, runs layoutGroups, which has every
 * group compute its label, cell and text coordinates; drawContent then paints from those cached
 * coordinates. A tap goes first to the base view, then to a group's label corner, which reports to
 * the VariableTapListener, and otherwise cycles the tapped cell through 0, 1 and X. Layout must
 * happen before any draw, since drawGroup reads arrays that buildGeometry allocates.
 */
package logic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import nrapps.android.digitalcalculator.R;

public class KMap extends ZoomScrollView {

    /**
     * Receives the view's own variable name list, the same reference getVarNames returns, whenever
     * a group's label corner is tapped.
     */
    public interface VariableTapListener {
        void onVariableTap(ArrayList<String> varNames);
    }

    /**
     * Each row holds red, green and blue in its first three places, and getSliceColors ignores the
     * fourth. Grid line i of a group takes row i modulo the row count, and row 0 also colours the
     * label diagonal.
     */
    private static final int[][] COLOR_TABLE = new int[][]{
            new int[]{0, 150, 136, 1},
            new int[]{255, 0, 0, 1},
            new int[]{153, 0, 153, 1},
            new int[]{255, 102, 51, 1},
            new int[]{61, 90, 254, 1},
            new int[]{233, 30, 99, 1},
            new int[]{187, 51, 51, 1},
    };
    /**
     * Cell-to-minterm tables in row-major cell order: entry k is the number printed in cell k and
     * reported for it. Rows and columns follow the sequence 0, 1, 3, 2, so neighbouring cells
     * differ in one variable. In the 4x4 map, cell 6 (row 1, column 2) holds minterm 7.
     */
    private static final int[] ORDER_4 = new int[]{0, 1, 2, 3};
    private static final int[] ORDER_8 = new int[]{0, 1, 3, 2, 4, 5, 7, 6};
    private static final int[] ORDER_16 = new int[]{0, 1, 3, 2, 4, 5, 7, 6, 12, 13, 15, 14, 8, 9, 11, 10};
    /**
     * The five-variable map is split into two 4x4 halves. The high table is the low one plus 16,
     * so the left half holds the ids under the "=0" heading and the right half those under "=1".
     */
    private static final int[] ORDER_32_LOW = new int[]{0, 1, 3, 2, 4, 5, 7, 6, 12, 13, 15, 14, 8, 9, 11, 10};
    private static final int[] ORDER_32_HIGH = new int[]{16, 17, 19, 18, 20, 21, 23, 22, 28, 29, 31, 30, 24, 25, 27, 26};
    /**
     * Sets the value resetGroups gives every cell: 0 for SOP, 1 for POS. setMode only stores it,
     * so existing cells change on the next reset.
     */
    Form form = Form.SOP;
    /**
     * Set in init from dp_2. It pads the label corner, sets the label text size at eight times its
     * value, and insets the cell indices from the right cell border.
     */
    float textMargin;
    private int rows;
    private int cols;
    /**
     * One stroke paint per colour from getSliceColors, built once in init and picked by grid line
     * number in drawGroup.
     */
    private Paint[] groupPaints;
    private Paint valuePaint;
    private Paint indexPaint;
    private Paint fillPaint;
    private Paint markPaint;
    private Paint labelPaint;
    private Paint rightLabelPaint;
    private Paint centerLabelPaint;
    private Drawable editIcon;
    /**
     * Smallest side of a square cell. A group grows past it to fill its share of the width but
     * never goes below it.
     */
    private float minCellWidth;
    /**
     * Top-left of the content, taken from the padding in onSizeChanged; the first group starts
     * here.
     */
    private int originX, originY;
    private ArrayList<String> varNames;
    /**
     * Set by setGridSize, which the constructor calls. Only drawContent checks it for null; the
     * other methods iterate it directly.
     */
    private KMapGroup[] groups;
    VariableTapListener variableTapListener;

    /**
     * Starts as a four-variable 4x4 map named A to D. The view is not laid out yet, so geometry
     * waits for onSizeChanged.
     */
    public KMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setGridSize(4, 4, new ArrayList(Arrays.asList("A", "B", "C", "D")));
    }

    /**
     * Builds the paints and the edit icon once. The value and index text sizes are left for
     * buildGeometry to set during layout.
     */
    private void init(Context context) {
        float dp2 = getResources().getDimension(R.dimen.dp_2);
        int[] colors = KMap.getSliceColors();
        groupPaints = new Paint[colors.length];
        for (int i = 0; i < groupPaints.length; i++) {
            //Cache groups paints
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(colors[i]);
            borderPaint.setStrokeWidth(dp2);
            groupPaints[i] = borderPaint;
        }
        //Value Paint
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(getResources().getColor(R.color.purple_400));

        textMargin = getResources().getDimension(R.dimen.dp_2);
        indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        indexPaint.setTextAlign(Paint.Align.RIGHT);
        //1) get reference to a TypedValue from your theme:
        TypedValue typedValue   = new TypedValue();
        //2) resolve that particular variable in your theme:
        context.getTheme().resolveAttribute(R.attr.colorOnSurface, typedValue, true);
        //3) pick out the color:
        int color = ContextCompat.getColor(context, typedValue.resourceId);
        indexPaint.setColor(color);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
       //1) get reference to a TypedValue from your theme:
        TypedValue surfaceValue   = new TypedValue();
        //2) resolve that particular variable in your theme:
        context.getTheme().resolveAttribute(R.attr.colorSurface, surfaceValue, true);
        //3) pick out the color:
        int colorSurface = ContextCompat.getColor(context, surfaceValue.resourceId);
        fillPaint.setColor(colorSurface);
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(0xffaaaaaa);
        minCellWidth = getResources().getDimension(R.dimen.kmap_min_width);
        // With vertical scrolling and scaling off, tap handling shifts only the x coordinate.
        setScrollVerticalEnabled(false);
        setScaleEnabled(false);

        setDebugMode(false);

        labelPaint = new Paint();
        labelPaint.setTextSize(8 * textMargin);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(getResources().getColor(R.color.colorOnPrimary));

        // These copies keep labelPaint's size and colour and change only the alignment, so
        // labelPaint must be fully set up before they are made.
        rightLabelPaint = new Paint(labelPaint);
        rightLabelPaint.setTextAlign(Paint.Align.RIGHT);
        centerLabelPaint = new Paint(labelPaint);
        centerLabelPaint.setTextAlign(Paint.Align.CENTER);
        editIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.baseline_edit_white_24, null);
        // SRC_IN recolours the icon's opaque pixels with the accent colour and keeps its shape.
        editIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.AppColorAccent), PorterDuff.Mode.SRC_IN));
    }

    /**
     * Packs each table row into an opaque ARGB int: alpha 255 in the top byte, then red, green and
     * blue. The row {0, 150, 136} becomes 0xFF009688.
     */
    public static int[] getSliceColors() {
        int[] colors = new int[COLOR_TABLE.length];
        for (int i = 0; i < COLOR_TABLE.length; i++) {
            int color = 255 << 24 | COLOR_TABLE[i][0] << 16 | COLOR_TABLE[i][1] << 8 | COLOR_TABLE[i][2];
            colors[i] = color;
        }
        return colors;
    }

    /**
     * Cycles the tapped cell 0 → 1 → 2 (shown as X) → 0, since (2 + 1) % 3 is 0. Any highlight is
     * cleared first without a redraw of its own. The first group containing the point wins, and
     * false means no cell was hit.
     */
    private boolean toggleCellAt(float x, float y) {
        //check if tapped on valid cell area
        clearSelection(false);
        for (KMapGroup group : groups) {
            int index = group.cellIndexAt(x + getTransX(), y);
            // cellIndexAt returns -1 outside the grid, so this test also filters misses.
            if (index >= 0 && index < group.values.length) {
                group.values[index] = (group.values[index] + 1) % 3;
                invalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Any group's label corner counts as a hit. The tap is consumed even when no listener is set.
     */
    private boolean handleLabelTap(float x, float y) {
        for (KMapGroup group : groups) {
            if (group.labelContains(x + getTransX(), y)) {
                if (variableTapListener != null)
                    variableTapListener.onVariableTap(varNames);
                return true;
            }
        }
        return false;
    }

    /**
     * Static, and handed every paint, so it reads only the group's cached geometry. Order matters:
     * the grid area is filled first, then the lines, then highlight rectangles, then the digits,
     * so highlights sit over the fill but under the text.
     */
    private static void drawGroup(Canvas canvas, Drawable editIcon, Paint labelPaint, Paint rightLabelPaint, Paint centerLabelPaint, KMapGroup group, Paint fillPaint, Paint[] groupPaints, Paint markPaint, Paint valuePaint, Paint indexPaint) {
        //Draw row label
        canvas.drawText(group.rowLabel, group.labelRect.left, group.labelRect.bottom - group.labelRect.height() / 4, labelPaint);
        //Draw column label
        canvas.drawText(group.colLabel, group.labelRect.right, group.labelRect.centerY(), rightLabelPaint);
        if (group.heading != null) {
            canvas.drawText(group.heading, group.headingPos.x, group.headingPos.y, centerLabelPaint);
        }
        // The diagonal across the label square separates the row label at bottom-left from the
        // column label at top-right. It always uses the first slice colour.
        canvas.drawLine(group.labelRect.left, group.labelRect.top, group.labelRect.right, group.labelRect.bottom, groupPaints[0]);
        editIcon.setBounds(group.iconBounds);
        editIcon.draw(canvas);
        canvas.drawRect(group.outline[0], group.outline[1], group.outline[2], group.outline[3], fillPaint);
        for (int i = 0; i < group.gridLines.length; i += 4) {
            canvas.drawLine(group.gridLines[i], group.gridLines[i + 1], group.gridLines[i + 2], group.gridLines[i + 3], groupPaints[(i / 4) % (groupPaints.length)]);
        }
        //Highlight selected cells
        for (int i = 0; i < group.selected.length; i++) {
            if (group.selected[i]) {
                canvas.drawRect(group.cellRects[i], markPaint);
            }
        }
        //Draw values
        String text = "";
        // Cell values 0, 1 and 2 print as 0, 1 and X. The small number drawn beside each is its id
        // from the order table.
        for (int i = 0; i < group.valueY.length; i++) {
            if (group.values[i] == 0) {
                text = "0";
            } else if (group.values[i] == 1) {
                text = "1";
            } else if (group.values[i] == 2) {
                text = "X";
            }
            canvas.drawText(text, group.valueX[i], group.valueY[i], valuePaint);
            canvas.drawText("" + group.mintermIds[i], group.indexX[i], group.indexY[i], indexPaint);
        }
    }


    /**
     * Gives each group an equal share of the width minus the gaps, places the groups left to right
     * from originX, and passes their combined rectangle to setDataViewArea. With dx 1000 and two
     * groups, each share is 500 − spacing; with one group it is dx. A group whose minimum size
     * exceeds its share grows past it, and contentWidth then exceeds the view width.
     */
    private void layoutGroups(int rows, int cols, float dx, float dy) {
        float x = originX;
        float spacing = minCellWidth / 4 + getResources().getDimension(R.dimen.dp_7);

        float width = dx / groups.length - (groups.length - 1) * spacing;
        float height = 0;
        float contentWidth = 0;
        for (int i = 0; i < groups.length; i++) {
            KMapGroup group = groups[i];
            float[] size = group.layout(width, dx, x, originY);
            x += size[0] + spacing;
            // Groups stand side by side, so the tallest one sets the height.
            height = Math.max(height, size[1]);
            //Spacing only between groups
            contentWidth += size[0] + (contentWidth != 0 ? spacing : 0);
        }
        setDataViewArea(new RectF(originX, originY, originX + contentWidth, originY + height));
        invalidate();
    }

    /**
     * Fills both arrays in row-major order from (x, y) with steps dx and dy. Cell k sits in row k
     * / cols and column k % cols, so with 4 columns k = 5 lands at (x + dx, y + dy). Both arrays
     * need at least rows × cols entries.
     */
    private static void fillGridCoords(float x, float y, float[] valueX, float[] valueY, float dx, float dy, int rows, int cols) {
        int k = -1;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                k++;
                valueY[k] = y + i * dy;
                valueX[k] = x + j * dx;
            }
        }
    }

    /**
     * Draws nothing until setGridSize has made groups. Each group is painted from the geometry of
     * the last layout.
     */
    @Override
    protected void drawContent(Canvas canvas) {
        if (groups != null) {
            for (KMapGroup group : groups) {
                drawGroup(canvas, editIcon, labelPaint, rightLabelPaint, centerLabelPaint, group, fillPaint, groupPaints, markPaint, valuePaint, indexPaint);
            }
        }
    }

    /**
     * Ids come out in group order, then cell order, not sorted, so the left half's ids come first
     * in a five-variable map.
     */
    public ArrayList<Integer> getDontCares() {
        ArrayList<Integer> dontCares = new ArrayList<>();
        for (KMapGroup group : groups) {
            dontCares.addAll(group.dontCareIds());
        }
        return dontCares;
    }

    /**
     * Cells still at 0 count here, so in SOP form an untouched map reports every id as a maxterm.
     */
    public ArrayList<Integer> getMaxTerms() {
        ArrayList<Integer> maxTerms = new ArrayList<>();
        for (KMapGroup group : groups) {
            maxTerms.addAll(group.maxTermIds());
        }
        return maxTerms;
    }

    /**
     * Collects cells at 1. Together with the 0 and 2 lists, every cell is reported exactly once.
     */
    public ArrayList<Integer> getMinTerms() {
        ArrayList<Integer> minTerms = new ArrayList<>();
        for (KMapGroup group : groups) {
            minTerms.addAll(group.minTermIds());
        }
        return minTerms;
    }

    public ArrayList<String> getVarNames() {
        return varNames;
    }

    /**
     * The base view's handling wins. Only an unconsumed tap reaches the label check, and only a
     * tap outside every label reaches the cells. Returns false when nothing was hit.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean result = super.onSingleTapUp(e);
        if (result) return result;
        if (!handleLabelTap(e.getX(), e.getY())) {
            return toggleCellAt(e.getX(), e.getY());
        }
        return true;
    }

    /**
     * Drives layout: the origin moves to the top-left padding, and the groups receive the size
     * inside the padding.
     */
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        originX = paddingLeft;
        originY = paddingTop;
        layoutGroups(rows, cols, newWidth - originX - paddingRight, newHeight - originY - paddingBottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Each group clears its old highlight first and skips ids it does not hold.
     */
    public void applyMinTerms(ArrayList<Integer> minTerms) {
        for (KMapGroup g : groups) {
            g.selectIds(minTerms);
        }
        invalidate();
    }

    /**
     * Sets every cell to the current form's default and drops highlights by replacing both arrays.
     */
    public void resetGroups() {
        for (KMapGroup g : groups) {
            g.resetValues();
        }
        invalidate();
    }

    /**
     * The product rows × cols picks the layout, and vars must hold at least 2, 3, 4 or 5 names for
     * 4, 8, 16 or 32 cells. Any other product keeps the old groups, though rows and cols still
     * change. New groups start every cell at 0 whatever the form.
     */
    public void setGridSize(int rows, int cols, ArrayList<String> vars) {
        this.rows = rows;
        this.cols = cols;
        varNames = vars;
        switch (rows * cols) {
            case 4:
                groups = new KMapGroup[1];
                groups[0] = new KMapGroup(rows, cols, ORDER_4, vars.get(0), vars.get(1));
                break;
            case 8:
                groups = new KMapGroup[1];
                groups[0] = new KMapGroup(rows, cols, ORDER_8, vars.get(0), vars.get(1) + " " + vars.get(2));
                break;
            case 16:
                groups = new KMapGroup[1];
                groups[0] = new KMapGroup(rows, cols, ORDER_16, vars.get(0) + " " + vars.get(1), vars.get(2) + " " + vars.get(3));
                break;
            // The cols argument is not used here; each half has 4 columns and is labelled by the
            // last four names. The first name with its value becomes each half's heading.
            case 32:
                groups = new KMapGroup[2];
                groups[0] = new KMapGroup(rows, 4, ORDER_32_LOW, vars.get(1) + " " + vars.get(2), vars.get(3) + " " + vars.get(4));
                groups[1] = new KMapGroup(rows, 4, ORDER_32_HIGH, vars.get(1) + " " + vars.get(2), vars.get(3) + " " + vars.get(4));
                groups[0].heading = vars.get(0) + "=0";
                groups[1].heading = vars.get(0) + "=1";
                break;
        }
        // A view already laid out gets no new onSizeChanged, so the new groups are laid out here.
        if (isLaidOut())
            layoutGroups(rows, cols, getWidth() - originX - getPaddingRight(), getHeight() - originY - getPaddingBottom());
    }

    public void setMode(Form mode) {
        form = mode;
    }

    /**
     * Only relabels the existing groups, so the name count must match the grid from setGridSize;
     * five names write to groups[1]. Other counts only replace the stored list. The corner size
     * comes from measuring "AB", not these names, so no relayout is needed.
     */
    public void setVarNames(ArrayList<String> vars) {
        varNames = vars;
        switch (vars.size()) {
            case 2: {
                groups[0].setRowLabel(vars.get(0));
                groups[0].setColLabel(vars.get(1));
                break;
            }

            case 3: {
                groups[0].setRowLabel(vars.get(0));
                groups[0].setColLabel(vars.get(1) + " " + vars.get(2));
                break;
            }

            case 4: {
                groups[0].setRowLabel(vars.get(0) + " " + vars.get(1));
                groups[0].setColLabel(vars.get(2) + " " + vars.get(3));
                break;
            }
            case 5: {

                groups[0].setRowLabel(vars.get(1) + " " + vars.get(2));
                groups[0].setColLabel(vars.get(3) + " " + vars.get(4));
                groups[1].setRowLabel(vars.get(1) + " " + vars.get(2));
                groups[1].setColLabel(vars.get(3) + " " + vars.get(4));
                groups[0].heading = vars.get(0) + "=0";
                groups[1].heading = vars.get(0) + "=1";
            }
        }
        invalidate();
    }

    public void setVariableChangeClickListener(VariableTapListener listener) {
        variableTapListener = listener;
    }

    /**
     * Marks minterms as 1 and then don't-cares as 2, so an id in both lists ends up X. Unlisted
     * cells keep their current values, and highlights are cleared.
     */
    public void setTerms(Collection<Integer> minTerms, Collection<Integer> dontCare, ArrayList<String> vars) {
        clearSelection(false);
        for (KMapGroup group : groups) {
            group.markMinTerms(minTerms);
            group.markDontCare(dontCare);
        }
        invalidate();
    }

    /**
     * Passing false skips the redraw for callers that invalidate anyway.
     */
    public void clearSelection(boolean notify) {
        for (KMapGroup group : groups) {
            group.clearSelection();
        }
        if (notify)
            invalidate();
    }

    public enum Form {
        SOP, POS
    }

    /**
     * One rectangular map: a square label corner at top-left, with the grid starting at the
     * corner's bottom-right. values, selected, mintermIds and every coordinate array share the
     * same row-major cell number. As an inner class it reads the view's paints, minCellWidth,
     * textMargin and form.
     */
    private class KMapGroup {

        private final RectF labelRect = new RectF();
        private PointF headingPos = new PointF();
        private Rect iconBounds = new Rect();
        int rowCount, colCount;
        /**
         * Top-left of the grid itself, past the label corner; inside this class these hide the
         * view's own originX and originY.
         */
        float originX, originY;
        int[] values;
        boolean[] selected;
        RectF[] cellRects;
        int[] mintermIds;
        float[] gridLines;
        float cellWidth;
        private float[] outline;
        float[] valueX, valueY, indexX, indexY;
        String rowLabel, colLabel;
        private String heading;

        /**
         * ids is kept by reference and must have rows × cols entries. Values start at 0, and
         * geometry stays unset until layout.
         */
        public KMapGroup(int rows, int cols, int[] ids, String rowLabel, String colLabel) {
            this.rowCount = rows;
            this.colCount = cols;
            values = new int[rows * cols];
            for (int i = 0; i < values.length; i++) {
                values[i] = 0;
            }
            selected = new boolean[this.rowCount * this.colCount];
            this.mintermIds = ids;
            this.rowLabel = rowLabel;
            this.colLabel = colLabel;
        }

        /**
         * Measures the label corner, then takes the larger of the minimum width and the offered
         * width. With a 100-pixel corner, 4 columns, minCellWidth 80 and dx 600, the minimum is
         * 420, so the group widens to 600 and each cell becomes (600 − 100) / 4 = 125. Cells are
         * square, so cell height follows the width.
         */
        private float[] layout(float dx, float dy, float x, float y) {
            //Initialize label rect
            layoutLabels(x, y);
            //Calculate minimum group size
            float groupWidth = labelRect.width() + colCount * minCellWidth;
            float groupHeight = labelRect.height() + rowCount * minCellWidth;
            //Check if can fit on screen normally
            groupWidth = Math.max(groupWidth, dx);
            groupHeight = Math.max(groupHeight, dy);
            //Calculate Ideal cell widths
            float cellWidth = (groupWidth - labelRect.width()) / colCount;
            //Set Geometry
            buildGeometry(cellWidth, x + labelRect.width(), y + labelRect.height());
            // The heading is centred over the whole group, half-way down the label corner.
            headingPos.x = x + groupWidth / 2;
            headingPos.y = y + labelRect.height() / 2;
            return new float[]{groupWidth, groupHeight};
        }

        /**
         * Rebuilds everything drawGroup and cellIndexAt read, so it must run before the first draw
         * or tap. A zero row count, column count or cell width throws instead of building an empty
         * grid.
         */
        private void buildGeometry(float cellWidth, float x, float y) {
            this.cellWidth = cellWidth;
            this.originX = x;
            this.originY = y;
            if (rowCount == 0 || colCount == 0 || cellWidth == 0) {
                throw new RuntimeException("Invalid Grid requested !!!" + "   Grid not set !!! Row ==> " + rowCount + "  Col ===> " + colCount + "  CellWidth ===> " + cellWidth);
            }
            //Create Grid lines
            gridLines = gridLines(rowCount, colCount, cellWidth, x, y);
            outline = outlineOf(gridLines);
            //Allocate memory for values
            valueX = new float[rowCount * colCount];
            valueY = new float[rowCount * colCount];
            //Allocate memory for labels
            indexX = new float[rowCount * colCount];
            indexY = new float[rowCount * colCount];
            // Value digits are centred in the cell with their baseline dp_7 above its bottom edge.
            // Indices are right-aligned textMargin inside the right edge, dp_5 above the bottom.
            float valueBaseline = originY + cellWidth - getResources().getDimension(R.dimen.dp_7);
            float indexRight = originX + cellWidth - textMargin;
            float indexBaseline = originY + cellWidth - getResources().getDimension(R.dimen.dp_5);
            //Populate grid coords
            fillGridCoords(originX + cellWidth / 2, valueBaseline, valueX, valueY, cellWidth, cellWidth, rowCount, colCount);
            fillGridCoords(indexRight, indexBaseline, indexX, indexY, cellWidth, cellWidth, rowCount, colCount);
            //Generate geometry for each cell
            float gridLeft = gridLines[0];
            float gridTop = gridLines[1];
            float[] cellLeft = new float[rowCount * colCount];
            float[] cellTop = new float[rowCount * colCount];
            fillGridCoords(gridLeft, gridTop, cellLeft, cellTop, cellWidth, cellWidth, rowCount, colCount);
            //Create rects used to highlight cells
            cellRects = new RectF[this.rowCount * this.colCount];
            for (int i = 0; i < cellRects.length; i++) {
                cellRects[i] = new RectF(cellLeft[i], cellTop[i], cellLeft[i] + cellWidth, cellTop[i] + cellWidth);
            }
            // COMPLEX_UNIT_PX returns the value unchanged, so digits are one cell tall. These
            // paints are shared, so the last group laid out sets the size for all groups. Indices
            // use a fixed 15dp.
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, cellWidth, getResources().getDisplayMetrics());
            valuePaint.setTextSize(textSize);
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            indexPaint.setTextSize(textSize);
        }

        /**
         * The corner is a square whose side is twice the width of "AB" in labelPaint plus four
         * margins, independent of the real names. The edit icon takes its intrinsic size at the
         * corner's top-left.
         */
        private void layoutLabels(float x, float y) {
            float[] widths = new float[2];
            labelPaint.getTextWidths("AB", widths);
            //Width = sum of label variables
            float acc = 0;
            for (int i = 0; i < widths.length; i++) {
                acc += widths[i];
            }
            //space at each side + space between labels
            float labelWidth = acc * 2 + 4 * textMargin;
            labelRect.top = y;
            labelRect.left = x;
            labelRect.right = labelWidth + x;
            labelRect.bottom = labelWidth + y;
            iconBounds.top = (int) y;
            iconBounds.left = (int) x;
            iconBounds.right = iconBounds.left + editIcon.getIntrinsicWidth();
            iconBounds.bottom = iconBounds.top + editIcon.getIntrinsicHeight();
        }

        /**
         * The first horizontal line starts at the grid's top-left and the last vertical line ends
         * at its bottom-right, giving {left, top, right, bottom}.
         */
        private float[] outlineOf(float[] gridLines) {
            float[] lines = new float[4];
            lines[0] = gridLines[0];
            lines[1] = gridLines[1];
            lines[2] = gridLines[gridLines.length - 2];
            lines[3] = gridLines[gridLines.length - 1];
            return lines;
        }

        /**
         * Returns rows + 1 horizontal lines, then cols + 1 vertical ones, four floats each:
         * startX, startY, endX, endY. For 2 rows and 4 columns that is 8 lines in 32 floats, with
         * the verticals starting at index 12. outlineOf relies on this order.
         */
        private float[] gridLines(int rows, int cols, float cellWidth, float ox, float oy) {
            float[] coords = new float[((rows + 1) + (cols + 1)) * 4];
            int col = 0;
            int i;
            //Horizontal lines
            for (i = 0; i < (rows + 1) * 4; i += 4) {
                coords[i] = ox;
                float lineY = i / 4 * cellWidth + oy;
                coords[i + 1] = lineY;
                coords[i + 2] = cols * cellWidth + ox;
                coords[i + 3] = lineY;
            }
            //Vertical lines
            while (i < coords.length) {
                float lineX = col * cellWidth + ox;
                coords[i] = lineX;
                coords[i + 1] = oy;
                coords[i + 2] = lineX;
                coords[i + 3] = rows * cellWidth + oy;
                i += 4;
                col++;
            }
            return coords;
        }

        /**
         * Returns the row-major cell under the point, or -1 outside the grid. Edges count as
         * outside because the tests are strict. With originX 50, cellWidth 100, x 260 and y in row
         * 0, col is 2 and the result is 2.
         */
        public int cellIndexAt(float x, float y) {
            int result = -1;
            if (this.outline[0] < x && x < this.outline[2]
                    && this.outline[1] < y && y < this.outline[3]) {
                int row = (int) ((y - originY) / cellWidth);
                int col = (int) ((x - originX) / cellWidth);
                if (row < rowCount && col < colCount)
                    result = row * colCount + col;
            }
            return result;
        }

        public boolean labelContains(float x, float y) {
            return labelRect.contains(x, y);
        }

        public ArrayList<Integer> dontCareIds() {
            ArrayList<Integer> array = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                if (2 == values[i]) {
                    array.add(mintermIds[i]);
                }
            }
            return array;
        }

        public ArrayList<Integer> maxTermIds() {
            ArrayList<Integer> array = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                if (0 == values[i]) {
                    array.add(mintermIds[i]);
                }
            }
            return array;
        }

        public ArrayList<Integer> minTermIds() {
            ArrayList<Integer> array = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                if (1 == values[i]) {
                    array.add(mintermIds[i]);
                }
            }
            return array;
        }

        /**
         * Searches linearly for each id and marks only the first matching cell. Ids this group
         * lacks are skipped, so each half of a five-variable map highlights only its own ids.
         */
        public void selectIds(ArrayList<Integer> minTerms) {
            clearSelection();
            for (int i = 0; i < minTerms.size(); i++) {
                int index = -1;
                for (int j = 0; j < mintermIds.length; j++) {
                    if (mintermIds[j] == minTerms.get(i)) {
                        index = j;
                        break;
                    }
                }
                if (index >= 0)
                    selected[index] = true;
            }
        }

        public void clearSelection() {
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
        }

        /**
         * New arrays replace the old ones, which clears the selection as well; the fill uses the
         * view's current form.
         */
        public void resetValues() {
            values = new int[this.rowCount * this.colCount];
            Arrays.fill(values, form == Form.SOP ? 0 : 1);
            selected = new boolean[this.rowCount * this.colCount];
        }

        /**
         * Every cell whose id matches becomes 2, and ids with no cell are ignored.
         */
        public void markDontCare(Collection<Integer> dontCares) {
            for (int id : dontCares) {
                for (int i = 0; i < values.length; i++) {
                    if (mintermIds[i] == id) {
                        values[i] = 2;
                    }
                }
            }
        }

        public void setRowLabel(String vars) {
            rowLabel = vars;
        }

        /**
         * Sets matching cells to 1. setTerms calls markDontCare after this, so a don't-care wins
         * where the lists overlap.
         */
        public void markMinTerms(Collection<Integer> minTerms) {
            for (int id : minTerms) {
                for (int i = 0; i < values.length; i++) {
                    if (mintermIds[i] == id) {
                        values[i] = 1;
                    }
                }
            }
        }

        public void setColLabel(String vars) {
            colLabel = vars;
        }
    }
}
