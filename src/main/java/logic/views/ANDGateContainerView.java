/*
 * Hosts an ANDGateView with the requested input count in the shared gate container, calling
 * setBypassOnSingleInput(false) on it first.
 */
package logic.views;

import android.content.Context;

public class ANDGateContainerView extends GateContainerView {
    public ANDGateContainerView(Context context, int inputCount) {
        super(context, inputCount);
    }

    @Override
    protected GateBaseView createGate(Context context, int inputCount) {
        ANDGateView gate= new ANDGateView(context, inputCount);
        gate.setBypassOnSingleInput(false);
        return gate;
    }
}
