package hk.ralteto.schoolinkdev;

/**
 * Started after a logout or from a message popup; MainActivity shows login (through the startup
 * screen) or, given the popup's extras, the message.
 */
public class LoginActivity extends MainActivity {
}
