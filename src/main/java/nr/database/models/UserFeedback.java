package nr.database.models;

/**
 * A feedback message sent from the feedback form, with the app version it came from.
 */
public class UserFeedback extends BaseDbDump {
    public String text;

    /**
     * The version is kept by the base class, not in a field here.
     */
    public UserFeedback(String text, String version) {
        this.text = text;
        setVersion(version);
    }
}
