// Stand-in for the Facebook library (sign-in service and game server): the sign-in mode.
package de.talvevex.gdxfacebook.b;

public enum s {
	/** Read permissions. */
	a,
	/** Publish permissions. */
	b
}
