/*
 * Empty marker interface that BaseNotchStrategy implements; it declares no methods.
 */
package app.device.notch.strategy;

public interface NotchStrategy {
}
