/*
 * Stored form of one expression with two solution strings, tabulation and reduced steps, each a
 * public field that also has a getter and setter. The version inherited from the base keeps its
 * default unless setVersion is called.
 */
package nr.database.models;

public class MultiSolDbDump extends BaseDbDump {
    public String orgExp;
    public String tabulationMinSolution;
    public String reducedStepsMinSolution;

    /**
     * Leaves all three strings null, to be filled through the setters or by direct field writes.
     */
    public MultiSolDbDump() {

    }

    public String getOrgExp() {
        return orgExp;
    }

    public String getReducedStepsMinSolution() {
        return reducedStepsMinSolution;
    }

    public String getTabulationMinSolution() {
        return tabulationMinSolution;
    }

    public void setOrgExp(String orgExp) {
        this.orgExp = orgExp;
    }

    public void setReducedStepsMinSolution(String reducedStepsMinSolution) {
        this.reducedStepsMinSolution = reducedStepsMinSolution;
    }

    public void setTabulationMinSolution(String tabulationMinSolution) {
        this.tabulationMinSolution = tabulationMinSolution;
    }

    /**
     * Sets the three strings as given and does not change the inherited version.
     */
    public MultiSolDbDump(String orgExp, String tabulationMinSolution, String reducedStepsMinSolution) {

        this.orgExp = orgExp;
        this.tabulationMinSolution = tabulationMinSolution;
        this.reducedStepsMinSolution = reducedStepsMinSolution;
    }
}
