// Stand-in for the Facebook library (sign-in service and game server): the answer callback of a request.
package de.talvevex.gdxfacebook.b;

public interface g {

	/** Success. */
	void a(r result);

	/** The service answered with an error. */
	void a(i error);

	/** The request failed. */
	void a(Throwable t);

	/** The user cancelled. */
	void a();
}
