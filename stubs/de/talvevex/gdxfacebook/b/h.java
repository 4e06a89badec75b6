// Stand-in for the Facebook library (sign-in service and game server): the config, under the name
// Facebook.java uses for core.FacebookConfig.
package de.talvevex.gdxfacebook.b;

import de.talvevex.gdxfacebook.core.FacebookConfig;

public class h extends FacebookConfig {
}
