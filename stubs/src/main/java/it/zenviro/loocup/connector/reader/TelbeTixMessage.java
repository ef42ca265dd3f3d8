// Stand-in for the maker's connector library (see README.md): a message of the business system.
package it.zenviro.loocup.connector.reader;

/**
 * A message that comes with an answer: gravity INFO, WARN or ERROR, mode TN, PM, PN or HH.
 */
public class TelbeTixMessage {

    private final String gravity;
    private final String mode;
    private final String message;

    public TelbeTixMessage(String gravity, String mode, String message) {
        this.gravity = gravity;
        this.mode = mode;
        this.message = message;
    }

    public String getGravity() {
        return gravity;
    }

    public String getMode() {
        return mode;
    }

    public String getMessage() {
        return message;
    }
}
