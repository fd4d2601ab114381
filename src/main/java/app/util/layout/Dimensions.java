/*
 * Instances carry no fields, and the constructor's width and height arguments are not read.
 */
package app.util.layout;

public class Dimensions {

	public Dimensions(int width, int height) {
	}
};
