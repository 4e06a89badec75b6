// Stand-in for the Facebook library (sign-in service and game server): a success answer.
package de.talvevex.gdxfacebook.b;

public class r {
}
