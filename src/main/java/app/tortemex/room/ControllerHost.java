/*
 * Empty interface typing the host that a ControllerManager holds and returns.
 */
package app.tortemex.room;

public interface ControllerHost<H> {

}
