/*
 * Turns a formula string into a drawn circuit of NAND or NOR gates. The formula becomes a circuit,
 * each circuit node becomes a gate view or a variable entry, and the graph is split into layers
 * that become columns. onMeasure sizes every column and stores its width and height by level, and
 * onLayout reads those maps, so layout depends on a measure pass having run first. Layout puts the
 * variable label strip on the left and the columns left to right, each centred vertically. It then
 * places one prebuilt wire segment per gate input, starting either at a variable's vertical wire
 * or at the feeding gate's output pin.
 */
package logic.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import logic.minimize.circuit.Circuit;
import logic.minimize.circuit.Formula;
import logic.minimize.circuit.Graph;
import logic.minimize.circuit.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CircuitLayoutView extends ViewGroup {

    /**
     * nand = 1, otherwise nor
     */
    int variant;
    /**
     * Nodes grouped by layer level from buildLayers; the left-to-right order of columns follows
     * this map's entry iteration order, both when views are added and when they are laid out.
     */
    private HashMap<Integer, ArrayList<Node<GateNode>>> columns;
    /**
     * Per-level column height (stacked views plus gaps between them), written by onMeasure and
     * read by onLayout to centre each column.
     */
    private HashMap<Integer, Integer> columnHeights;
    private HashMap<Integer, Integer> columnWidths;
    private VariableWiresView variableWires;
    Paint linePaint;
    private float density;
    /**
     * Spacing unit of 27 dp, reassigned by every build; because it is static, all instances share
     * the last value set.
     */
    private static int gap;
    /**
     * One WireView per input edge of every gate view, used in order by onLayout through a running
     * index.
     */
    private ArrayList<WireView> wireSegments;
    //rows already taken by horizontal variable wires
    HashSet<Float> usedRows = new HashSet<Float>();

    public CircuitLayoutView(Context context, String formula, int variant) {
        super(context);
        build(context, formula, variant);
    }

    private void build(Context context, String formula, int variant) {
        //reset jump points registry
        WireView.JumpRegistry.reset();

        this.variant = variant;

        logStep("Creating NAND graph from expression ...");

        final Formula expression = new Formula(formula);
        // Variant 1 builds a NAND-only circuit; any other value builds a NOR-only one.
        final Circuit circuitGraph = this.variant == 1 ? expression.toNandCircuit() : expression.toNorCircuit();

        logStep("Done creating circuitGraph from expression.");

        logStep("Now cloning graph ....");

        // Distinct variable names in the order the transform first meets them; this order fixes
        // the label and wire order in VariableWiresView.
        final ArrayList<String> variables = new ArrayList<String>();

        // Each circuit node is mapped to a view node: NAND and NOR get a container with one input
        // per predecessor, VAR gets a node with a name and no view, and any other type throws.
        final Graph viewGraph = Graph.transform(circuitGraph, source -> {
            GateNode dataToPut;
            switch (source.getData().getType()) {
                case NAND:
                    dataToPut = new GateNode(null, new ANDGateContainerView(context, source.getPredecessors().size()));
                    break;
                case NOR:
                    dataToPut = new GateNode(null, new ORGateContainerView(context, source.getPredecessors().size()));
                    break;
                case NOT:
                    // A NOT is drawn as a one-input gate of the chosen family, so the circuit
                    // shows a single gate kind.
                    if (variant == 1) {
                        dataToPut = new GateNode(null, new ANDGateContainerView(context, 1));
                    } else {
                        dataToPut = new GateNode(null, new ORGateContainerView(context, 1));
                    }
                    break;
                case VAR:
                    // The contains check keeps names unique, so the inputs A, B, A give the list
                    // [A, B].
                    if (!variables.contains(source.getData().getVariable()))
                        variables.add(source.getData().getVariable());
                    dataToPut = new GateNode(source.getData().getVariable(), null);
                    break;
                default:
                    throw new IllegalStateException("Wrong gate found !!!");
            }
            return new Node<GateNode>(dataToPut);
        });

        logStep("Done cloning circuit graph to circuit view graph.");

        variableWires = new VariableWiresView(context, variables);
        columns = viewGraph.buildLayers();
        columnWidths = new HashMap<Integer, Integer>();
        columnHeights = new HashMap<Integer, Integer>();
        gap = (int)(27.f*ViewUtils.getUnit(context));

        //add vars
        addView(variableWires);
        //add components
        final Set<Map.Entry<Integer, ArrayList<Node<GateNode>>>> entries = columns.entrySet();
        final Iterator<Map.Entry<Integer, ArrayList<Node<GateNode>>>> iterator = entries.iterator();
        // Counts one wire per predecessor of each gate view; for example, a gate fed by A and B
        // plus a gate fed by that gate and C give 4 segments.
        int wireCount = 0;
        while (iterator.hasNext()) {
            final Map.Entry<Integer, ArrayList<Node<GateNode>>> next = iterator.next();
            final ArrayList<Node<GateNode>> layerNodes = next.getValue();
            for (final Node<GateNode> node : layerNodes) {
                final View view = node.getData().view;
                // Variable nodes have no view; they are drawn by variableWires instead.
                if (view != null) {
                    addView(view);

                    wireCount += node.getPredecessors().size();
                }
            }
        }

        // Wire segments are added after the gates, so the default child drawing order paints them
        // over the gates.
        wireSegments = new ArrayList<WireView>();
        for (int i = 0; i < wireCount; i++){
            final WireView segment = new WireView(context);
            wireSegments.add(segment);
            addView(segment);
        }

        linePaint = new Paint();
        linePaint.setColor(Color.RED);
        density = ViewUtils.getUnit(context);
    }

    private void logStep(String msg) {
        Log.d("CircuitLayoutNANDNOR", msg);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When the bounds are unchanged, children keep the positions from the previous pass.
        if (!changed) {
            return;
        }
        // Rows are handed out again from the bottom on every full pass.
        usedRows.clear();

        final int height = getMeasuredHeight();

        //layout variable label wires
        variableWires.layout(0, 0, variableWires.getMeasuredWidth(), height);

        //start laying out the rest of the components
        final Set<Map.Entry<Integer, ArrayList<Node<GateNode>>>> entries = columns.entrySet();
        final Iterator<Map.Entry<Integer, ArrayList<Node<GateNode>>>> iterator = entries.iterator();

        // The first column starts at the right edge of the variable label strip.
        int xOffset = variableWires.getRight();
        int wireNo = 0;
        int yStart, yOffset, outPinX;
        float y;
        while (iterator.hasNext()) {
            final Map.Entry<Integer, ArrayList<Node<GateNode>>> column = iterator.next();
            final int level = column.getKey();
            final ArrayList<Node<GateNode>> nodes = column.getValue();
            // Unboxing this value fails if onMeasure has not yet stored this level.
            int columnHeight = columnHeights.get(level);
            // Centres the column inside its padded height; with height 500, a column height of 200
            // and gap 27, yStart is (500 - 308) / 2 = 96 and yOffset is 150, so the column spans
            // 150 to 350.
            yStart = (height - (columnHeight + gap * 4)) / 2;
            yOffset = yStart + 2 * gap;

            for (Node<GateNode> current : nodes) {
                View currentView = current.getData().view;
                if (currentView == null) {
                    continue;
                }

                // The pin source is the container view itself, so pin coordinates are local to
                // currentView.
                final PinSource currentGate = current.getData().pin;
                currentView.layout(xOffset, yOffset, xOffset + currentView.getMeasuredWidth(), yOffset + currentView.getMeasuredHeight());

                yOffset += (currentView.getMeasuredHeight() + gap);

                // Input pins are matched to predecessors by their order in the predecessor list.
                int pinNumber = 0;

                //now connect each predecessor with a wire
                for (final Node<GateNode> predecessor : current.getPredecessors()) {
                    final View predecessorView = predecessor.getData().view;
                    final PinSource predecessorGate = predecessor.getData().pin;

                    //input pin of the current gate
                    PointF currentPin = currentGate.getInPinCenter(pinNumber);
                    // A variable input runs a wire from that variable's vertical wire to this
                    // gate's pin; the local pin and wire coordinates are shifted by the child
                    // views' left and top edges.
                    if (predecessorView == null) {
                        outPinX = variableWires.getWireX(predecessor.getData().variable);
                        final WireView wireView = wireSegments.get(wireNo++);
                        int toX = (int)currentPin.x+ currentView.getLeft();
                        int fromX = outPinX+ variableWires.getLeft();
                        int toY = (int)currentPin.y+ currentView.getTop();

                        // Each variable wire takes its own horizontal row, starting 5 dp above the
                        // strip's bottom and moving up in 5 dp steps past taken rows; with a
                        // bottom of 500 and density 2 the rows are 490, 480 and so on.
                        y= variableWires.getBottom()- 5* density;
                        while(usedRows.contains(y)){
                            y-= 5* density;
                        }
                        usedRows.add(y);

                        // Beyond the first layer the wire starts from its reserved row, with a
                        // break point one gap left of the pin, given as an offset from fromX;
                        // first-layer wires are a flat 2-pixel strip at the pin's height.
                        if(level>1) {
                            wireView.setBreakPointX(toX - gap - fromX);
                            wireView.layout(fromX, (int) y, toX, toY);
                        }else{
                            wireView.layout(fromX, toY- 2, toX, toY);
                        }
                    } else {
                        // A gate-to-gate wire runs from the feeding gate's output pin, 2 pixels
                        // above it, to this input pin.
                        PointF outPoint = predecessorGate.getOutPinCenter();
                        final WireView wireView = wireSegments.get(wireNo++);
                        wireView.layout((int)outPoint.x+ predecessorView.getLeft(), (int)outPoint.y+ predecessorView.getTop()- 2, (int)currentPin.x+ currentView.getLeft(), (int)currentPin.y+ currentView.getTop());
                    }

                    pinNumber++;
                }
            }
            // Advances by the column width plus two gaps, the same amount onMeasure adds per
            // column to the total width.
            xOffset += (columnWidths.get(level) + gap * 2);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int columnHeight, columnWidth;
        //measure vars
        variableWires.measure(widthMeasureSpec, heightMeasureSpec);

        int totalWidth = 0;
        int totalHeight = 0;
        final Set<Map.Entry<Integer, ArrayList<Node<GateNode>>>> entries = columns.entrySet();
        for (final Map.Entry<Integer, ArrayList<Node<GateNode>>> entry : entries) {
            //this is equal to the level in graph
            final int key = entry.getKey();

            columnHeight = 0;
            columnWidth = 0;
            int childCount = 0;
            final ArrayList<Node<GateNode>> nodes = entry.getValue();
            for (final Node<GateNode> current : nodes) {
                final View view = current.getData().view;
                if (view != null) {
                    // Every gate view is measured with the parent's own specs; the column takes
                    // the widest view as its width and the sum of view heights as its height.
                    view.measure(widthMeasureSpec, heightMeasureSpec);
                    columnWidth = columnWidth < view.getMeasuredWidth() ? view.getMeasuredWidth() : columnWidth;
                    columnHeight += view.getMeasuredHeight();

                    childCount++;
                }
            }

            // Adds one gap between neighbouring views; a column holding only variable nodes ends
            // up with a height of minus one gap.
            columnHeight += gap * (childCount - 1);
            columnWidths.put(key, columnWidth);
            totalWidth += columnWidth;
            totalHeight = totalHeight < columnHeight ? columnHeight : totalHeight;
            columnHeights.put(key, columnHeight);
        }

        // Two gaps per column plus the label strip width, matching how onLayout advances xOffset;
        // four gaps of vertical padding match yStart in onLayout.
        totalWidth += gap * 2 * columns.size() + variableWires.getMeasuredWidth();
        totalHeight += gap * 4;

        setMeasuredDimension(resolveSizeAndState(totalWidth, widthMeasureSpec, 0), resolveSizeAndState(totalHeight, heightMeasureSpec, 0));
    }

    /**
     * Holds either a variable name (view null) or a gate view; pin is the same view cast to
     * PinSource, so any view given here must implement that interface.
     */
    private static class GateNode {
        public String variable;
        public PinSource pin;
        public View view;

        public GateNode(String variable, View view){
            this.variable= variable;
            this.view= view;
            pin= view!=null ? (PinSource)view : null;
        }
    }
}
