// Stand-in for the Facebook library (sign-in service and game server): the platform factory of the API.
package de.talvevex.gdxfacebook.core;

public interface FacebookFactory {

	FacebookApi create(FacebookConfig config);
}
