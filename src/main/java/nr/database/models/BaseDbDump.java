/*
 * Base for stored dumps, holding a version string that defaults to 6.3.
 */
package nr.database.models;

public class BaseDbDump {

    private String version = "6.3";

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
