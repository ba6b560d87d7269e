/*
 * Hosts an ORGateView with the requested number of inputs in the shared gate container.
 */
package logic.views;

import android.content.Context;

public class ORGateContainerView extends GateContainerView {
    public ORGateContainerView(Context context, int inputCount) {
        super(context, inputCount);
    }

    @Override
    protected GateBaseView createGate(Context context, int inputCount) {
        return new ORGateView(context, inputCount);
    }
}
