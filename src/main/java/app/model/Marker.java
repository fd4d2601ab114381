package app.model;

/**
 * Empty type with no fields or methods, so it carries no state.
 */
public class Marker {
}
