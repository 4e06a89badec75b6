// Stand-in for the Facebook library (sign-in service and game server): an error answer.
package de.talvevex.gdxfacebook.b;

public class i {

	private final String message;

	public i(String message) {
		this.message = message;
	}

	/** The error message. */
	public String a() {
		return message;
	}
}
