/*
 * Builds and lays out a gate diagram for a sum-of-products expression: one wire per distinct
 * variable on the left, an AND gate per product, and an OR gate joining them when there is more
 * than one product. build creates every child view in a fixed order, and onLayout walks the
 * expression in that same order, using running indexes into the wire and NOT gate lists. If build
 * and onLayout stop agreeing on that order, wires attach to the wrong pins or run off the list.
 * onMeasure stacks the AND gates vertically and adds column gaps, and onLayout repeats that
 * arithmetic to position each gate and stretch the wires between pins.
 */
package logic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import nrapps.android.digitalcalculator.R;
import logic.minimize.SopExpression;

import java.util.ArrayList;
import java.util.HashSet;

public class CircuitLayoutSOPSimple extends ViewGroup {

    private ArrayList<WireView> wires;
    private ArrayList<NOTGateView> notGates;

    VariableWiresView variablesView;

    ArrayList<ANDGateView> andGates;

    ORGateView orGate;
    private int gap;
    private int columnGap;
    private float density;
    private HashSet<String> variableNames;

    private SopExpression expression;

    public CircuitLayoutSOPSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.circuit, 0, 0);
        String exp = null;
        try {

            exp = typedArray.getString(R.styleable.circuit_expression);
            // With no expression attribute set, a fixed sample expression is shown, which keeps
            // the view renderable.
            if (exp == null)
                exp = "A'.B'+C+D'+E+F";
        } finally {
            typedArray.recycle();
        }

        build(context, exp);

    }

    public CircuitLayoutSOPSimple(Context context, String expression) {
        super(context);
        build(context, expression);
    }

    private void build(Context context, String expression) {
        // The wire jump registry is cleared before any new WireView is created for this circuit.
        WireView.JumpRegistry.reset();

        this.expression = new SopExpression(expression);

        variableNames = new HashSet<>();

        // A set keeps one variable wire per name however often a variable appears; its iteration
        // order, and so the left-to-right order of the wires, is not defined by HashSet.
        for (SopExpression.Product product : this.expression.products)
            for (SopExpression.Literal literal : product.literals)
                variableNames.add(literal.name);

        variablesView = new VariableWiresView(context, new ArrayList<>(variableNames));
        addView(variablesView);

        andGates = new ArrayList<>();
        // A single product needs no OR gate; its AND output is the circuit output, and orGate
        // stays null.
        if (this.expression.products.size() > 1) {
            orGate = new ORGateView(context, this.expression.products.size());

            addView(orGate);
        }

        for (SopExpression.Product product : this.expression.products) {
            ANDGateView view = new ANDGateView(context, product.literals.size());
            andGates.add(view);
            addView(view);
        }

        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.getResources().getDisplayMetrics());
        gap = (int) (density * 20);
        columnGap = (int) (density * 40);
        wires = new ArrayList<>();
        notGates = new ArrayList<>();

        // Per literal, a negated one gets a NOT gate plus two wires (variable to NOT, NOT to AND)
        // and a plain one gets a single wire; onLayout consumes the wires list in exactly this
        // order.
        for (int i = 0; i < this.expression.products.size(); i++) {
            for (SopExpression.Literal literal : this.expression.products.get(i).literals) {
                if (literal.negated) {
                    NOTGateView notGateView = new NOTGateView(context);
                    addView(notGateView);
                    notGates.add(notGateView);

                    WireView wire1 = new WireView(context);
                    wires.add(wire1);
                    addView(wire1);

                    WireView wire2 = new WireView(context);
                    wires.add(wire2);
                    addView(wire2);
                } else {
                    WireView wireView = new WireView(context);
                    wires.add(wireView);
                    addView(wireView);
                }
            }
        }

        // One extra wire per OR input, added last, for the AND-to-OR links.
        if (orGate != null) {
            for (int i = 0; i < orGate.inputCount; i++) {
                WireView wireView = new WireView(context);
                wires.add(wireView);
                addView(wireView);
            }
        }
    }


    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Positions are computed only when the bounds change; otherwise the previous layout is
        // kept.
        if (changed) {

            int usableHeight = getMeasuredHeight();

            variablesView.layout(0, 0, variablesView.getMeasuredWidth(), usableHeight);

            int y = 2 * gap;
            // A second column gap is reserved when any NOT gate exists, giving room between the
            // variable wires and the AND gates.
            int x = variablesView.getMeasuredWidth() + (notGates.isEmpty() ? columnGap : 2 * columnGap);

            int maxW = 0;
            for (int i = 0; i < expression.products.size(); i++) {
                ANDGateView cur = andGates.get(i);

                // AND gates are stacked from 2 gaps below the top with one gap between them.
                cur.layout(x, y, cur.getMeasuredWidth() + x, y + cur.getMeasuredHeight());

                y += cur.getMeasuredHeight() + gap;

                maxW = Math.max(maxW, cur.getMeasuredWidth());
            }

            if (orGate != null) {
                x += maxW + columnGap;
                // The OR gate is centred vertically in the view.
                int y2 = (usableHeight - orGate.getMeasuredHeight()) / 2;
                orGate.layout(x, y2, x + orGate.getMeasuredWidth(), y2 + orGate.getMeasuredHeight());
            }
            int wireIndex = 0;
            int notIndex = 0;
            for (int i = 0; i < expression.products.size(); i++) {
                ANDGateView gate = andGates.get(i);
                int pinIndex = 0;
                for (SopExpression.Literal literal : expression.products.get(i).literals) {
                    int leftPos = variablesView.getWireX(literal.name) + variablesView.getLeft();
                    PointF p = gate.getInPinCenter(pinIndex++);
                    int rightPosY = (int) (p.y + gate.getTop());
                    int rightPosX = (int) p.x + gate.getLeft();

                    if (literal.negated) {
                        NOTGateView not = notGates.get(notIndex);
                        // Each NOT gate's left edge sits halfway between the variable wire and the
                        // AND input pin; e.g. leftPos 100 and pin x 300 put it at 200, centred on
                        // the pin's height.
                        not.layout(leftPos + Math.abs(leftPos - rightPosX) / 2,
                                rightPosY - (not.getMeasuredHeight() / 2),
                                leftPos + Math.abs(leftPos - rightPosX) / 2 + not.getMeasuredWidth(),
                                rightPosY + not.getMeasuredHeight() / 2);
                        WireView wireView = wires.get(wireIndex);
                        // Wires are 2 px tall bands ending at the pin's y, split on either side of
                        // the NOT gate.
                        wireView.layout(leftPos, rightPosY - 2, not.getLeft(), rightPosY);
                        wireView = wires.get(wireIndex + 1);
                        wireView.layout(not.getRight(), rightPosY - 2, rightPosX, rightPosY);
                        notIndex++;
                        wireIndex += 2;
                    } else {
                        WireView wireView = wires.get(wireIndex++);
                        wireView.layout(leftPos + variablesView.getLeft(), rightPosY - 2, rightPosX, rightPosY);
                    }
                }
            }

            if (orGate != null) {
                for (int i = 0; i < andGates.size(); i++) {
                    PointF p = andGates.get(i).getOutPinCenter();
                    WireView wireView = wires.get(wireIndex++);
                    int topPos = (int) p.y + andGates.get(i).getTop();
                    int botPos = (int) orGate.getInPinCenter(i).y + orGate.getTop();
                    // Equal ends would give a zero-height wire, so the bottom is pushed down by
                    // about 1 dp.
                    if (topPos == botPos) {
                        botPos += density;

                    }
                    // AND gate i feeds OR input i, so the gate order in andGates fixes the OR pin
                    // order.
                    wireView.layout((int) p.x + andGates.get(i).getLeft(), topPos, (int) orGate.getInPinCenter(i).x + orGate.getLeft(), botPos);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight, desiredWidth;
        //calculating and measuring desired width...
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Height is 4 gaps plus each gate and its gap, less one gap: 2 gaps above the first gate
        // and 2 below the last, matching onLayout. E.g. gap 20 and gates of 60 and 80 give 80 + 80
        // + 100 - 20 = 240, with a floor of 20 dp.
        desiredHeight = 4 * gap;
        int maxW = 0;
        for (int i = 0; i < expression.products.size(); i++) {
            desiredHeight += andGates.get(i).getMeasuredHeight() + gap;
            maxW = Math.max(maxW, andGates.get(i).getMeasuredWidth());
        }
        desiredHeight = (int) Math.max(desiredHeight - gap, density * 20);
        // Width repeats onLayout's columns: variables, one or two column gaps, the widest AND
        // gate, then a gap and the OR gate if present.
        desiredWidth = variablesView.getMeasuredWidth() + (notGates.isEmpty() ? columnGap : 2 * columnGap) + maxW;
        if (orGate != null) {
            desiredWidth += (columnGap + orGate.getMeasuredWidth());
        }

        int w = resolveSizeAndState(desiredWidth, widthMeasureSpec, 0), h = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);
        setMeasuredDimension(w, h);
    }
}
